package com.lanvavik.core.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppRuntime.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appContext = null;
    }
}
