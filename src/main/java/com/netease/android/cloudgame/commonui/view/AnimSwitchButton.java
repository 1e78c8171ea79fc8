/*
 * Draws a pill-shaped track and a round thumb, and slides the thumb by animating progress, which
 * onDraw reads on each frame. A click runs toggle, and setChecked flips the state with animation.
 * setCheckedDirectly jumps straight to the end position with neither animation nor listener call.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch whose thumb slides across. A tap toggles it and tells the listener with
 * fromUser true; {@link #setChecked} tells it with fromUser false; {@link #setCheckedDirectly}
 * does not tell it.
 */
public class AnimSwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AnimSwitchButton button, boolean isChecked, boolean fromUser);
    }

    private static final int COLOR_ON = 0xFF1AAD6E;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /** Thumb position, 0 (off) to 1 (on). */
    private float progress;
    private OnCheckedChangeListener listener;
    private android.animation.ValueAnimator animator;

    public AnimSwitchButton(Context context) {
        this(context, null);
    }

    public AnimSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle(true));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        animateThumb();
        if (listener != null) listener.onCheckedChanged(this, checked, false);
    }

    /** Moves the switch at once, without animation or listener call. */
    public void setCheckedDirectly(boolean checked) {
        // Cancels a running slide first, so its update callback cannot later move progress away
        // from the value set just below.
        if (animator != null) animator.cancel();
        this.checked = checked;
        progress = checked ? 1f : 0f;
        invalidate();
    }

    private void toggle(boolean fromUser) {
        // A disabled switch ignores toggles, while setChecked has no such check.
        if (!isEnabled()) return;
        checked = !checked;
        animateThumb();
        if (listener != null) listener.onCheckedChanged(this, checked, fromUser);
    }

    private void animateThumb() {
        if (animator != null) animator.cancel();
        // The slide starts from the current progress rather than the far end, so a toggle in
        // mid-slide reverses from where the thumb is. For example, turning off at 0.4 animates
        // from 0.4 to 0 over 150 ms.
        animator = android.animation.ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 44 by 24 dp. resolveSize keeps an exact parent size instead and caps the
        // request at an at-most size.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        // The setColor above resets alpha to full, so this dims only the track. The thumb's
        // setColor below restores alpha 255, so the thumb is never dimmed.
        paint.setAlpha(isEnabled() ? 255 : 128);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb centre runs from r to w − r. For example, 44 by 24 px gives r = 12, a centre x
        // from 12 to 32, and a thumb radius of 10, leaving a 2 px ring of track around it.
        canvas.drawCircle(r + (w - 2 * r) * progress, r, r - 2, paint);
    }
}
