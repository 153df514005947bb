/*
 * Holds one shared WeChat OpenSDK handle: init creates and registers it for the app ID, then pay
 * sends each prepared PayReq through that handle.
 */
package com.melvonix.ziwumei.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Assigned by init; every later pay call uses it, so init must run first.
     */
    private static IWXAPI api;

    /**
     * 初始化微信接口并注册应用
     *
     * @param ctx 当前 Activity
     */
    public static void init(Activity ctx) {
        api = WXAPIFactory.createWXAPI(ctx, APP_ID);
        api.registerApp(APP_ID);
    }

    public static void pay(final PayReq payReq) {
        api.sendReq(payReq);
    }
}
