/*
 * Draws its children into an offscreen layer and then clears rounded rectangles out of that layer,
 * leaving transparent holes over the given rects.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonGuideLayerView extends FrameLayout {
    /**
     * Rects in this view's own coordinates, copied from the caller's list on each set.
     */
    private final ArrayList<Rect> rects = new ArrayList<>();
    private float cornerRadius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * CLEAR wipes the layer's pixels under each shape instead of painting over them.
     */
    private final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CommonGuideLayerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CommonGuideLayerView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);

        paint.setXfermode(clearXfermode);
        setWillNotDraw(false);
    }

    public final void setGuideRects(List<Rect> rects) {
        this.rects.clear();
        this.rects.addAll(rects);
        invalidate();
    }

    /**
     * Skips all drawing, children included, while either side is zero. The layer confines the
     * clearing to this view's own output.
     */
    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            canvas.saveLayer(new RectF(0, 0, width, height), null, 31);

            super.draw(canvas);

            for (Rect rect : rects) {
                RectF rectF = new RectF(rect);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }

            canvas.restore();
        }
    }


    /**
     * Does not invalidate, so the new radius shows on the next draw.
     */
    public final void setCornerRadius(float cr) {
        cornerRadius = cr;
    }
}
