package org.interlaken.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the interlaken library's preference helper: strings in SharedPreferences.
 */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("interlaken", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
