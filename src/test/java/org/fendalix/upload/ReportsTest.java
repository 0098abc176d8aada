package org.fendalix.upload;

import static com.lanvavik.TestHost.report;
import static com.lanvavik.TestHost.settle;
import static com.lanvavik.TestHost.trackReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanvavik.launcher.standin.ReportServerStandIn;
import com.lanvavik.launcher.track.TrackReporter;
import com.lanvavik.theme.ui.ThemeMainActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Map;

import org.interlaken.common.channel.ChannelStore;
import org.interlaken.common.utils.AppConfig;
import org.interlaken.common.utils.PrefUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startReportServer() throws Exception {
        ReportServerStandIn.start(app);
        ReportServerStandIn.REPORTS.clear();
    }

    private static long configReports() {
        return ReportServerStandIn.REPORTS.stream().filter(r -> "210".equals(r.get("100"))).count();
    }

    /** Reports go out one at a time: once this one is in, every report sent before it is too. */
    private void flushReports(int code) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        TrackReporter.report(app, code);
        assertNotNull(trackReport(code));
    }

    @Test
    public void trackReporterPostsADetailedReport() throws Exception {
        TrackReporter.report(app, 1007);
        Map<String, String> report = trackReport(1007);
        assertEquals("213", report.get("100"));
        assertEquals(app.getPackageName(), report.get("7"));
        assertNotNull(report.get("2138"));
    }

    @Test
    public void firstRunReportStoresTheServersIdThatLaterReportsCarry() throws Exception {
        assertNull(AppConfig.get(app, null));
        Robolectric.buildActivity(ThemeMainActivity.class).setup();
        Map<String, String> first = report(r -> "210".equals(r.get("100")));
        assertFalse(first.containsKey("2"));
        assertNotNull(first.get("4"));
        assertTrue(settle(() -> AppConfig.get(app, null) != null));

        Robolectric.buildActivity(ThemeMainActivity.class).setup();
        assertEquals(AppConfig.get(app, null), trackReport(1007).get("2"));
        flushReports(1);
        assertEquals(1, configReports());
    }

    @Test
    public void idReferrerStoresTheChannelAndReportsOnce() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        app.sendBroadcast(referrer.putExtra("referrer", "id=77&subid=3"));
        assertNotNull(report(r -> "210".equals(r.get("100"))));
        assertEquals("77", ChannelStore.getChannelId(app));

        app.sendBroadcast(referrer.putExtra("referrer", "utm_source=ads"));
        flushReports(1);
        assertEquals("77", ChannelStore.getChannelId(app));
        assertEquals(1, configReports());
    }

    @Test
    public void utmReferrerStoresItsSourceAndNoReferrerDoesNothing() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        app.sendBroadcast(referrer);
        flushReports(1);
        assertNull(ChannelStore.getChannelId(app));
        assertEquals(0, configReports());

        app.sendBroadcast(referrer.putExtra("referrer", "utm_source=ads&utm_medium=banner"));
        assertNotNull(report(r -> "210".equals(r.get("100"))));
        assertEquals("ads", ChannelStore.getChannelId(app));
    }

    @Test
    public void screenOnSendsTheConfigReportThirtySecondsLater() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        flushReports(1);
        assertEquals(0, configReports());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(report(r -> "210".equals(r.get("100"))));
    }

    @Test
    public void replyRules() throws Exception {
        ConfigUploadTask task = new ConfigUploadTask(app, "http://127.0.0.1:18631/missing", new ReportWriter(app, 210));
        assertEquals(Integer.valueOf(-3), task.execute());
        assertEquals(1, task.parseResponse(new ByteArrayInputStream("0\n".getBytes())));
        assertEquals(-1, task.parseResponse(new ByteArrayInputStream("busy\n".getBytes())));
        assertEquals(-2, task.parseResponse(new ByteArrayInputStream(new byte[0])));
        assertEquals(1, task.parseResponse(new ByteArrayInputStream("id:42\n".getBytes())));
        assertEquals("42", PrefUtils.getString(app, "r_cl_i", null));
    }
}
