package com.lanvavik.theme.update;

import static com.lanvavik.TestHost.id;
import static com.lanvavik.TestHost.settle;
import static com.lanvavik.TestHost.tapApply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.launcher.standin.LauncherStandIn;
import com.lanvavik.launcher.standin.ReportServerStandIn;
import com.lanvavik.theme.prefs.ThemePrefs;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final String LAST_CHECK = "sp_key_last_check_update_time";
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean titleIs(String title) throws InterruptedException {
        return settle(() -> UpdateChecker.getInstance().getUpdateInfo() != null
            && title.equals(UpdateChecker.getInstance().getUpdateInfo().title));
    }

    @Test
    public void localInfoInTheDevicesLanguageElseEnglishDrivesAForcedUpgrade() throws Exception {
        Files.write(new File(app.getFilesDir(), "t_update.dat").toPath(), ("{\"version\":102,\"forceVersion\":101,\"text\":["
            + "{\"lang\":\"en\",\"title\":\"New launcher\",\"summary\":\"Get it\"},"
            + "{\"lang\":\"fr\",\"title\":\"Nouveau lanceur\",\"summary\":\"Prenez-le\"}]}").getBytes());
        Locale.setDefault(Locale.FRENCH);
        UpdateChecker.getInstance().loadLocalInfo(app);
        assertTrue(titleIs("Nouveau lanceur"));
        Locale.setDefault(Locale.GERMAN);
        UpdateChecker.getInstance().loadLocalInfo(app);
        assertTrue(titleIs("New launcher"));
        assertEquals(101, UpdateChecker.getInstance().getUpdateInfo().forceVersion);

        ReportServerStandIn.start(app);
        LauncherStandIn.install(app, 100, 2);
        tapApply();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New launcher", ((TextView) dialog.findViewById(id("title"))).getText().toString());
        assertEquals("Get it", ((TextView) dialog.findViewById(id("summary"))).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(id("btn_right")).getVisibility());
    }

    /** Whether checkUpdate connects to the update host, which the JVM hosts file maps to 127.0.0.1. */
    private boolean checkUpdateConnects(ServerSocket updateHost) throws Exception {
        UpdateChecker.getInstance().checkUpdate(app);
        try (Socket ignored = updateHost.accept()) {
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    @Test
    public void checkUpdateAsksAtMostOnceADayAndOnlyWithANetwork() throws Exception {
        try (ServerSocket updateHost = new ServerSocket(443, 5, InetAddress.getByName("127.0.0.1"))) {
            updateHost.setSoTimeout(1000);
            ThemePrefs.putLong(app, LAST_CHECK, System.currentTimeMillis() - 60_000);
            assertFalse(checkUpdateConnects(updateHost));

            ThemePrefs.putLong(app, LAST_CHECK, System.currentTimeMillis() - 25 * 3600_000L);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            assertFalse(checkUpdateConnects(updateHost));

            shadowOf(cm).setActiveNetworkInfo(network);
            assertTrue(checkUpdateConnects(updateHost));
        }
    }
}
