package com.lanvavik.plus.process;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that keeps the process alive while it lives: ProcessKiller ends the process
 * after the last one is destroyed.
 */
public class ProcessBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessKiller.addPending(getClass().getName(), hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessKiller.removePending(getClass().getName(), hashCode(), "destroyed");
    }
}
