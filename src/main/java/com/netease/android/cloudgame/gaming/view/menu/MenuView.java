/*
 * Hosts the gaming menu as a frame layout that hands its window lifecycle to a MenuHandler and a
 * NewBeingHandler, both built in the constructor. Attach starts the menu handler before the other
 * registers and shows. Detach releases both before the superclass call.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MenuView extends FrameLayout {
    private final NewBeingHandler beingHandler;
    private final MenuHandler menuHelper;

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menuHelper = new MenuHandler(this, context);
        beingHandler = new NewBeingHandler(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        menuHelper.onAttach();
        beingHandler.registerAndShow();
    }

    @Override
    public final void onDetachedFromWindow() {
        final Context context = getContext();
        // A context that is not an Activity counts as finishing, so the menu handler takes its
        // finishing path in that case too.
        boolean isFinishing = !(context instanceof Activity) || ((Activity) context).isFinishing();
        menuHelper.onDetach(isFinishing);
        beingHandler.unregister();
        super.onDetachedFromWindow();
    }
}
