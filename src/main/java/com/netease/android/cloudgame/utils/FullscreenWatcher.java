package com.netease.android.cloudgame.utils;

import android.view.View;

import android.app.Activity;

/**
 * Keeps a play screen immersive: whenever the system bars come back on one of the watched views,
 * they are hidden again.
 */
public final class FullscreenWatcher {
    private View[] views = new View[0];

    public void attach(Activity activity, View... watched) {
        detach();
        views = watched;
        for (View view : views) {
            view.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    refresh();
                }
            });
        }
        refresh();
    }

    /** Hides the bars on the watched views. */
    public void refresh() {
        for (View view : views) {
            ScreenUtils.INSTANCE.applyFlags(view, true, true, true);
        }
    }

    public void detach() {
        for (View view : views) {
            view.setOnSystemUiVisibilityChangeListener(null);
        }
        views = new View[0];
    }
}
