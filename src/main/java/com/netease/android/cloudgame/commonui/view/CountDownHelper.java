package com.netease.android.cloudgame.commonui.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Counts seconds down on the main thread: each interval it calls onTick with the seconds
 * left, and onFinish at 0. Stops when the view leaves its window.
 */
public class CountDownHelper implements View.OnAttachStateChangeListener {

    public interface CountDownListener {
        default void onTick(int remaining) {
        }

        default void onFinish() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private int count;
    private int remaining;
    private long interval = 1000L;
    private boolean running;
    private int pausedRemaining = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            remaining--;
            if (remaining > 0) {
                if (listener != null) listener.onTick(remaining);
                handler.postDelayed(this, interval);
            } else {
                running = false;
                if (listener != null) listener.onFinish();
            }
        }
    };

    public CountDownHelper(View view) {
        view.addOnAttachStateChangeListener(this);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public CountDownListener getListener() {
        return listener;
    }

    public void setCallback(CountDownListener listener) {
        setListener(listener);
    }

    public int getCount() {
        return count;
    }

    /** The seconds to count down from. */
    public void setCount(int count) {
        this.count = count;
    }

    public void setSeconds(int seconds) {
        setCount(seconds);
    }

    /** Starts from the count (or from where it was paused), ticking every {@code intervalMs}. */
    public void start(long intervalMs) {
        handler.removeCallbacks(tick);
        interval = intervalMs;
        remaining = pausedRemaining > 0 ? pausedRemaining : count;
        pausedRemaining = -1;
        if (remaining <= 0) {
            running = false;
            if (listener != null) listener.onFinish();
            return;
        }
        running = true;
        if (listener != null) listener.onTick(remaining);
        handler.postDelayed(tick, interval);
    }

    /** Stops and keeps the seconds left for the next start. */
    public void pause() {
        if (!running) return;
        pausedRemaining = remaining;
        stop();
    }

    public int getPausedRemaining() {
        return pausedRemaining;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isCountingDown() {
        return running;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        stop();
    }
}
