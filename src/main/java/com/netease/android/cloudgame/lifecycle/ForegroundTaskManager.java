package com.netease.android.cloudgame.lifecycle;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs tasks while the app is in the foreground: at once if it is, else when the next
 * APP_FOREGROUND event arrives. A task posted with a key replaces the pending one of that key.
 */
public final class ForegroundTaskManager {

    private static final ForegroundTaskManager INSTANCE = new ForegroundTaskManager();
    private static final Map<Object, Runnable> pending = new LinkedHashMap<>();

    static {
        EventBuses.lifecycleBus.register(INSTANCE);
    }

    private ForegroundTaskManager() {
    }

    public static void runOnForeground(Runnable task) {
        post(task, new Object());
    }

    public static void post(Runnable task, Object key) {
        synchronized (pending) {
            if (!ActivityTracker.isForeground()) {
                pending.put(key, task);
                return;
            }
        }
        task.run();
    }

    @Subscribe("LifecycleEvent")
    void on(LifecycleEvent event) {
        if (event.getType() != LifecycleEvent.EventType.APP_FOREGROUND) {
            return;
        }
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending.values());
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
