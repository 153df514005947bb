/*
 * Runs an Alipay payment off the main thread and turns its result into a toast plus a tagged
 * message for AndroidDirectCall. init stores the activity that doPay and getSDKVersion use, so it
 * must be called first. doPay records the trade number, and a worker thread calls payV2. The
 * result map comes back through mHandler, where a 9000 status counts as success.
 */
package com.melvonix.ziwumei.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.Utils.UIUtils;
import com.melvonix.ziwumei.plugins.PayHelper;

import java.util.Map;

public class AliPay {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static Activity activity;
    /**
     * doPay and the handler both use this field, so a second doPay before the first result arrives
     * overwrites it and both results carry the later number.
     */
    private static String currentOutTradeNo;
    @SuppressLint("HandlerLeak")
    private static  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Any status other than exactly "9000", null included, goes to the failure
                    // branch. For trade number T1 the message is "alipay_succ:T1" or
                    // "alipay_fail:T1".
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UIUtils.ShowToast(activity,"支付成功"+currentOutTradeNo);
                        AndroidDirectCall.SendMsgToUnity(PayHelper.MSG_TAG, PayHelper.PAY_ALIPAY_SUCC+":"+currentOutTradeNo);
                    } else {
                        UIUtils.ShowToast(activity,"支付失败"+currentOutTradeNo);
                        AndroidDirectCall.SendMsgToUnity(PayHelper.MSG_TAG, PayHelper.PAY_ALIPAY_FAIL+":"+currentOutTradeNo);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public static void init(Activity context)
    {
        activity=context;
    }
    public static void doPay(String outTradeNo,final String payInfo)
    {
        currentOutTradeNo=outTradeNo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 returns only when the payment flow ends, so it runs on this worker thread,
                // and the map is handed back by message instead of returned.
                Map<String, String> result = alipay.payV2(payInfo, true);
				Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    public static void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        // The toast is made on the calling thread, which therefore needs a looper.
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }
}
