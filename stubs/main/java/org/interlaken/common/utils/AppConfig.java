package org.interlaken.common.utils;

import android.content.Context;

/**
 * Stand-in for the interlaken library's app config: what the report server handed back, the client id
 * that ConfigUploadTask stores as r_cl_i; defValue until then.
 */
public class AppConfig {
    public static String get(Context context, String defValue) {
        return PrefUtils.getString(context, "r_cl_i", defValue);
    }
}
