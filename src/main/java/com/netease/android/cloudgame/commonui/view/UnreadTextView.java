/*
 * Sets itself up as a centred white-on-red badge whose text and visibility both come from one
 * clamped count.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A red badge with an unread count; hidden at 0, "99+" above 99. */
public class UnreadTextView extends TextView {

    private int unreadCount;

    public UnreadTextView(Context context) {
        this(context, null);
    }

    public UnreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        // A background given in XML is kept. Otherwise it gets a red shape with a 100 px corner
        // radius, which makes a pill or circle of any view under 200 px high.
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(0xFFF04444);
            badge.setCornerRadius(100);
            setBackground(badge);
        }
        setUnreadCount(0);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        // Negative counts clamp to 0 and hide the badge. For example, 150 shows "99+" and 7 shows
        // "7".
        unreadCount = Math.max(0, count);
        setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        setVisibility(unreadCount > 0 ? VISIBLE : GONE);
    }
}
