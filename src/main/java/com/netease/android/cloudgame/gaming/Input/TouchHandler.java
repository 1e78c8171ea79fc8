package com.netease.android.cloudgame.gaming.Input;

import android.view.View;

import com.netease.android.cloudgame.gaming.Input.virtualview.TouchViewCallbacks;

/** Taps and drags on the keys of a pad in edit mode. */
final class TouchHandler {
    private final VirtualKeyMouseJoyPadView pad;

    TouchHandler(VirtualKeyMouseJoyPadView pad) {
        this.pad = pad;
    }

    /** A tap at (x, y) in the view: a key wheel selects the sector there. */
    void move(View view, float x, float y) {
        if (view instanceof TouchViewCallbacks.WheelContainer) {
            ((TouchViewCallbacks.WheelContainer) view).selectPartAt(x, y);
        }
    }

    /** A drag starts: the key is drawn above the others. */
    void down(View view) {
        pad.bringChildToFront(view);
    }

    /** A drag ends: the pad has a change to save. */
    void up(View view) {
        ViewUtils.mappingDirty = true;
    }
}
