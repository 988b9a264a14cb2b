// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's BaseReq has transaction, openId and abstract methods.
 */
public abstract class BaseReq {
}
