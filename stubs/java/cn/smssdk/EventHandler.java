package cn.smssdk;

/** Stand-in for Mob's SMS SDK (not served): receives the results that SMSSDK reports. */
public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
