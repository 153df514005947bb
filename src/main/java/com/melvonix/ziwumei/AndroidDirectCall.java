/*
 * Exposes static entry points for Unity to call. Init stores the activity and sets up the SMS and
 * payment helpers; the later calls pass payment, verification-code and image-pick requests to
 * those helpers using that stored activity. Init must run before any call that uses the activity.
 */
package com.melvonix.ziwumei;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.unity3d.player.UnityPlayer;
import com.melvonix.ziwumei.alipay.AliPay;
import com.melvonix.ziwumei.plugins.ImagePickActivity;
import com.melvonix.ziwumei.plugins.PayHelper;
import com.melvonix.ziwumei.plugins.SMSHelper;
import com.melvonix.ziwumei.wxapi.WXPay;

// 供Unity调用的Java代码
public class AndroidDirectCall {
    private static Activity unity_activity;

    // 初始化插件
    public static void Init(Activity act) {
        unity_activity = act;

        // 初始化短信验证接口
        SMSHelper.initSMSSDK(unity_activity);
        // 初始化支付宝支付
        AliPay.init(unity_activity);
        // 初始化微信支付
        WXPay.init(unity_activity);

        // 处理一些Android N下面的兼容问题
        if (Build.VERSION.SDK_INT >= 24) {
            // An empty builder yields a policy with no checks or penalties, and it replaces any VM
            // policy already set.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    // 支付接口
    public static void DoPay(int channelID, String info) {
        PayHelper.doPay(unity_activity, channelID, info);
    }

    // 获取手机验证码
    public static void GetVerificationCode(String phoneNum) {
        SMSHelper.getVerificationCode(phoneNum);
    }

    // 提交验证码，格式为 "手机号:验证码"
    public static void SubmitVerificationCode(String data) {
        // Splits on every colon: "123:456" gives sp[0]="123" and sp[1]="456"; input without a
        // colon has no sp[1] and throws.
        String[] sp = data.split(":");
        SMSHelper.submitVerificationCode(sp[0], sp[1]);
    }

    // 从相册或者照相机获取图片
    public static void GetImagePick(String type) {
        Intent intent = new Intent(unity_activity, ImagePickActivity.class);
        intent.putExtra("type", type);
        unity_activity.startActivity(intent);
    }

    // 在OnDestroy中调用来注销一些东西
    public static void OnDestroy() {
        SMSHelper.unRegHandler();
    }

    // 发送Message到Unity
    public static void SendMsgToUnity(String tag, String content) {
        // Joins tag and content with a colon, so "pay" and "ok" become "pay:ok", sent to
        // OnAndroidMessage on the Unity object AndroidPlugin.
        UnityPlayer.UnitySendMessage("AndroidPlugin", "OnAndroidMessage", tag.concat(":").concat(content));
    }
}
