/*
 * Keeps the first Application given to init and returns its application context; getContext before
 * init fails because context is still null.
 */
package com.lanvavik.core.app;

import android.app.Application;
import android.content.Context;

public class AppRuntime {
    private static final String TAG = AppRuntime.class.getSimpleName();
    private static Context context;
    private static volatile int state = 0;

    public static final void init(Application application) {
        if (null == context) {
            context = application;
        }
    }

    public static final Context getContext() {
        return context.getApplicationContext();
    }
}
