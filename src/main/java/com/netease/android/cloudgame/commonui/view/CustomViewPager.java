/*
 * A ViewPager that can turn off swiping and, under an AT_MOST height spec, sizes itself to its
 * tallest visible child. With swiping off, touch events are neither intercepted nor handled, so
 * pages change only through code. An IllegalArgumentException from the superclass touch handling
 * is logged and treated as not handled.
 */
package com.netease.android.cloudgame.commonui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import logging.Logger;

public final class CustomViewPager extends ViewPager {

    private final String tag = "CustomViewPager";

    private boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public final void setSwipeEnabled(boolean value) {
        swipeEnabled = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        boolean canSwipe = false;
        try {
            if (swipeEnabled) {
                canSwipe = super.onInterceptTouchEvent(evt);
            }
        } catch (IllegalArgumentException e) {
            Logger.error(tag, e);
        }
        return canSwipe;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean res = false;
        try {
            if (swipeEnabled) {
                res = super.onTouchEvent(evt);
            }
        } catch (IllegalArgumentException e) {
            Logger.error(tag, e);
        }
        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        // Under AT_MOST, each visible child is measured against the parent's specs minus padding,
        // and the tallest height wins: children of 120 and 200 pixels give 200. Other modes keep
        // the spec size.
        if (mode == MeasureSpec.AT_MOST) {
            int childCount = getChildCount();
            h = 0;
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                child.measure(childWidthSpec, childHeightSpec);

                int childH = child.getMeasuredHeight();
                if (childH > h) {
                    h = childH;
                }
            }
        }
        // EXACTLY makes the superclass use h, so pages are laid out at that height.
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
