/*
 * A TextView whose compound drawables get fixed pixel sizes from layout attributes or setters.
 * Sizes are read once in the constructor. Before every measure pass, applyCompoundBounds applies
 * them to the four current drawables and sets them back; the setDrawable methods apply them to a
 * single side at once. A width or height of 0 means the intrinsic size for a BitmapDrawable, and
 * other drawables with a zero size keep their existing bounds.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import res.AvatarViewAttrs;

public class CompatTextView extends AppCompatTextView {

    /**
     * Per-side sizes in pixels, 0 when unset.
     */
    private int leftWidth;
    private int topWidth;
    private int rightWidth;
    private int bottomWidth;

    private int leftHeight;
    private int topHeight;
    private int rightHeight;
    private int bottomHeight;

    public CompatTextView(Context context, AttributeSet attr) {
        super(context, attr);
        readAttributes(context, attr);
    }

    /**
     * Bounds always start at 0,0, and a null drawable is ignored. Example: a 48 by 48 bitmap with
     * width 24 and height 0 gets bounds 0,0,24,48.
     */
    private void setDrawableBounds(Drawable d, int w, int h) {
        int left = 0;
        int top = 0;
        int width = w;
        int height = h;
        if (d instanceof BitmapDrawable) {
            if (width == 0) {
                width = d.getIntrinsicWidth();
            }
            if (height == 0) {
                height = d.getIntrinsicHeight();
            }
        }
        // For non-bitmap drawables a zero size skips setBounds, so they keep whatever bounds they
        // already had.
        if (d != null && width != 0 && height != 0) {
            d.setBounds(left, top, width, height);
        }
    }

    /**
     * Indexes follow getCompoundDrawables order: left, top, right, bottom.
     */
    private void applyCompoundBounds() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            switch (i) {
                case 0: {
                    setDrawableBounds(compoundDrawables[0], leftWidth, leftHeight);
                }
                break;
                case 1: {
                    setDrawableBounds(compoundDrawables[1], topWidth, topHeight);
                }
                break;
                case 2: {
                    setDrawableBounds(compoundDrawables[2], rightWidth, rightHeight);
                }
                break;
                case 3: {
                    setDrawableBounds(compoundDrawables[3], bottomWidth, bottomHeight);
                }
                break;
            }
        }
        // setCompoundDrawables uses the bounds just set rather than intrinsic ones. Setting the
        // drawables back makes the view take up the new sizes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    public void readAttributes(Context context, AttributeSet attr) {
        // getDimensionPixelOffset truncates each dimension to whole pixels. recycle must follow
        // the last read.
        final TypedArray a = context.obtainStyledAttributes(attr, AvatarViewAttrs.COMPAT_TEXT_VIEW);

        leftWidth = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_LEFT_WIDTH, 0);
        leftHeight = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_LEFT_HEIGHT, 0);
        topWidth = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_TOP_WIDTH, 0);
        topHeight = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_TOP_HEIGHT, 0);
        rightWidth = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_RIGHT_WIDTH, 0);
        rightHeight = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_RIGHT_HEIGHT, 0);
        bottomWidth = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_BOTTOM_WIDTH, 0);
        bottomHeight = a.getDimensionPixelOffset(AvatarViewAttrs.COMPAT_TEXT_VIEW_BOTTOM_HEIGHT, 0);
        a.recycle();
    }

    public int getLeftHeight() {
        return leftHeight;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    /**
     * Resizes the drawable already on the right side. The called method assigns the fields again.
     */
    public void setRightSize(int w, int h) {
        rightWidth = w;
        rightHeight = h;
        setDrawableRightWithSize(getCompoundDrawables()[2], w, h);
    }

    public void setDrawableRightWithSize(Drawable right, int w, int h) {
        rightWidth = w;
        rightHeight = h;
        setDrawableRight(right);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before the superclass measures, so the layout accounts for the configured sizes,
        // including drawables set from XML before the attributes were read.
        applyCompoundBounds();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    /**
     * 设置左侧显示的图片
     */
    public void setDrawableLeft(Drawable left) {
        // Setting the bounds first matters because setCompoundDrawables uses them as they are.
        setDrawableBounds(left, leftWidth, leftHeight);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(left, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    public void setDrawablePadding(int padding) {
        setCompoundDrawablePadding(padding);
    }


    /**
     * 设置右侧显示的图片
     */
    public void setDrawableRight(Drawable right) {
        setDrawableBounds(right, rightWidth, rightHeight);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3]);
    }

    /**
     * 设置顶部显示的图片
     */
    public void setDrawableTop(Drawable top) {
        setDrawableBounds(top, topWidth, topHeight);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], top, compoundDrawables[2], compoundDrawables[3]);
    }
}
