/*
 * Application subclass that hands itself to AppRuntime during attachBaseContext, then in onCreate
 * caches its application context and registers an ActiveMgr receiver for screen-on broadcasts.
 */
package com.lanvavik.core.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvavik.launcher.track.ActiveMgr;

public class App extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        registerReceiver(new ActiveMgr(appContext), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so AppRuntime has a context before any component asks it for one.
        AppRuntime.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appContext = null;
    }
}
