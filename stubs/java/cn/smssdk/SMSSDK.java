package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Mob's SMS verification SDK (not served by any registry): a small working
 * replacement. getVerificationCode makes a random code for the country and a mobile number (11
 * digits starting with 1, else it fails with status 603) and "sends" it by logging it under the
 * tag SMSSDK; submitVerificationCode checks a code against it. Results go to every registered
 * EventHandler.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final int STATUS_WRONG_CODE = 468;
    private static final int STATUS_BAD_PHONE = 603;
    private static final SecureRandom random = new SecureRandom();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    public static void setAskPermisionOnReadContact(boolean ask) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
        if (listener != null && listener.onSendMessage(country, phone)) {
            return;
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, statusError(STATUS_BAD_PHONE, "not a mobile phone number"));
            return;
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        sentCodes.put(country + ":" + phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + ":" + phone;
        if (code != null && code.equals(sentCodes.get(key))) {
            sentCodes.remove(key);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, true);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, statusError(STATUS_WRONG_CODE, "wrong verification code"));
        }
    }

    /** A failure answers a Throwable whose message is a JSON object with the status. */
    private static Throwable statusError(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    /**
     * Handlers run at once on the caller's thread, before the call returns; the real SDK answers
     * later, after its server replies.
     */
    private static void report(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
