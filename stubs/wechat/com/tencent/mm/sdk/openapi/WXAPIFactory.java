// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here. There is no WeChat app on
// this machine to pay with: each request is kept (a test may read them with sent()) and answered as not
// taken, so no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final List<BaseReq> sent = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            // Registers nothing: true whenever context and id are non-null; createWXAPI's appId
            // goes unused.
            public boolean registerApp(String id) {
                return context != null && id != null;
            }

            public boolean sendReq(BaseReq req) {
                synchronized (sent) {
                    sent.add(req);
                }
                return false;
            }
        };
    }

    /** The requests handed to WeChat so far, oldest first. */
    public static List<BaseReq> sent() {
        synchronized (sent) {
            return new ArrayList<BaseReq>(sent);
        }
    }
}
