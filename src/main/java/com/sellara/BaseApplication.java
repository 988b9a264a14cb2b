/*
 * Application base that only forwards onCreate to the platform class.
 */
package com.sellara;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
