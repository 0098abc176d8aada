/*
 * Runs posted messages on a HandlerThread that is started on first post and quit after a quiet
 * period. post starts the thread and handler under the lock if needed, then sends an empty
 * message. QuitCallback hands each message to onMessage and then reschedules a reserved idle
 * message idleTimeout ms later. When the idle message arrives with no message in [minWhat,
 * maxWhat] queued and shouldQuit() agreeing, the thread is quit and both fields are cleared, so
 * the next post starts a new thread.
 */
package com.lanvavik.theme;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * LooperWorker is a simplified Thread with Handler.
 */
public abstract class LooperWorker {
    private static final String TAG = LooperWorker.class.getSimpleName();

    private volatile HandlerThread thread;
    private Handler handler;

    private final Object lock = new Object();

    /**
     * Handler callback that dispatches messages and quits the thread when idle.
     */
    private class QuitCallback implements Handler.Callback {
        /**
         * Set once this handler's thread is quitting; messages still delivered to it are
         * swallowed.
         */
        private boolean quitting = false;

        @SuppressWarnings("unused")
        @Override
        public boolean handleMessage(Message msg) {
            if (quitting) {
                return true;
            }

            // -2147483398 is the reserved idle message
            if (msg.what == -2147483398) {
                synchronized (lock) {
                    boolean pending = false;
                    // Only what values in the configured range keep the thread alive; queued
                    // messages outside it do not.
                    for (int i = minWhat; i <= maxWhat; i++) {
                        if (handler != null && handler.hasMessages(i)) {
                            pending = true;
                            break;
                        }
                    }
                    if (!pending && thread != null) {
                        if (shouldQuit()) {
                            quitting = true;
                            thread.quit();
                            thread = null;
                            handler = null;
                            return true;
                        }
                    }
                }
            } else {
                onMessage(msg);
            }

            synchronized (lock) {
                if (handler != null) {
                    // Removing first keeps a single idle message queued, so every handled message
                    // pushes the deadline back; when shouldQuit() returns false, execution also
                    // reaches here and the check repeats after another timeout.
                    handler.removeMessages(-2147483398);
                    handler.sendEmptyMessageDelayed(-2147483398, idleTimeout);
                }
            }

            return true;
        }

    }

    private int minWhat = 0;
    private int maxWhat = 0;
    private String threadName;
    private long idleTimeout;

    public LooperWorker(String name, int what, long idleTimeout) {
        this(name, 0, what, idleTimeout);
    }

    public LooperWorker(String name, int minWhat, int maxWhat, long idleTimeout) {
        threadName = name;
        if (minWhat > maxWhat) {
            throw new IllegalArgumentException();
        }

        this.minWhat = minWhat;
        this.maxWhat = maxWhat;
        // Timeouts under five seconds are raised, so 1000 becomes 5000.
        this.idleTimeout = Math.max(idleTimeout, 5000);
    }

    private void ensureThread() {
        if (thread == null) {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper(), new QuitCallback());
        }
    }

    private void checkWhat(int what) {
        // The reserved idle value would be taken as the quit check rather than passed to
        // onMessage.
        if (what == -2147483398) {
            throw new IllegalStateException();
        }
    }


    protected boolean shouldQuit() {
        return true;
    }

    public abstract void onMessage(Message msg);

    public final boolean post(int what) {
        checkWhat(what);
        synchronized (lock) {
            // Done under the lock that the quit path also takes, so the handler cannot be cleared
            // between its creation and the send.
            ensureThread();
            return handler.sendEmptyMessage(what);
        }
    }
}
