package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK's request base type (WeChat Pay is a billing service). */
public abstract class BaseReq {
}
