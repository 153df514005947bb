package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK's response base type (WeChat Pay is a billing service). */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
