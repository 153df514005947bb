package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). No payment is
 * made: every order answers unpaid, unless a test calls setAnswerPaid(true).
 */
public class PayTask {
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_UNPAID = "6001";
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following orders answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Answers at once; the real payV2 blocks while the user pays in Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", STATUS_PAID);
            result.put("result", orderInfo);
            result.put("memo", "paid");
        } else {
            result.put("resultStatus", STATUS_UNPAID);
            result.put("result", "");
            result.put("memo", "unpaid: no Alipay in this build");
        }
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
