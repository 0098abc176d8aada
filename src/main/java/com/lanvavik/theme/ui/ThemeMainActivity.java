/*
 * Shows the packaged theme's previews in a swipeable pager with a page indicator and an apply
 * button. When apply is tapped, it decides whether to send the user to install the launcher, ask
 * them to upgrade it, or apply the theme. onCreate builds the pager after the first layout pass,
 * registers a receiver that refreshes the button when the launcher package is added or removed,
 * and starts an update check plus a read of cached update info. Applying runs ApplyThemeTask
 * behind a loading dialog; onDestroy dismisses the dialogs, cancels that task and unregisters the
 * receiver.
 */
package com.lanvavik.theme.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavik.launcher.track.TrackReporter;
import com.lanvavik.plus.process.ProcessBaseActivity;
import com.lanvavik.theme.ThemeBundle;
import com.lanvavik.theme.ThemeBundleLoader;
import com.lanvavik.theme.ThemeManager;
import com.lanvavik.theme.dialog.ActionDialog;
import com.lanvavik.theme.pager.NoOpPageListener;
import com.lanvavik.theme.update.UpdateChecker;
import com.lanvavik.theme.update.UpdateInfo;
import com.lanvavik.theme.util.DialogUtils;
import com.lanvavik.theme.util.DisplayUtils;
import com.lanvavik.theme.util.LauncherDownloader;
import com.lanvavik.theme.util.ResourceHelper;
import com.lanvavik.theme.util.ThemeProperties;
import com.lanvavik.theme.widget.AsyncImageLoader;
import com.lanvavik.theme.widget.IndicatorView;
import com.lanvavik.theme.widget.LoadingDialog;

import java.util.List;

import org.interlaken.common.utils.AppConfig;
import org.interlaken.common.utils.PackageUtils;
import org.fendalix.upload.ConfigUploadTask;
import org.fendalix.upload.ReportWriter;

