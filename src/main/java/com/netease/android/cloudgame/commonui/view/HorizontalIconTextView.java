/*
 * A vertically centred TextView with 4 dp between an optional left drawable and the text. setIcon
 * replaces all compound drawables with just the left one, at its intrinsic size.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A text with an icon before it on the same line. */
public class HorizontalIconTextView extends TextView {

    public HorizontalIconTextView(Context context) {
        this(context, null);
    }

    public HorizontalIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * A resource id of 0 clears the icon, and the other zeros leave the remaining three sides
     * empty.
     */
    public void setIcon(int iconRes) {
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }
}
