package com.lanvavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvavik.launcher.standin.ReportServerStandIn;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Helpers for tests: let the main looper and the app's background threads run.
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
}
