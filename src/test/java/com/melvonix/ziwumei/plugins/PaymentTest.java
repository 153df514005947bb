/*
 * Tests both channels of DoPay and the "PAY:" messages they send to Unity. Alipay orders are query
 * strings whose URL-encoded biz_content holds out_trade_no, and their answer arrives through the
 * main looper. WeChat orders are JSON; the WeChat API starts WXPayEntryActivity with its answer,
 * and the test builds that activity by hand. The answer flags of PayTask and WXAPIFactory are
 * static, so tearDown resets them for the next test.
 */
package com.melvonix.ziwumei.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.UnityMessages;
import com.melvonix.ziwumei.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * %s fills ECode. An empty code lets the order reach WeChat, while E1 makes it fail at once.
     * W42 is the order number the messages echo.
     */
    private static final String WX_ORDER = "{\"ECode\":\"%s\",\"AppID\":\"wxapp\",\"PartnerID\":\"1900000109\","
            + "\"PrepayID\":\"wx2014\",\"Noncestr\":\"n0nce\",\"Timestamp\":\"1412000000\",\"PackAge\":\"Sign=WXPay\","
            + "\"Sign\":\"C380BEC2\",\"OrderNO\":\"W42\"}";

    @Rule
    public final UnityMessages unity = new UnityMessages();

    @Before
    public void init() {
        AndroidDirectCall.Init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        AndroidDirectCall.OnDestroy();
        PayTask.setAnswerPaid(false);
        WXAPIFactory.setAnswerPaid(false);
    }

    /**
     * For "A1" the result is
     * app_id=2021&biz_content=%7B%22out_trade_no%22%3A%22A1%22%7D&sign=SIGNED. The message suffix
     * ":A1" comes from that trade number.
     */
    private static String alipayOrder(String tradeNo) throws Exception {
        return "app_id=2021&biz_content=" + URLEncoder.encode("{\"out_trade_no\":\"" + tradeNo + "\"}", "utf-8")
                + "&sign=SIGNED";
    }

    @Test
    public void alipayTellsUnityTheOrderFailsUnlessPaid() throws Exception {
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_ALIPAY, alipayOrder("A1"));
        // Each answer is awaited before the flag changes, so A1 is answered unpaid and A2 paid.
        UnityMessages.runMainLooperWhenPosted();
        PayTask.setAnswerPaid(true);
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_ALIPAY, alipayOrder("A2"));
        UnityMessages.runMainLooperWhenPosted();

        assertEquals(Arrays.asList("PAY:alipay_fail:A1", "PAY:alipay_succ:A2"), unity.all());
    }

    @Test
    public void alipayOrderWithoutSignOrUnreadableFailsAtOnce() {
        // The first order has no sign and the second a biz_content that is not JSON. Both fail
        // synchronously with no trade number, so no looper run is needed.
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_ALIPAY, "app_id=2021&biz_content=%7B%7D");
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_ALIPAY, "sign=SIGNED&biz_content=not-json");

        assertEquals(Arrays.asList("PAY:alipay_fail", "PAY:alipay_fail"), unity.all());
    }

    private void payWithWeChat() {
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_WEXIN, String.format(WX_ORDER, ""));
        // DoPay makes the WeChat API start WXPayEntryActivity. Building that activity from the
        // started intent delivers the answer and produces the Unity message.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    @Test
    public void weChatTellsUnityTheOrderFailsUnlessPaid() {
        payWithWeChat();
        WXAPIFactory.setAnswerPaid(true);
        payWithWeChat();

        assertEquals(Arrays.asList("PAY:wxpay_fail:W42", "PAY:wxpay_succ:W42"), unity.all());
    }

    @Test
    public void weChatOrderWithErrorCodeOrUnreadableFailsWithoutStartingWeChat() {
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_WEXIN, String.format(WX_ORDER, "E1"));
        AndroidDirectCall.DoPay(PayHelper.CHANNEL_ID_WEXIN, "{}");

        assertEquals(Arrays.asList("PAY:wxpay_fail", "PAY:wxpay_fail"), unity.all());
        // No started activity means neither order reached the WeChat API.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
