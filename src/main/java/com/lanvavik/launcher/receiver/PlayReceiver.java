/*
 * Broadcast receiver that stores an install referrer as the channel id once. onReceive logs the
 * intent, then ignores it when there is no referrer extra or a channel id is already stored.
 * Otherwise it picks a handler by prefix: id referrers store their id value and utm_ referrers
 * store utm_source. Both handlers then start an asynchronous ConfigUploadTask toward the realtime
 * URL from ThemeProperties.
 */
package com.lanvavik.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavik.theme.util.ThemeProperties;

import java.util.HashMap;

import org.interlaken.common.channel.ChannelStore;
import org.fendalix.upload.ConfigUploadTask;
import org.fendalix.upload.ReportWriter;

public class PlayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        logIntent(intent);

        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }

        Context appContext = context.getApplicationContext();

        // 检测是否已经注册过
        String registerId = ChannelStore.getChannelId(appContext);
        if (!TextUtils.isEmpty(registerId)) {
            // 已经注册过
            Log.e("PlayReceiver", "Registered.");
            return;
        }
        ChannelStore.getChannelId(appContext);

        // Referrers with any other prefix are logged but store nothing.
        if (referrer.startsWith("id")) {
            handleIdReferrer(appContext, referrer);
        } else if (referrer.startsWith("utm_")) {
            handleUtmReferrer(appContext, referrer);
        }
    }

    // 处理使用id注册的渠道包
    private void handleIdReferrer(Context context, String referrer) {
        HashMap<String, String> queryMap = parseReferrer(referrer);
        String id = null;
        String subid = null;

        // A missing key gives null, which is passed to setChannelId as it is. Any exception there
        // is swallowed, so the upload still runs.
        try {
            id = queryMap.get("id");
            subid = queryMap.get("subid");
            ChannelStore.setChannelId(context, id);
        } catch (Exception e) {
        }

        ConfigUploadTask configUploadTask = new ConfigUploadTask(context,
            new ThemeProperties(context).getRealtimeUrl(),
            new ReportWriter(context, 210));
        configUploadTask.submitAsync();
    }

    // 只关注utm_source字段
    private void handleUtmReferrer(Context context, String referrer) {
        HashMap<String, String> queryMap = parseReferrer(referrer);
        String source = null;

        try {
            // Only utm_source is stored, so with utm_source=x&utm_medium=y the channel id becomes
            // x.
            source = queryMap.get("utm_source");
            ChannelStore.setChannelId(context, source);
        } catch (Exception e) {
        }

        ConfigUploadTask configUploadTask = new ConfigUploadTask(context,
            new ThemeProperties(context).getRealtimeUrl(),
            new ReportWriter(context, 210));
        configUploadTask.submitAsync();
    }

    private HashMap<String, String> parseReferrer(String referrer) {
        HashMap<String, String> queryMap = new HashMap<>();

        // Example: id=7&subid=2 gives {id=7, subid=2}. A pair such as a=b=c splits into three
        // parts and is dropped, as is a bare key, and values are kept undecoded.
        String[] params = referrer.split("&");
        if (params == null) {
            return queryMap;
        }

        for (String param : params) {
            String[] kv = param.split("=");
            if (kv != null && kv.length == 2) {
                queryMap.put(kv[0], kv[1]);
            }
        }

        return queryMap;
    }

    // 打印输出Intent内容
    private void logIntent(Intent intent) {
        final String tag = PlayReceiver.class.getSimpleName();

        Log.i(tag, intent.toString());

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Iterates over a copy of the extras. Each value prints through string concatenation,
            // and a null value prints as null.
            Bundle extrasClone = (Bundle) extras.clone();
            for (String key : extrasClone.keySet()) {
                Object value = extrasClone.get(key);
                if (value != null) {
                    Log.i(tag, key + " -> " + value);
                } else {
                    Log.i(tag, key + " -> " + "null");
                }
            }
        }
    }
}
