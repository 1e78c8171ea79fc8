package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.view.View;

/** Lays out and redraws a key view that was moved outside its layout pass. */
final class ViewRefresher {
    private ViewRefresher() {
    }

    static void refresh(View view) {
        view.requestLayout();
        view.invalidate();
    }
}
