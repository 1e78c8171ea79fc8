package com.netease.android.cloudgame.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the app's activities from create to destroy, oldest first, and counts the started ones.
 * The Application registers it in every process.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ActivityTracker INSTANCE = new ActivityTracker();

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Activity> started = new ArrayList<>();

    private ActivityTracker() {
    }

    /**
     * True while any activity of the app is started.
     */
    public static boolean isForeground() {
        synchronized (activities) {
            return !started.isEmpty();
        }
    }

    public static boolean isForeground(Activity activity) {
        synchronized (activities) {
            return started.contains(activity);
        }
    }

    public static boolean isAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        synchronized (activities) {
            return activities.contains(activity);
        }
    }

    /**
     * The newest activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).isFinishing()) {
                    return activities.get(i);
                }
            }
            return null;
        }
    }

    public static boolean isTopActivity(Activity activity) {
        return activity != null && activity == getTopActivity();
    }

    /**
     * The activity itself while it is alive, else the top activity.
     */
    public static Activity resolveActivity(Activity activity) {
        return isAlive(activity) ? activity : getTopActivity();
    }

    /**
     * The activity opened before this one, or null.
     */
    public static Activity getPreviousActivity(Activity activity) {
        synchronized (activities) {
            int index = activities.indexOf(activity);
            return index > 0 ? activities.get(index - 1) : null;
        }
    }

    /**
     * The newest alive activity of that class name, or null.
     */
    public static Activity getActivity(String className) {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing() && activity.getClass().getName().equals(className)) {
                    return activity;
                }
            }
            return null;
        }
    }

    public static boolean hasActivity(String className) {
        return getActivity(className) != null;
    }

    /**
     * The newest alive activity whose class is none of the given names, or null.
     */
    public static Activity findActivity(String... excludedClassNames) {
        List<String> excluded = Arrays.asList(excludedClassNames);
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing() && !excluded.contains(activity.getClass().getName())) {
                    return activity;
                }
            }
            return null;
        }
    }

    /**
     * The newest alive activity, other than this one, in the task of the oldest activity (the
     * app's main task), or null.
     */
    public static Activity findSameTaskActivity(Activity activity) {
        synchronized (activities) {
            if (activities.isEmpty()) {
                return null;
            }
            int mainTaskId = activities.get(0).getTaskId();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity item = activities.get(i);
                if (item != activity && !item.isFinishing() && item.getTaskId() == mainTaskId) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Finishes every tracked activity.
     */
    public static void clear() {
        List<Activity> all;
        synchronized (activities) {
            all = new ArrayList<>(activities);
        }
        for (Activity activity : all) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (activities) {
            started.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (activities) {
            started.remove(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            started.remove(activity);
        }
    }
}
