package org.fendalix.upload;

import android.content.Context;

import java.io.OutputStream;

public class DetailedReportWriter extends ReportWriter {
    public long firstInstallTime;
    public int launchCount;
    public String referrer;
    public String deviceId;
    public String carrier;
    public String cpuArch;
    public int batteryLevel;
    public int screenDensity;
    public int networkType;
    public String installSource;

    public DetailedReportWriter(Context context) {
        super(context, 213);

    }

    @Override
    public void writeTo(OutputStream out) {
        super.writeTo(out);
        writeField(out, 2131, installSource);
        writeField(out, 2132, networkType);
        writeField(out, 2133, screenDensity);
        writeField(out, 2134, batteryLevel);
        writeField(out, 2135, cpuArch);
        writeField(out, 2136, carrier);
        writeField(out, 2137, deviceId);
        writeField(out, 2138, firstInstallTime);
        writeField(out, 2139, launchCount);
        writeField(out, 21310, referrer);
    }
}
