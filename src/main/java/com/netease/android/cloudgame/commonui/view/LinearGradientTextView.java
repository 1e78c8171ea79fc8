/*
 * Paints its text with a horizontal gradient shader sized to the view's width. The shader is
 * rebuilt whenever the width or the colours change.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text painted with a left-to-right colour gradient. */
public class LinearGradientTextView extends TextView {

    private int startColor = 0xFFFFB74D;
    private int endColor = 0xFFFF7043;

    public LinearGradientTextView(Context context) {
        this(context, null);
    }

    public LinearGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int start, int end) {
        startColor = start;
        endColor = end;
        // Before the first layout the width is 0, so this call only stores the colours, and
        // onSizeChanged applies them later.
        updateShader(getWidth());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w);
    }

    private void updateShader(int width) {
        if (width <= 0) return;
        // The gradient spans x from 0 to width, and CLAMP holds each end colour beyond its end.
        getPaint().setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
    }
}
