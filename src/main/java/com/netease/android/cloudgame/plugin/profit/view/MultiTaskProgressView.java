/*
 * Draws taskPoint circles evenly across the width, joined by lines. Each circle, and the line
 * leading into it, is coloured by whether its index is below progress.
 */
package com.netease.android.cloudgame.plugin.profit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.android.cloudgame.utils.ScreenUtils;

/**
 * A progress bar with one point per task step: the bar and the points up to the progress are lit,
 * the rest dim.
 */
public class MultiTaskProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int taskPoint;
    private int progress;

    public MultiTaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(ScreenUtils.dpToPx(12));
    }

    public void setTaskPoint(int taskPoint) {
        this.taskPoint = taskPoint;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (taskPoint <= 0) {
            return;
        }
        float radius = getHeight() / 2f;
        // The first and last centres sit one radius in from the edges. Width 200 and height 12
        // give radius 6 and, for 3 points, step 94, so the centres are at 6, 100 and 194; a single
        // point has step 0.
        float step = taskPoint > 1 ? (getWidth() - 2 * radius) / (taskPoint - 1) : 0;
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < taskPoint; i++) {
            float x = radius + i * step;
            // With progress 2, the first two points and the line into the second are lit, and the
            // line into the third is dim.
            paint.setColor(i < progress ? Color.parseColor("#FFC83C") : Color.parseColor("#55FFFFFF"));
            if (i > 0) {
                canvas.drawLine(x - step, radius, x, radius, paint);
            }
            canvas.drawCircle(x, radius, radius, paint);
        }
    }
}
