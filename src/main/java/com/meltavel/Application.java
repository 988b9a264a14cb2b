/*
 * Application subclass that, when created, stores itself in static fields and prepares a cache
 * path through CommonUtils. applicationContext and instance stay null until onCreate runs.
 */
package com.meltavel;

import android.content.Context;

import com.sellara.BaseApplication;
import com.utils.CommonUtils;

import org.jivesoftware.smack.XMPPConnection;

public class Application extends BaseApplication {
    public static Context applicationContext;
    /**
     * A static slot shared across the process; nothing in this class assigns it.
     */
    public static XMPPConnection xmppConnection;
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        CommonUtils.buildCachePath(this);
    }

    public static Application getInstance() {
        return instance;
    }

}
