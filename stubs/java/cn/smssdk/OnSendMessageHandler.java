package cn.smssdk;

/** Stand-in for Mob's SMS SDK (not served): returning true stops the code from being sent. */
public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
