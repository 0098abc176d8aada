package org.interlaken.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the interlaken library's package helper: answers from the PackageManager.
 */
public class PackageUtils {
    private static PackageInfo info(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return info(context, packageName) != null;
    }

    /**
     * @return the package's versionCode, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null ? 0 : info.lastUpdateTime;
    }
}
