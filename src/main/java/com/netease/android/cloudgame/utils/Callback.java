package com.netease.android.cloudgame.utils;

/**
 * An action run when something is done (a dialog closed, a request answered).
 */
public interface Callback {
    void call();
}
