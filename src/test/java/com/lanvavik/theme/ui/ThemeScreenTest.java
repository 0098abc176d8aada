package com.lanvavik.theme.ui;

import static com.lanvavik.TestHost.assertLauncherDownloadRequested;
import static com.lanvavik.TestHost.id;
import static com.lanvavik.TestHost.settle;
import static com.lanvavik.TestHost.trackReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanvavik.launcher.standin.LauncherStandIn;
import com.lanvavik.launcher.standin.ReportServerStandIn;
import com.lanvavik.theme.ThemeBundleDesc;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startReportServer() throws Exception {
        ReportServerStandIn.start(app);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    private static ViewPager pager(Activity activity) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(id("viewpager"));
        settle(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return pager;
    }

    private static boolean dotShown(View indicator, int index) {
        return ((ViewGroup) indicator).getChildAt(index).getVisibility() == View.VISIBLE;
    }

    @Test
    public void screenPagesThePreviewsAndRefreshesTheApplyButtonWhenTheLauncherIsAdded() throws Exception {
        Activity screen = open(ThemeMainActivity.class);
        ViewPager pager = pager(screen);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView preview = (ImageView) screen.findViewById(id("img"));
        assertTrue(settle(() -> preview.getDrawable().getIntrinsicWidth() > 0));

        View indicator = screen.findViewById(id("indicator_view"));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(2, ((ViewGroup) indicator).getChildCount());
        assertTrue(dotShown(indicator, 0));
        assertFalse(dotShown(indicator, 1));
        pager.setCurrentItem(1);
        assertTrue(dotShown(indicator, 1));

        Button apply = (Button) screen.findViewById(id("apply_theme"));
        assertEquals("Apply", apply.getText().toString());
        assertTrue(apply.isEnabled());
        LauncherStandIn.install(app, 100, 2).current = ThemeBundleDesc.forPackage(app.getPackageName());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LauncherStandIn.PACKAGE)));
        assertTrue(settle(() -> "In use".equals(apply.getText().toString())));
        assertFalse(apply.isEnabled());
    }

    @Test
    public void tappingAPreviewIntroducesAMissingLauncherOrReports() throws Exception {
        Activity screen = open(ThemeMainActivity.class);
        View page = pager(screen).getChildAt(0);
        page.performClick();
        assertEquals(LauncherIntroductionActivity.class.getName(),
            shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(trackReport(1010));

        LauncherStandIn.install(app, 100, 2);
        page.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNotNull(trackReport(1011));
    }

    @Test
    public void introductionInstallDownloadsTheLauncherAndBackOrLaterClose() throws Exception {
        for (String button : new String[]{"m_launcher_introduction_btn_back", "m_launcher_introduction_btn_later"}) {
            Activity intro = open(LauncherIntroductionActivity.class);
            intro.findViewById(id(button)).performClick();
            assertTrue(intro.isFinishing());
        }
        Activity intro = open(LauncherIntroductionActivity.class);
        intro.findViewById(id("m_launcher_introduction_btn_install")).performClick();
        assertTrue(intro.isFinishing());
        assertNotNull(trackReport(1009));
        assertLauncherDownloadRequested();
    }

    @Test
    public void processEndsTenSecondsAfterTheLastScreenCloses() throws Exception {
        ActivityController<ThemeMainActivity> screen = Robolectric.buildActivity(ThemeMainActivity.class).setup();
        ActivityController<LauncherIntroductionActivity> intro = Robolectric.buildActivity(LauncherIntroductionActivity.class).setup();
        screen.destroy();
        intro.destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        for (int i = 0; i < 120 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(100);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
