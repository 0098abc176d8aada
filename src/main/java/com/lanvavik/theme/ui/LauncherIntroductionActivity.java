/*
 * Shows a screen offering the launcher package. launch opens it from any context, and onCreate
 * inflates its layout by resource name, reports an open event and wires three buttons. The install
 * button reports an event, starts the launcher download and closes the screen; the back and later
 * buttons only close it.
 */
package com.lanvavik.theme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavik.launcher.track.TrackReporter;
import com.lanvavik.plus.process.ProcessBaseActivity;
import com.lanvavik.theme.util.LauncherDownloader;
import com.lanvavik.theme.util.ResourceHelper;

public class LauncherIntroductionActivity extends ProcessBaseActivity {
    private ResourceHelper resourceHelper;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LauncherIntroductionActivity.class);
        // An activity started from a non-activity context, such as a service or the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are found by name at runtime, so these strings must match the
        // resource names exactly; a name that is not found resolves to 0.
        resourceHelper = ResourceHelper.getInstance(this);
        setContentView(resourceHelper.getLayoutId("launcher_introduction_activity"));
        TrackReporter.report(getApplicationContext(), 1012);


        findViewById(resourceHelper.getViewId("m_launcher_introduction_btn_install")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.report(getApplicationContext(), 1009);
                LauncherDownloader.downloadLauncher(LauncherIntroductionActivity.this);
                finish();
            }
        });
        findViewById(resourceHelper.getViewId("m_launcher_introduction_btn_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(resourceHelper.getViewId("m_launcher_introduction_btn_later")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }
}