public class ThemeMainActivity extends ProcessBaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private Button applyButton;

    /**
     * Taken from ThemeManager in onCreate; previews holds its items and may be null, which the
     * page count, indicator and layout code treat as zero pages.
     */
    private ThemeBundle currentTheme;
    private List<ThemeBundle.Entry> previews;

    private LoadingDialog loadingDialog;
    private ActionDialog upgradeDialog;

    private ResourceHelper resourceHelper;
    /**
     * Fraction of the pager width that each page takes, returned by
     * ThemePagerAdapter.getPageWidth; it stays 1.0 unless there is more than one preview.
     */
    private float pageScale = 1.0f;

    /**
     * Non-null while an apply is in progress; applyTheme starts no second task while it is set,
     * and onPostExecute and onDestroy clear it.
     */
    private ApplyThemeTask applyTask;

    /**
     * Loads preview images keyed by pager position: createDrawable returns the icon of the preview
     * entry at that position, and shouldQuit reports true once the activity is finishing.
     */
    private AsyncImageLoader<Integer> previewLoader = new AsyncImageLoader<Integer>(
            "theme-preview", 1, null, 4) {
        @Override
        protected Drawable createDrawable(Integer position) {
            ThemeBundle.Entry entry = previews.get(position);
            return entry.getIcon();
        }

        @Override
        public boolean shouldQuit() {
            return isFinishing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceHelper = ResourceHelper.getInstance(this);
        setContentView(resourceHelper.getLayoutId("theme_snapshot_activity"));

        viewPager = (ViewPager) findViewById(resourceHelper.getViewId("viewpager"));
        indicatorView = (IndicatorView) findViewById(resourceHelper.getViewId("indicator_view"));
        applyButton = (Button) findViewById(resourceHelper.getViewId("apply_theme"));

        currentTheme = ThemeManager.getInstance().getPackageTheme();
        previews = currentTheme.getItems();

        int pageCount = 0;
        if (previews != null) {
            pageCount = previews.size();
        }
        // With zero or one page the indicator is hidden rather than showing a single dot;
        // INVISIBLE keeps its space in the layout, so the pager does not shift.
        if (pageCount <= 1) {
            indicatorView.setVisibility(View.INVISIBLE);
        } else {
            indicatorView.setCount(pageCount);
            indicatorView.setIndicatorSelected(0);
        }

        // Keeps up to two pages on each side of the current one attached, which matters because
        // narrower pages leave their neighbours visible.
        viewPager.setOffscreenPageLimit(2);
        // The adapter is set only after the pager has been laid out, because pageScale needs its
        // measured width and height; the listener removes itself, so this runs once.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (previews != null && previews.size() > 1) {
                    // Sizes each page as a 9:16 portrait of the pager height, relative to the
                    // width less 20dp. Example: a 1080×1600 px pager at density 3 (20dp = 60px)
                    // gives 0.5625 × 1600 / 1020 ≈ 0.88, so about 12% of the width shows the next
                    // page.
                    pageScale = (9.0f / 16.0f) * viewPager.getHeight() / (viewPager.getWidth() - DisplayUtils.dipToPx(ThemeMainActivity.this, 20.0F));
                }
                viewPager.setAdapter(new ThemePagerAdapter());
                // With clipping off, pages draw into the pager padding, and the 10dp margin
                // separates neighbouring pages.
                viewPager.setClipToPadding(false);
                viewPager.setPageMargin(DisplayUtils.dipToPx(ThemeMainActivity.this, 10.0F));
            }
        });

        viewPager.setOnPageChangeListener(new NoOpPageListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setIndicatorSelected(position);
            }
        });
        // Only when AppConfig returns nothing for this context is a ConfigUploadTask submitted
        // asynchronously, aimed at the realtime URL built from theme.prop.
        if (AppConfig.get(this, null) == null) {
            new ConfigUploadTask(this, new ThemeProperties(this).getRealtimeUrl(), new ReportWriter(this, 210)).submitAsync();
        }
        updateApplyButton();
        registerPackageReceiver();
        TrackReporter.report(getApplicationContext(), 1007);
        // checkUpdate may download fresh data in the background and reload it itself;
        // loadLocalInfo here reads the file already cached, so getUpdateInfo can have data before
        // any download finishes.
        UpdateChecker.getInstance().checkUpdate(getApplicationContext());
        UpdateChecker.getInstance().loadLocalInfo(getApplicationContext());
    }

    /**
     * Called from onCreate and whenever the launcher package is added or removed. While the theme
     * is active, the button is disabled with no listener; otherwise it gets the apply label and
     * this activity as its click handler.
     */
    private void updateApplyButton() {
        if (ThemeManager.isCurrentThemeActive()) {
            applyButton.setText(resourceHelper.getStringId("theme_using"));
            applyButton.setOnClickListener(null);
            applyButton.setEnabled(false);
        } else {
            applyButton.setText(resourceHelper.getStringId("theme_apply"));
            applyButton.setOnClickListener(this);
            applyButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order. A missing launcher opens the introduction screen. Cached update
        // info below forceVersion gives a forced upgrade dialog, and below version an optional
        // one. The theme level checks come next, and the theme is applied only when every check
        // passes.
        if (v.getId() == resourceHelper.getViewId("apply_theme")) {
            if (!PackageUtils.isInstalled(this, "com.lanvavik.launcher")) {
                LauncherIntroductionActivity.launch(this);
                TrackReporter.report(getApplicationContext(), 1008);
            } else {
                UpdateInfo info = UpdateChecker.getInstance().getUpdateInfo();
                if (info != null) {
                    int version = PackageUtils.getVersionCode(this, "com.lanvavik.launcher");
                    // Example: installed version 40 with forceVersion 45 and version 50 shows the
                    // forced dialog; installed 47 shows the optional one; 50 or higher falls
                    // through to the level checks.
                    if (version < info.forceVersion) {
                        showUpgradeDialog(info.title, info.summary, true);
                        return;
                    } else if (version < info.version) {
                        showUpgradeDialog(info.title, info.summary, false);
                        return;
                    }
                }
                // The cast requires the packaged theme to be a ThemeBundleLoader; levels[0] is
                // treated as the lowest launcher level the theme needs.
                ThemeBundleLoader themeBundle = (ThemeBundleLoader) currentTheme;
                int[] levels = themeBundle.getLevels();
                int lowestLevel = levels[0];
                int launcherLevel = ThemeManager.getVersion();
                // A launcher level of -1, or one below the theme's lowest level, forces an
                // upgrade; a level below the theme's priority only suggests one. Example: with
                // levels[0]=3 and priority 5, launcher level 2 forces, 4 suggests and 5 applies.
                if (launcherLevel == -1 || lowestLevel > launcherLevel) {
                    showUpgradeDialog(null, null, true);
                } else {
                    if (currentTheme.getPriority() > launcherLevel) {
                        showUpgradeDialog(null, null, false);
                    } else {
                        applyTheme();
                        TrackReporter.report(getApplicationContext(), 1006);
                    }
                }
            }
        }
    }

    /**
     * Always reports the event, but the dialog is built only on the first call, so that call's
     * title, summary and force choice stay for later calls in this activity. With force set, 0 is
     * passed as the second button's text. An empty title or summary falls back to string
     * resources.
     */
    private void showUpgradeDialog(String title, String summary, boolean force) {
        TrackReporter.report(getApplicationContext(), 1003);
        if (upgradeDialog == null) {
            String dialogTitle = TextUtils.isEmpty(title) ? getString(resourceHelper.getStringId("apus")) : title;
            String dialogSummary = TextUtils.isEmpty(summary) ? getString(resourceHelper.getStringId("upgrade_apus_des")) : summary;
            upgradeDialog = new ActionDialog(this, resourceHelper.getDrawableId("x_apus_logo"), dialogTitle, dialogSummary, resourceHelper.getStringId("upgrade"),
                    force ? 0 : resourceHelper.getStringId("apply_anyway"));
            upgradeDialog.setListener(new ActionDialog.OnActionListener() {
                @Override
                public void onAction(int id) {
                    // The left button reports an event and starts the launcher download; the right
                    // one reports another and applies the theme anyway. Either action then
                    // dismisses the dialog.
                    if (id == resourceHelper.getViewId("btn_left")) {
                        TrackReporter.report(getApplicationContext(), 1004);
                        LauncherDownloader.downloadLauncher(ThemeMainActivity.this);
                    } else if (id == resourceHelper.getViewId("btn_right")) {
                        TrackReporter.report(getApplicationContext(), 1005);
                        applyTheme();
                    }
                    DialogUtils.dismissDialog(upgradeDialog);
                }
            });
        }
        DialogUtils.showDialog(upgradeDialog);
    }

    @Override
    public void finish() {
        // After finishing, an active theme has its description passed to ThemeManager.install.
        // Every path that closes through finish does this, including the apply paths and back
        // presses.
        super.finish();
        if (ThemeManager.isCurrentThemeActive()) {
            ThemeManager.install(currentTheme.getDesc());
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.dismissDialog(upgradeDialog);
        // Cancelling keeps onPostExecute from touching a destroyed activity, since AsyncTask calls
        // onCancelled instead; clearing the field ends the in-progress state.
        if (applyTask != null) {
            applyTask.cancel(true);
            applyTask = null;
        }
        unregisterPackageReceiver();
        super.onDestroy();
    }

    /**
     * When ThemeManager reports enabled, the theme description is passed to uninstall and the
     * screen closes. Otherwise the package state is checked in the background behind a loading
     * dialog that is created once and then reused.
     */
    private void applyTheme() {
        if (ThemeManager.isEnabled()) {
            ThemeManager.uninstall(currentTheme.getDesc());
            finish();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessage(resourceHelper.getStringId("theme_applying"));
            }
            // The null check keeps repeated taps from starting a second task while one is running.
            if (applyTask == null) {
                applyTask = new ApplyThemeTask();
                applyTask.execute();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class ApplyThemeTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(loadingDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only the package state query runs off the main thread; its result decides success in
            // onPostExecute.
            return ThemeManager.getPackageState();
        }

        @Override
        protected void onPostExecute(Integer result) {
            DialogUtils.dismissDialog(loadingDialog);
            // Cleared first so that a later tap can start a new task. A result of 1 counts as
            // success: a toast, install of the theme description, then close. Any other value
            // reports an event and shows a failure toast formatted with the theme title.
            applyTask = null;
            if (result == 1) {
                Toast.makeText(ThemeMainActivity.this, resourceHelper.getStringId("theme_apply_success"), Toast.LENGTH_SHORT).show();
                ThemeManager.install(currentTheme.getDesc());
                finish();
            } else {
                TrackReporter.report(getApplicationContext(), 601);
                Toast.makeText(ThemeMainActivity.this, getString(resourceHelper.getStringId("theme_apply_failed"), currentTheme.getTitle()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One page per preview. Each page inflates the pager item layout, hands its ImageView to
     * previewLoader for that position and attaches previewClickListener. The page view itself is
     * the key object, which is why isViewFromObject compares by identity.
     */
    private class ThemePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return previews == null ? 0 : previews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(resourceHelper.getLayoutId("theme_detail_pager_item"), container, false);
            ImageView img = (ImageView) view.findViewById(resourceHelper.getViewId("img"));
            previewLoader.display(position, img);
            view.setOnClickListener(previewClickListener);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Every page uses the same fraction computed in onGlobalLayout.
            return pageScale;
        }
    }


    /**
     * Tapping a preview only reports an event when the launcher is installed; otherwise it opens
     * the introduction screen and reports a different event.
     */
    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PackageUtils.isInstalled(ThemeMainActivity.this, "com.lanvavik.launcher")) {
                TrackReporter.report(getApplicationContext(), 1011);
            } else {
                LauncherIntroductionActivity.launch(ThemeMainActivity.this);
                TrackReporter.report(getApplicationContext(), 1010);
            }
        }
    };

    // package receiver
    private boolean receiverRegistered = false;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String data = intent.getDataString();
            // Package broadcasts carry data such as "package:com.example.app", so the text after
            // the first colon is the package name.
            String packageName = data.substring(data.indexOf(':') + 1);
            // Only additions and removals of the launcher package refresh the button; replaced and
            // external-availability broadcasts also reach here but change nothing.
            if (!TextUtils.isEmpty(packageName) && packageName.equals("com.lanvavik.launcher") && (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action))) {
                updateApplyButton();
            }
        }
    };

    /**
     * The flag keeps a second call from registering again. The "package" data scheme lets the
     * filter match package broadcasts, whose intents carry package: data.
     */
    private void registerPackageReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            try {
                registerReceiver(packageReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs from onDestroy; the flag makes it do nothing when nothing was registered.
     */
    private void unregisterPackageReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }

}
