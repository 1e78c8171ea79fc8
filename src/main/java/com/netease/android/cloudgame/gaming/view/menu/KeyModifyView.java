/*
 * Keeps linkedView's selected state in step with this view's visibility: selected exactly when set
 * VISIBLE, cleared for INVISIBLE or GONE, and skipped while linkedView is null.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public final class KeyModifyView extends FrameLayout {

    private View linkedView;

    protected KeyModifyView() {
        super(null);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (linkedView != null) {
            linkedView.setSelected(visibility == View.VISIBLE);
        }
    }
}
