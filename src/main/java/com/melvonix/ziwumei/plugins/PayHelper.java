/*
 * Parses an order string from the caller and starts payment on the matching channel, Alipay (101)
 * or WeChat (102). If an order cannot be parsed or is refused, it gets the pay_order_failed toast
 * and a fail message under tag PAY with no trade number. A good order is handed to AliPay.doPay or
 * WXPay.pay, and AliPay reports its own result later. Any other channel id does nothing.
 */
package com.melvonix.ziwumei.plugins;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.R;
import com.melvonix.ziwumei.Utils.UIUtils;
import com.melvonix.ziwumei.alipay.AliPay;
import com.melvonix.ziwumei.wxapi.WXPay;
import com.melvonix.ziwumei.wxapi.WXPayEntryActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {
    public final static  int CHANNEL_ID_ALIPAY=101;
    public final static  int CHANNEL_ID_WEXIN=102;
    /**
    * 客户端调用数据
     */
    public  final static  String MSG_TAG="PAY";
    public  final static  String PAY_ALIPAY_SUCC="alipay_succ";
    public  final static  String PAY_ALIPAY_FAIL="alipay_fail";
    public  final static  String PAY_WXIPAY_SUCC="wxpay_succ";
    public  final static  String PAY_WXIPAY_FAIL="wxpay_fail";

    public static void doPay(Activity context,int channelID,String payInfo)
    {
        switch (channelID)
        {
            case CHANNEL_ID_ALIPAY:
                try {
                    // The decoding and the "&amp;" replacement are only for reading fields, and
                    // the undecoded payInfo is what goes to AliPay. For example,
                    // "app_id=1&amp;sign=s" becomes "app_id=1&sign=s" and the map {app_id:1,
                    // sign:s}.
                    HashMap<String,String> mapInfo=getInfoMap(URLDecoder.decode(payInfo,"utf-8").replace("&amp;","&"));
                    if(mapInfo.containsKey("sign"))
                    {
                        // A missing biz_content or out_trade_no throws, and the catch below
                        // handles it like any other error in this branch.
                        JSONObject json=new JSONObject(mapInfo.get("biz_content"));
                        String outTradeNo = json.getString("out_trade_no");
                        AliPay.doPay(outTradeNo,payInfo);
                    }
                    else
                    {
                        UIUtils.ShowToast(context,context.getResources().getString(R.string.pay_order_failed));
                        AndroidDirectCall.SendMsgToUnity(MSG_TAG,PAY_ALIPAY_FAIL);
                    }
                } catch (Exception e) {
                    UIUtils.ShowToast(context,context.getResources().getString(R.string.pay_order_failed));
                    AndroidDirectCall.SendMsgToUnity(MSG_TAG,PAY_ALIPAY_FAIL);
                }
                break;
            case CHANNEL_ID_WEXIN:
                try {
                    JSONObject json = new JSONObject(payInfo);
                    // Only an empty ECode lets the payment start. A missing ECode makes json.get
                    // throw JSONException, which is reported as a failure.
                    if(json.get("ECode").toString().equals("")){

                        PayReq req = new PayReq();
                        req.appId			= json.getString("AppID");
                        req.partnerId		= json.getString("PartnerID");
                        req.prepayId		= json.getString("PrepayID");
                        req.nonceStr		= json.getString("Noncestr");
                        req.timeStamp		= json.getString("Timestamp");
                        req.packageValue	= json.getString("PackAge");
                        req.sign			= json.getString("Sign");
                        req.extData			= "app data";
                        WXPayEntryActivity.tradeNo=json.getString("OrderNO");
                        WXPay.pay(req);
                        UIUtils.ShowToast(context,context.getResources().getString(R.string.pay_order_wx));
                    }else{
                        UIUtils.ShowToast(context,context.getResources().getString(R.string.pay_order_failed));
                        AndroidDirectCall.SendMsgToUnity(MSG_TAG,PAY_WXIPAY_FAIL);
                    }
                } catch (JSONException e) {
                    UIUtils.ShowToast(context,context.getResources().getString(R.string.pay_order_failed));
                    AndroidDirectCall.SendMsgToUnity(MSG_TAG,PAY_WXIPAY_FAIL);
                }
                break;
        }
    }
    /**
     * Splits the string on "&", then each pair on "=", and a later duplicate key replaces the
     * earlier one. A pair with no "=" throws ArrayIndexOutOfBoundsException, which doPay's catch
     * turns into a failure.
     */
    private static HashMap<String, String> getInfoMap(String payInfo)
    {
        HashMap<String, String> infoMap = new HashMap<String, String>();
        String[] data = payInfo.split("&");
        for (int i = 0; i < data.length; i++)
        {
            String[] temp = data[i].split("=");
            infoMap.put(temp[0], temp[1]);
            System.out.println(temp[0]+":"+temp[1]);
        }
        return infoMap;
    }
}
