/*
 * Tests the verification-code path of AndroidDirectCall against SMSSDK, which logs each code under
 * the tag SMSSDK instead of texting it. The test reads the code back, submits a wrong one and then
 * the right one. It then calls OnDestroy and repeats, expecting no further messages to Unity.
 */
package com.melvonix.ziwumei.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSHelperTest {
    private static final String PHONE = "13800138000";

    @Rule
    public final UnityMessages unity = new UnityMessages();

    /**
     * Takes the newest SMSSDK line, checks it names PHONE, and returns its last space-separated
     * word, the four-digit code.
     */
    private static String loggedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        assertTrue(line, line.contains(PHONE));
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    public void verificationCodeIsSentCheckedAndSilencedByOnDestroy() {
        AndroidDirectCall.Init(Robolectric.buildActivity(Activity.class).setup().get());
        // Not a mobile number: the request fails with a status other than a wrong code's.
        AndroidDirectCall.GetVerificationCode("12345");
        AndroidDirectCall.GetVerificationCode(PHONE);
        String code = loggedCode();
        // Always differs from the real code: 0000 gives 0001, and anything else gives 0000.
        String wrong = code.equals("0000") ? "0001" : "0000";
        AndroidDirectCall.SubmitVerificationCode(PHONE + ":" + wrong);
        AndroidDirectCall.SubmitVerificationCode(PHONE + ":" + code);
        AndroidDirectCall.OnDestroy();
        AndroidDirectCall.GetVerificationCode(PHONE);
        AndroidDirectCall.SubmitVerificationCode(PHONE + ":" + loggedCode());

        // The wrong submit is also reported as get_verification_code_err. The two calls after
        // OnDestroy add nothing, so six calls give four messages.
        assertEquals(Arrays.asList("VERIFY:get_verification_code_err", "VERIFY:get_verification_code",
                "VERIFY:get_verification_code_err",
                "VERIFY:submit_verification_code_ok"), unity.all());
    }
}
