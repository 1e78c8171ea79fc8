/*
 * Before Android O, replaces the static pending-finisher queue of the framework's QueuedWork class
 * with a NonBlockLinkedQueue, through reflection. This happens at most once per process.
 */
package com.netease.android.cloudgame.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

import logging.Logger;

public class SpBlockHelper {

    private static String queuedWorkClassName = "android.app.QueuedWork";
    private static String pendingFinishersFieldName = "sPendingWorkFinishers";
    static boolean hookApplied = false;

    public static void applyBlockFix(int targetSdk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        // hookApplied is set even when the replacement failed and was only logged, so a failure is
        // not retried.
        if (hookApplied) {
            return;
        }
        replacePendingWorkFinishers();
        hookApplied = true;
    }


    private static void replacePendingWorkFinishers() {
        try {
            Class<?> queuedWork = Class.forName(queuedWorkClassName);
            Field field = queuedWork.getDeclaredField(pendingFinishersFieldName);
            field.setAccessible(true);
            // The field is static, so null is passed as the target. If the class or field does not
            // exist, the lookup throws and the error is logged.
            field.set(null, new NonBlockLinkedQueue());
        } catch (Exception e) {
            Logger.error("SpBlockHelper", e, "getPendingWorkFinishers");
        }
    }

    // Never hands out pending finishers, so waiting on them does not block.
    private static class NonBlockLinkedQueue extends ConcurrentLinkedQueue<Runnable> {
        @Override
        public Runnable poll() {
            return null;
        }
    }

}
