package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/** A fade at a list's side edge: white to transparent, left to right. */
public class HorizontalMaskView extends View {

    public HorizontalMaskView(Context context) {
        this(context, null);
    }

    public HorizontalMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFFFFFFFF, 0x00FFFFFF}));
        }
    }
}
