/*
 * Keeps launcher update info for the theme screen. checkUpdate downloads an update file into app
 * storage at most once a day while online, and loadLocalInfo parses that file on a background
 * thread into an UpdateInfo read through getUpdateInfo. Parsing and reading share the instance
 * lock, so getUpdateInfo waits while a parse runs. The checking flag keeps downloads from
 * overlapping, and the loading flag does the same for parses.
 */
package com.lanvavik.theme.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.interlaken.common.net.CommonHttpClient;
import org.interlaken.common.net.NetworkUtils;
import org.interlaken.common.thread.TaskExecutor;
import org.interlaken.common.utils.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.lanvavik.theme.prefs.ThemePrefs;

public class UpdateChecker {
    private static UpdateChecker instance;
    /**
     * Null until a parse finds a non-empty file; a missing or empty file leaves the previous value
     * in place.
     */
    private UpdateInfo updateInfo;
    private boolean loading = false;
    private volatile boolean checking = false;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (UpdateChecker.class) {
            if (instance == null) {
                instance = new UpdateChecker();
            }
        }
        return instance;
    }

    public synchronized UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * The loading flag, set and cleared under the same lock, drops calls while a parse is queued
     * or running. The parse holds that lock, so getUpdateInfo blocks until it ends.
     */
    public synchronized void loadLocalInfo(final Context context) {
        if (loading) {
            return;
        }
        loading = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UpdateChecker.this) {
                    parseLocalInfo(context);
                    loading = false;
                }
            }
        });
    }

    private void parseLocalInfo(Context context) {
        try {
            File file = new File(context.getFilesDir(), "t_update.dat");
            if (file == null || !file.exists()) {
                return;
            }
            String content = FileUtils.readString(file);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // A new object replaces the old one before parsing, so fields not reached before a
            // JSON error keep their default zero or null.
            updateInfo = new UpdateInfo();
            JSONObject object = new JSONObject(content);
            updateInfo.version = object.getInt("version");
            updateInfo.forceVersion = object.getInt("forceVersion");
            String enTitle = null;
            String enSummary = null;
            // The entry whose lang matches the device language wins, and English is the fallback.
            // Example: a "de" device with entries en and de gets German; with en and fr it gets
            // English; with neither, title and summary stay null and the dialog uses its default
            // strings.
            String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
            JSONArray list = object.getJSONArray("text");
            if (list != null) {
                for (int i = 0, n = list.length(); i < n; i++) {
                    JSONObject item = list.getJSONObject(i);
                    String lang = item.getString("lang").toLowerCase(Locale.US);
                    if (lang.equals("en")) {
                        enTitle = item.getString("title");
                        enSummary = item.getString("summary");
                    }
                    if (lang.equals(language)) {
                        updateInfo.title = item.getString("title");
                        updateInfo.summary = item.getString("summary");
                        break;
                    }
                }
                // A language match sets both fields and ends the loop, so the English fallback
                // applies only when no match was found.
                if (updateInfo.title != null && updateInfo.summary != null) {
                    return;
                }
                updateInfo.title = enTitle;
                updateInfo.summary = enSummary;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips when the last successful check was under a day ago. A zero (never checked) or future
     * timestamp puts the interval outside that range, so the check proceeds. Example: 3 hours ago
     * gives 10,800,000 ms, below 86,400,000, so it returns.
     */
    public void checkUpdate(final Context context) {
        long lastTime = ThemePrefs.getLong(context, "sp_key_last_check_update_time", 0L);
        long interval = System.currentTimeMillis() - lastTime;
        if (interval > 0 && interval < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (checking) {
            return;
        }
        checking = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp is stored only after a successful download, so a failed attempt is
                // retried on the next call; the fresh file is then parsed.
                if (downloadUpdate(context)) {
                    ThemePrefs.putLong(context, "sp_key_last_check_update_time", System.currentTimeMillis());
                    loadLocalInfo(context);
                }
                checking = false;
            }
        });
    }

    /**
     * Any 2xx response body is written to the cached update file and returns true; other statuses
     * or exceptions return false. The client is closed in every case.
     */
    private boolean downloadUpdate(Context context) {
        CommonHttpClient client = new CommonHttpClient();
        client.setTimeouts(5000, 30000);

        HttpGet get = new HttpGet("https://static.theme-updates.example/t_update.dat");
        client.prepareRequest(get);
        try {
            HttpResponse response = client.execute(get);
            StatusLine status = response.getStatusLine();
            if (status != null && status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
                FileUtils.writeStream(response.getEntity().getContent(), new File(context.getFilesDir(), "t_update.dat"));
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return false;
    }
}
