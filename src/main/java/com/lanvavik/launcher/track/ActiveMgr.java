package com.lanvavik.launcher.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvavik.theme.util.ThemeProperties;

import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.fendalix.upload.ConfigUploadTask;
import org.fendalix.upload.ReportWriter;

/**
 * On screen-on, schedules a delayed message unless a task is still pending.
 */
public class ActiveMgr extends BroadcastReceiver {
    private Handler handler;
    private Lock locker;
    private Future<?> pendingTask;

    public ActiveMgr(final Context context) {
        locker = new ReentrantLock();
        // message 1 sends the config report
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    pendingTask = new ConfigUploadTask(context, new ThemeProperties(context).getRealtimeUrl(),
                        new ReportWriter(context, 210)).submitAsync();
                }
            }
        };
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent == null || !Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }

        //lock
        if (!locker.tryLock()) {
            return;
        }

        try {
            //if current pending task is done or not start
            if (pendingTask == null || pendingTask.isDone() || pendingTask.isCancelled()) {
                //remove pending messages
                handler.removeMessages(1);
                //send new message with 30s delay
                handler.sendEmptyMessageDelayed(1, 30L * 1000L);
            }
        } finally {
            locker.unlock();
        }
    }
}
