/*
 * Activity that the WeChat SDK delivers payment results to. Each intent, whether it arrives in
 * onCreate or later in onNewIntent, is passed to handleIntent, which calls back onResp. For a pay
 * response it sends a success or failure message with the current order number to Unity, shows a
 * toast with the outcome, and finishes.
 */
package com.melvonix.ziwumei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.Constansts;
import com.melvonix.ziwumei.R;
import com.melvonix.ziwumei.Utils.UIUtils;
import com.melvonix.ziwumei.plugins.PayHelper;

// 微信支付结果回调，由微信启动
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    // 当前订单号，由PayHelper在发起支付时设置
    public static String tradeNo;
    /**
     * Created in onCreate, which has always run before onNewIntent reaches an existing instance.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, Constansts.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the newest intent from here on.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is the only success; any other code, a cancel included, is sent as
            // failure. The message reads tag:tradeNo, and an unset tradeNo is written as "null".
            boolean paid = resp.errCode == 0;
            AndroidDirectCall.SendMsgToUnity(PayHelper.MSG_TAG,
                    (paid ? PayHelper.PAY_WXIPAY_SUCC : PayHelper.PAY_WXIPAY_FAIL) + ":" + tradeNo);
            String result = getString(paid ? R.string.pay_result_callback_msg_ok : R.string.pay_result_callback_msg_exit);
            UIUtils.ShowToast(this, getString(R.string.pay_result_tip) + "\n" + getString(R.string.pay_result_callback_msg, result));
            finish();
        }
    }
}
