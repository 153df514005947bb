package com.tencent.mm.opensdk.constants;

/** Stand-in for the WeChat SDK's command types (WeChat Pay is a billing service). */
public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
