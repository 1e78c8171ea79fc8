/*
 * Draws four vertical bars centred in the view, each filled from the bottom to a random fraction
 * of full height. startAnimating posts refreshTask at once. Each run picks new fractions, redraws,
 * and posts itself again after 100 ms, but only while the view is attached and visible.
 * stopAnimating and detaching remove the pending task. Colour and gap can be changed, and changing
 * the gap recomputes the total width used for centring.
 */
package com.netease.android.cloudgame.plugin.livegame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.plugin.livegame.LiveColorIds;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import kotlin.random.Random;

public final class LiveSignalView extends View {
    private final long intervalMs;
    private final int barCount;
    private final float[] barScales;
    private final Paint paint;
    private final Point barSize;
    private int barSpace;
    private int totalWidth;
    private final Rect[] bars;
    private final Runnable refreshTask;

    public LiveSignalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final void scheduleRefresh(long delayMs) {
        // Nothing is posted unless the view is attached and visible. A startAnimating call made
        // earlier has no effect and must be repeated.
        if (ViewCompat.isAttachedToWindow(this) && getVisibility() == View.VISIBLE) {
            removeCallbacks(this.refreshTask);
            postDelayed(this.refreshTask, delayMs);
        }
    }

    private static final void refreshBars(LiveSignalView view) {
        // If the view has been detached or hidden, the loop ends here without rescheduling.
        if (ViewCompat.isAttachedToWindow(view) && view.getVisibility() == View.VISIBLE) {
            int length = view.barCount;
            for (int i = 0; i < length; i++) {
                // Fractions fall in [0.2, 1.0), so a bar never drops below a fifth of its full
                // height.
                view.barScales[i] = (float) Random.Default.nextDouble(0.2d, 1.0d);
            }
            // postInvalidate lets this redraw request be made from any thread.
            view.postInvalidate();
            view.scheduleRefresh(view.intervalMs);
        }
    }

    public final void startAnimating() {
        scheduleRefresh(0);
    }

    public final void stopAnimating() {
        removeCallbacks(this.refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimating();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, with 6 px bars and 6 px gaps the total width is 4*6 + 3*6 = 42. In a 100 px
        // wide view the first bar starts at x = 29, and each later bar starts 12 px further right.
        int startX = (getWidth() - totalWidth) / 2;
        int startY = (getHeight() - barSize.y) / 2;
        int length = barCount;
        for (int i = 0; i < length; i++) {
            Rect rect = bars[i];
            int barLeft = startX + i * barSize.x + (barSpace * i);
            rect.left = barLeft;
            // The empty part of a bar is skipped at the top, so every bar ends at the same
            // baseline. For example, with a 30 px bar in a 50 px view, startY is 10. A scale of
            // 0.6 then gives a top of 10 + 12 = 22 and a bottom of 22 + 18 = 40.
            float emptyScale = 1.0f - barScales[i];
            Point point = barSize;
            int barTop = startY + ((int) (emptyScale * point.y));
            rect.top = barTop;
            rect.right = barLeft + point.x;
            rect.bottom = barTop + ((int) (barScales[i] * point.y));
            if (canvas != null) {
                canvas.drawRect(rect, paint);
            }
        }
    }

    public final void setSignalColor(int color) {
        paint.setColor(color);
    }

    public final void setSignalSpace(int space) {
        barSpace = space;
        int count = barCount;
        // Width equals the bars plus the gaps between them. There is one gap fewer than there are
        // bars.
        totalWidth = (count * barSize.x) + ((count - 1) * space);
    }

    public LiveSignalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String hashCode = "LiveSignalView_" + hashCode();
        intervalMs = 100L;
        int length = 4;
        barCount = length;
        float[] scales = new float[length];
        for (int i = 0; i < length; i++) {
            // Bars start at full height until the first refresh randomises them.
            scales[i] = 1.0f;
        }
        barScales = scales;
        Paint paint = new Paint();
        paint.setColor(ExtFunctionsKt.getColor(LiveColorIds.unreadService));
        this.paint = paint;
        // Each bar is 3 dp wide and 15 dp tall, with a 3 dp gap between bars.
        barSize = new Point(ExtFunctionsKt.dpToPx(3, null), ExtFunctionsKt.dpToPx(15, null));
        barSpace = ExtFunctionsKt.dpToPx(3, null);
        // This is the same formula as setSignalSpace, so centring is correct before any gap
        // change.
        totalWidth = (length * barSize.x) + ((length - 1) * barSpace);
        Rect[] rects = new Rect[length];
        for (int i = 0; i < length; i++) {
            rects[i] = new Rect();
        }
        bars = rects;
        // One Runnable instance is kept so that removeCallbacks in scheduleRefresh and
        // stopAnimating can cancel it.
        refreshTask = () -> { refreshBars(this); };
    }
}
