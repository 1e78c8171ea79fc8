/*
 * Waits up to a timeout for the app to reach the foreground and reports the outcome once through
 * callback. start answers true at once if the app is already in the foreground; otherwise it
 * subscribes to lifecycle events and schedules timeoutTask, which both the timeout and an
 * APP_FOREGROUND event run.
 */
package com.netease.android.cloudgame.lifecycle;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.utils.ParamCallback;

public final class AppForegroundWaiter {

    private final long timeoutMillis;
    private final ParamCallback<Boolean> callback;

    public AppForegroundWaiter(long timeoutMillis, final ParamCallback<Boolean> callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        this.timeoutTask = () -> {
            // stop comes first so the subscription and the pending timeout are both cleared, which
            // keeps callback to one call; the result is the foreground state at that moment.
            stop();
            this.callback.call(ActivityTracker.INSTANCE.isForeground());
        };
    }

    private final Runnable timeoutTask;

    public final void start() {
        if (ActivityTracker.INSTANCE.isForeground()) {
            this.callback.call(true);
            return;
        }

        EventBuses.lifecycleBus.register(this);
        CGApp.INSTANCE.getHandler().postDelayed(timeoutTask, timeoutMillis);
    }

    public final void stop() {
        EventBuses.lifecycleBus.unregister(this);
        CGApp.INSTANCE.getHandler().removeCallbacks(timeoutTask);
    }

    @Subscribe("LifecycleEvent")
    public final void on(final LifecycleEvent event) {
        if (event.getType() == LifecycleEvent.EventType.APP_FOREGROUND) {
            timeoutTask.run();
        }
    }
}
