/*
 * Holds a single public string constant, the WX app ID.
 */
package com.melvonix.ziwumei;

public class Constansts {
    // -------- 微信支付 -----
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // -----------------------
}
