package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text that scrolls sideways when it is longer than the view. */
public class MarqueeTextView extends TextView {

    private boolean marquee;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void startMarquee() {
        marquee = true;
        setSelected(true);
    }

    public void stopMarquee() {
        marquee = false;
        setSelected(false);
    }

    /** Starts the scrolling over from the beginning, e.g. after the text changed. */
    public void restartMarquee() {
        stopMarquee();
        startMarquee();
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }
}
