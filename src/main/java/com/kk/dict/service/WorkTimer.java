package com.kk.dict.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs ServiceBootstrap again every hour on the main looper while WorkService lives.
 */
public class WorkTimer {
    private static final long PERIOD_MS = 60 * 60 * 1000L;

    private final Context context;
    private Handler handler;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ServiceBootstrap.start(context);
            schedule();
        }
    };

    public WorkTimer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Takes the main looper; schedule queues the first run. */
    public void start() {
        handler = new Handler(Looper.getMainLooper());
    }

    /** Queues the next run one period from now. */
    public void schedule() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
