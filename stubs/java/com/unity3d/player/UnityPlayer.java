package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer (the host engine is not part of this build). It prints each
 * message the plug-in sends, one line per call, so a run shows what reached Unity.
 */
public class UnityPlayer {
    /**
     * Unlike Unity, this invokes no GameObject method; it only prints.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
