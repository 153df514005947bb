package com.mob;

import android.content.Context;

/**
 * Stand-in for Mob's MobSDK (not served by any registry). The SMS stand-in needs no app key, so
 * init only takes the call.
 */
public class MobSDK {
    public static void init(Context ctx, String appKey, String appSecret) {
    }
}
