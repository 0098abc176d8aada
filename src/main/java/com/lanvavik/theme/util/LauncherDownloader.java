/*
 * Starts a download of the launcher package through ApkDownloadManager, using the caller's
 * application context and a URL built from the theme.prop host.
 */
package com.lanvavik.theme.util;

import android.content.Context;

import org.interlaken.common.net.ApkDownloadManager;

public class LauncherDownloader {
    public static void downloadLauncher(Context context) {
        Context ctx = context.getApplicationContext();
        ApkDownloadManager adm = new ApkDownloadManager(ctx);
        ApkDownloadManager.DownloadRequest req = new ApkDownloadManager.DownloadRequest();
        req.downloadUrl = new ThemeProperties(ctx).getLauncherUrl();
        req.appName = "Sample Home";
        req.packageName = "com.lanvavik.launcher";
        adm.download(req, "100272");
    }
}
