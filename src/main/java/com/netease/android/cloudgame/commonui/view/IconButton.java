/*
 * A clickable, centred TextView that can show a drawable to the left of its text and shows its
 * enabled state through opacity.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A button with an icon on the left of its text; dimmed while disabled. */
public class IconButton extends TextView {

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setIcon(int iconRes) {
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha dims the whole view, icon and text alike. Only this method changes alpha here, so
        // a button that is never disabled keeps whatever alpha it already had.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
