package com.lanvavik.launcher.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric, Android's host here, as a user would start it. It installs the
 * launcher stand-in, starts the report server stand-in where assets/theme.prop points, launches the app's
 * MAIN activity and prints what its screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherStandIn.install(app, 100, 2);
        ReportServerStandIn.start(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(id(activity, "viewpager"));
        Button apply = (Button) activity.findViewById(id(activity, "apply_theme"));
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("theme title: " + activity.getTitle());
        System.out.println("preview pages: " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()));
        System.out.println("apply button: " + apply.getText() + (apply.isEnabled() ? "" : " (disabled)"));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
