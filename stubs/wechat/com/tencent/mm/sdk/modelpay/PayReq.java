// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: the payment request's fields.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks the SDK's partnerId and prepayId fields.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
