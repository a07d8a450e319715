/*
 * Runs only the last of tasks that arrive in quick succession: each debounce call cancels the
 * previously posted task and posts the new one after the delay. The Handler is bound to the
 * creating thread's Looper, so the object must be built on a Looper thread, and tasks run there.
 */
package com.melnovel.melnovel.core.tools;

import android.os.Handler;

public class Debounce {
    private Handler handler;
    private Runnable pendingTask;

    public Debounce() {
        handler = new Handler();
    }

    public void debounce(Runnable task, long delay) {
        clear();
        pendingTask = task;
        handler.postDelayed(task, delay);
    }

    public void clear() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }
}
