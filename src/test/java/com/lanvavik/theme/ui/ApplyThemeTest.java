package com.lanvavik.theme.ui;

import static com.lanvavik.TestHost.assertLauncherDownloadRequested;
import static com.lanvavik.TestHost.id;
import static com.lanvavik.TestHost.settle;
import static com.lanvavik.TestHost.tapApply;
import static com.lanvavik.TestHost.trackReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavik.launcher.standin.LauncherStandIn;
import com.lanvavik.launcher.standin.ReportServerStandIn;
import com.lanvavik.theme.ThemeBundleDesc;
import com.lanvavik.theme.dialog.ActionDialog;
import com.lanvavik.theme.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startReportServer() throws Exception {
        ReportServerStandIn.start(app);
    }

    @Test
    public void applyWithoutTheLauncherIntroducesIt() throws Exception {
        Activity screen = tapApply();
        assertEquals(LauncherIntroductionActivity.class.getName(),
            shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(trackReport(1008));
    }

    @Test
    public void applyMakesThisThemeTheLaunchersAndTheReopenedScreenShowsItInUse() throws Exception {
        LauncherStandIn.ThemeService launcher = LauncherStandIn.install(app, 100, 2);
        Activity screen = tapApply();
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertTrue(settle(screen::isFinishing));
        assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
        assertEquals(ThemeBundleDesc.forPackage(app.getPackageName()), launcher.current);
        assertNotNull(trackReport(1006));

        Activity reopened = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
        Button apply = (Button) reopened.findViewById(id("apply_theme"));
        assertEquals("In use", apply.getText().toString());
        assertFalse(apply.isEnabled());
    }

    @Test
    public void applyThatTheLauncherRefusesNamesTheTheme() throws Exception {
        LauncherStandIn.ThemeService launcher = LauncherStandIn.install(app, 100, 2);
        Activity screen = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        screen.findViewById(id("apply_theme")).performClick();
        assertTrue(settle(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Could not apply Cricket", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(ThemeBundleDesc.DEFAULT, launcher.current);
    }

    @Test
    public void launcherBelowTheThemesLowestLevelMustUpgrade() throws Exception {
        LauncherStandIn.install(app, 100, 0);
        tapApply();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActionDialog);
        assertEquals("Lanvavik Launcher", ((TextView) dialog.findViewById(id("title"))).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(id("btn_right")).getVisibility());
        dialog.findViewById(id("btn_left")).performClick();
        assertNotNull(trackReport(1004));
        assertLauncherDownloadRequested();
    }

    @Test
    public void launcherBelowTheThemesPriorityMayApplyAnyway() throws Exception {
        LauncherStandIn.ThemeService launcher = LauncherStandIn.install(app, 100, 1);
        Activity screen = tapApply();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button applyAnyway = (Button) dialog.findViewById(id("btn_right"));
        assertEquals("Apply anyway", applyAnyway.getText().toString());
        applyAnyway.performClick();
        assertTrue(settle(screen::isFinishing));
        assertEquals(ThemeBundleDesc.forPackage(app.getPackageName()), launcher.current);
    }
}
