// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: the members the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a request to the WeChat app; true when it was taken. */
    boolean sendReq(BaseReq req);
}
