/*
 * Sends one event report in the background: the event id goes into the writer's networkType field,
 * the current time in milliseconds into firstInstallTime, and the writer is submitted to the
 * realtime URL from ThemeProperties.
 */
package com.lanvavik.launcher.track;

import android.content.Context;

import com.lanvavik.theme.util.ThemeProperties;

import org.fendalix.upload.ConfigUploadTask;
import org.fendalix.upload.DetailedReportWriter;

public class TrackReporter {
    public static void report(final Context ctx, final int eventId) {
        DetailedReportWriter writer = new DetailedReportWriter(ctx);
        writer.networkType = eventId;
        writer.firstInstallTime = System.currentTimeMillis();
        new ConfigUploadTask(ctx, new ThemeProperties(ctx).getRealtimeUrl(), writer).submitAsync();
    }
}
