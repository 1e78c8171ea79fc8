/*
 * Static fallbacks for GameSession calls: postTask, setDisableCodecs and setMatrix ignore their
 * arguments, and isRunning reports false for any session, which MobileRunningContextImpl's
 * setMatrix relies on.
 */
package com.netease.android.cloudgame.gaming.core;

import android.graphics.Matrix;

import java.util.List;

/**
 * Static no-op defaults; isRunning always returns false.
 */
public final class RunningContextDefaults {

    public static void postTask(GameSession runningContext, Runnable runnable) {
    }

    public static void setDisableCodecs(GameSession runningContext, List<String> result) {

    }

    public static void setMatrix(GameSession runningContext, Matrix matrix) {

    }

    public static boolean isRunning(GameSession runningContext) {
        return false;
    }
}
