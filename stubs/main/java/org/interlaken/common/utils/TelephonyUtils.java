package org.interlaken.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the interlaken library's telephony helper: the network operator (MCC+MNC).
 */
public class TelephonyUtils {
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperator();
    }
}
