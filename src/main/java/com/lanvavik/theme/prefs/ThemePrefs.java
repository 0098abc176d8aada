package com.lanvavik.theme.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
