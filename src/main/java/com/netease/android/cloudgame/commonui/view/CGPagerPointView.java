/*
 * Shows a centred horizontal row of small oval dots, one per page. setPointCount builds the dots
 * and selectPoint recolours them; the alias setters forward to those two. current remembers the
 * last index passed in, and the row hides itself when there are fewer than two dots.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** The row of dots under a pager: one dot a page, the current one highlighted. */
public class CGPagerPointView extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x66FFFFFF;

    private int pointPadding;
    /**
     * -1 means no dot is selected; setPointCount resets it to this.
     */
    private int current = -1;

    public CGPagerPointView(Context context) {
        this(context, null);
    }

    public CGPagerPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        pointPadding = dp(3);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 3 dp at density 2.75 is 8.25 + 0.5, which the
        // cast turns into 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Space on each side of a dot, in px. */
    public void setPointPadding(int padding) {
        pointPadding = padding;
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot has a margin of padding on both sides, so neighbouring dots sit 2 × padding
            // apart.
            getChildAt(i).setPadding(padding, 0, padding, 0);
            ((LayoutParams) getChildAt(i).getLayoutParams()).setMargins(padding, 0, padding, 0);
        }
        requestLayout();
    }

    /** Makes {@code count} dots, none selected. */
    public void setPointCount(int count) {
        removeAllViews();
        current = -1;
        for (int i = 0; i < count; i++) {
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(COLOR_NORMAL);
            point.setBackground(dot);
            LayoutParams lp = new LayoutParams(dp(6), dp(6));
            lp.setMargins(pointPadding, 0, pointPadding, 0);
            addView(point, lp);
        }
        // With one dot or none the whole row is GONE, so a single page shows no indicator.
        setVisibility(count > 1 ? VISIBLE : GONE);
    }

    public void setCount(int count) {
        setPointCount(count);
    }

    /** Highlights dot {@code index}; an index out of range highlights none. */
    public void selectPoint(int index) {
        // current keeps the index even when it matches no dot.
        current = index;
        // Casting each background assumes every child was added by setPointCount with its
        // GradientDrawable.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void setCurrent(int index) {
        selectPoint(index);
    }

    public void setCurrentPage(int index) {
        selectPoint(index);
    }

    public int getCurrent() {
        return current;
    }

    /** Removes all dots. */
    public void reset() {
        setPointCount(0);
    }
}
