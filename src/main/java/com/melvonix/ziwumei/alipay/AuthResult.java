/*
 * Keeps resultStatus from an auth answer map, plus result_code and auth_code parsed from its
 * "result" text. A null map leaves all three null; a missing or empty "result" sets only the
 * status.
 */
package com.melvonix.ziwumei.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map of an auth answer. The result text holds key=value pairs joined by '&'; with
 * removeBrackets, the brackets or quotes around a value are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // For result_code="200"&auth_code="abc" with removeBrackets set, resultCode becomes 200
        // and authCode abc. A pair is cut at its first '=', so a value may itself contain '=';
        // pairs without '=' and other keys are skipped, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    /**
     * Drops one outer pair only when both ends match: {x} and "x" become x, while {x" and values
     * shorter than two characters come back as they are.
     */
    private static String removeBrackets(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '{' && last == '}') || (first == '"' && last == '"')) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
