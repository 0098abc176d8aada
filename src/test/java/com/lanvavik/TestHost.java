package com.lanvavik;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Looper;

import com.lanvavik.launcher.standin.ReportServerStandIn;
import com.lanvavik.theme.ui.ThemeMainActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for tests: let the main looper and the app's background threads run, find views, check requests.
 */
public class TestHost {
    /** Run the main looper until done holds, for 5 s at most. */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The first report received that matches, waiting for it. */
    public static Map<String, String> report(Predicate<Map<String, String>> match) throws InterruptedException {
        settle(() -> ReportServerStandIn.REPORTS.stream().anyMatch(match));
        return ReportServerStandIn.REPORTS.stream().filter(match).findFirst().orElse(null);
    }

    /** The first TrackReporter report received with the given code. */
    public static Map<String, String> trackReport(int code) throws InterruptedException {
        return report(r -> String.valueOf(code).equals(r.get("2132")));
    }

    /** The id of the app's view resource with the given name. */
    public static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Open the theme screen and tap its apply button. */
    public static Activity tapApply() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
        screen.findViewById(id("apply_theme")).performClick();
        settle(() -> true);
        return screen;
    }

    /** The launcher's download was handed to Android's DownloadManager. */
    public static void assertLauncherDownloadRequested() {
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
            .getSystemService(Application.DOWNLOAD_SERVICE);
        Cursor requests = downloads.query(new DownloadManager.Query());
        assertEquals(1, requests.getCount());
        requests.moveToFirst();
        assertEquals("http://127.0.0.1:18631/getLauncherFromBooster.php?channel=100272",
            requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
