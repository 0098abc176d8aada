package org.fendalix.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.interlaken.common.net.NetworkUtils;
import org.interlaken.common.utils.DeviceIdUtils;
import org.interlaken.common.utils.DeviceStateUtils;
import org.interlaken.common.utils.MetaDataUtils;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.PrefUtils;
import org.interlaken.common.utils.TelephonyUtils;

public class ReportWriter {
    protected final int appId;
    protected final Context context;

    public ReportWriter(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    public void writeTo(OutputStream out) {
        writeField(out, 1, System.currentTimeMillis());
        String clientId = PrefUtils.getString(context, "r_cl_i", null);
        if (TextUtils.isEmpty(clientId)) {
            writeField(out, 3, null);
            writeField(out, 4, DeviceIdUtils.getPrimaryId());
            writeField(out, 5, DeviceIdUtils.getSecondaryId());
            writeField(out, 6, DeviceIdUtils.getDeviceId(context));
        } else {
            writeField(out, 2, clientId);
        }

        String myPkg = context.getPackageName();
        writeField(out, 7, myPkg);
        writeField(out, 8, PrefUtils.getString(context, "m_s_p", null));
        writeField(out, 9, PrefUtils.getString(context, "gp_url", null));

        writeField(out, 10, PackageUtils.getVersionCode(context));

        String appVersion = MetaDataUtils.getString(context, "app_version");
        String buildNumber = MetaDataUtils.getString(context, "app_build");
        if (appVersion != null && buildNumber != null) {
            writeField(out, 11, appVersion + "." + buildNumber);
        }

        writeField(out, 12, Build.MANUFACTURER);
        writeField(out, 13, Build.MODEL);
        writeField(out, 14, Build.VERSION.SDK_INT);
        writeField(out, 15, Build.VERSION.RELEASE);
        writeField(out, 16, NetworkUtils.getNetworkType(context));
        writeField(out, 17, TelephonyUtils.getOperator(context));
        writeField(out, 18, Locale.getDefault().toString());


        byte appFlag = (byte) ((DeviceStateUtils.isSpecialDevice(context) ? 1 : 0));
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            appFlag |= 0b10;
        }
        writeField(out, 19, appFlag);

        writeField(out, 20, PackageUtils.getFirstInstallTime(context, myPkg));
        writeField(out, 21, PackageUtils.getLastUpdateTime(context, myPkg));

        writeField(out, 100, appId);
    }

    protected void writeField(OutputStream out, int field, Object value) {
        if (value == null) {
            return;
        }

        if (value instanceof String && TextUtils.isEmpty((String) value)) {
            return;
        }

        String str = value.toString();
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        StringBuilder sb = new StringBuilder();
        sb.append(field).append('=').append(str).append('&');
        try {
            out.write(sb.toString().getBytes());
        } catch (Exception ignore) {
        }
    }

}
