package org.interlaken.common.net;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the interlaken library's APK downloader: hands the request on to Android's DownloadManager.
 */
public class ApkDownloadManager {
    private final Context context;

    public ApkDownloadManager(Context context) {
        this.context = context;
    }

    public static class DownloadRequest {
        public String downloadUrl;
        public String appName;
        public String packageName;
    }

    /**
     * @param channel the id of the channel that asks for the download, sent as the "channel" query parameter.
     */
    public long download(DownloadRequest request, String channel) {
        Uri uri = Uri.parse(request.downloadUrl).buildUpon().appendQueryParameter("channel", channel).build();
        DownloadManager.Request r = new DownloadManager.Request(uri);
        r.setTitle(request.appName);
        r.setDescription(request.packageName);
        r.setMimeType("application/vnd.android.package-archive");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(r);
    }
}
