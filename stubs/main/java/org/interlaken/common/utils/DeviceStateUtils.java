package org.interlaken.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the interlaken library's device state: a special device is an emulator.
 */
public class DeviceStateUtils {
    public static boolean isSpecialDevice(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE)
            || "ranchu".equals(Build.HARDWARE);
    }
}
