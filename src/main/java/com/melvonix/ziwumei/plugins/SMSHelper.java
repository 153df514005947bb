/*
 * Wraps Mob's SMSSDK for phone checks, with the country code fixed at 86. initSMSSDK initializes
 * the SDK and registers one static EventHandler. That handler must be in place before
 * getVerificationCode or submitVerificationCode so their outcomes reach it, and unRegHandler
 * removes it. The handler turns SDK events into messages under tag VERIFY sent through
 * AndroidDirectCall.
 */
package com.melvonix.ziwumei.plugins;

import android.app.Activity;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
import com.melvonix.ziwumei.AndroidDirectCall;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSHelper {
    public final static String   APP_KEY ="YOUR_MOB_APP_KEY";
    public final static String   APP_SECRET_KEY ="YOUR_MOB_APP_SECRET";

    private final static String MSG_TAG ="VERIFY";
    private final static String MSG_GET_VERIFICATION_CODE="get_verification_code";
    private final static String MSG_SUBMIT_VERIFICATION_CODE_SUCC="submit_verification_code_ok";
    private final static String MSG_VERIFICATION_CODE_ERR="get_verification_code_err";
    private final static String COUNTRY_CODE_CHINA="86";//国家代码

    //验证后的返回事件
    private static EventHandler handler;

    public static void initSMSSDK(Activity context)
    {
        MobSDK.init(context,APP_KEY,APP_SECRET_KEY);//初始化AppKey和AppSecret
        SMSSDK.setAskPermisionOnReadContact(false);//读取联系人时不请求运行时权限
        handler=new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Failures arrive as a Throwable whose message is JSON, and the same err text is
                // sent whether the failed call was a request or a submit.
                if (data instanceof Throwable) {
                    Throwable throwable = (Throwable) data;
                    String msg = throwable.getMessage();
                    try {
                        JSONObject obj = new JSONObject(msg);
                        // Any answer with a status is a failure to report: 468 is a wrong code,
                        // others (a rate limit, a bad number) fail the request for a code.
                        obj.getInt("status");
                        AndroidDirectCall.SendMsgToUnity(SMSHelper.MSG_TAG, SMSHelper.MSG_VERIFICATION_CODE_ERR );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only completed results are reported. A successful submit sends
                    // submit_verification_code_ok, a successful request sends
                    // get_verification_code, and any other event is dropped.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if(event== SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){//提交验证码成功
                            AndroidDirectCall.SendMsgToUnity(SMSHelper.MSG_TAG, SMSHelper.MSG_SUBMIT_VERIFICATION_CODE_SUCC);
                        }
                        else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE)
                        {
                            AndroidDirectCall.SendMsgToUnity(SMSHelper.MSG_TAG, SMSHelper.MSG_GET_VERIFICATION_CODE);
                        }
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(handler);//注册短信回调
    }

    public static void getVerificationCode(final String phoneNum)
    {
        // The request's outcome comes back through the registered handler, not as a return value.
        SMSSDK.getVerificationCode(
                COUNTRY_CODE_CHINA,
                phoneNum, new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        return false;
                    }
                });
    }
    public static void submitVerificationCode(final String phoneNum,final String verifyCode)
    {
        SMSSDK.submitVerificationCode(
                COUNTRY_CODE_CHINA,
                phoneNum,
                verifyCode);
    }
    public static void unRegHandler()
    {
        SMSSDK.unregisterEventHandler(handler);
    }

}
