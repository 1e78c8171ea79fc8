package com.netease.android.cloudgame.gaming.core;

import android.graphics.Matrix;

import java.util.List;

/**
 * Static no-op defaults; isHalted always returns false.
 */
public final class RunningContextDefaults {

    public static void setConnectedCallback(GameSession runningContext, Runnable runnable) {
    }

    public static void setCodecsDisabled(GameSession runningContext, List<String> result) {

    }

    public static void onMatrixChanged(GameSession runningContext, Matrix matrix) {

    }

    public static boolean isHalted(GameSession runningContext) {
        return false;
    }
}
