/*
 * Kinds of messages sent through UnityActivityHelper.sendMessageToUnity, each with a numeric code.
 */
package cn.alleria.engine;

public enum MessageCode {
    LOG_INFO(100),
    VIDEO_CAPTURE_SUCCESS(310);
    private int code;

    MessageCode(int code) {
        this.code = code;
    }
}
