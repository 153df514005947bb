package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's event handler (WeChat Pay is a billing service). */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
