/*
 * Lays out children as a ConstraintLayout while acting as the nested-scrolling parent for vertical
 * scrolls. It hides the attached AutoHideable on every scroll step a descendant reports, and shows
 * it again when that scroll stops. It never consumes distance itself, so the scrolling child keeps
 * all of its motion. With no listener set, every callback does nothing.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

import widget.AutoHideable;

import java.util.LinkedHashMap;

public final class ScrollListenerConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
    private AutoHideable scrollListener;

    public ScrollListenerConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinkedHashMap();
    }

    public final AutoHideable getScrollListener() {
        return this.scrollListener;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        // Runs once for each scroll type that ends, so a touch drag that turns into a fling can
        // call show() twice.
        AutoHideable listener = this.scrollListener;
        if (listener != null) {
            listener.show();
        }
    }

    // Only vertical nested scrolls are accepted
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Refusing horizontal-only scrolls means this parent receives none of the later callbacks
        // for them.
        return (axes & 2) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        AutoHideable listener = this.scrollListener;
        if (listener != null) {
            listener.hide();
        }
    }

    /**
     * This older overload has no consumed array and hides the listener the same way.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        AutoHideable listener = this.scrollListener;
        if (listener != null) {
            listener.hide();
        }
    }

    public final void setScrollListener(AutoHideable autoHideable) {
        this.scrollListener = autoHideable;
    }
}
