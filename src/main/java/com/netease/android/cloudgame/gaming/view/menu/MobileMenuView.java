/*
 * Hosts the mobile gaming menu as a frame layout that forwards attach, detach and layout changes
 * to a MobileMenuHandler built in the constructor.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MobileMenuView extends FrameLayout {
    private final MobileMenuHandler menuHelper;

    public MobileMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menuHelper = new MobileMenuHandler(this, context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        menuHelper.onAttach();
    }

    @Override
    public final void onDetachedFromWindow() {
        final Context context = getContext();
        // A context that is not an Activity counts as finishing.
        boolean isFinishing = !(context instanceof Activity) || ((Activity) context).isFinishing();
        menuHelper.onDetach(isFinishing);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes true when the laid-out view is taller than it is wide. For example, 1080 wide by
        // 2340 tall gives true, while equal sides or a wider view give false.
        menuHelper.updateOrientation(right - left < bottom - top);
    }

}
