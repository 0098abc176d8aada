package org.interlaken.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Stand-in for the interlaken library's device ids: the build's serial, its fingerprint's hash and
 * the ANDROID_ID.
 */
public class DeviceIdUtils {
    public static String getPrimaryId() {
        return Build.SERIAL;
    }

    public static String getSecondaryId() {
        return Integer.toHexString(Build.FINGERPRINT.hashCode());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
