/*
 * Shows compound drawables (icons beside the text) at a fixed pixel width read from a layout
 * attribute, keeping each icon's height in proportion to its current bounds. Every public
 * compound-drawable setter first lets AppCompatTextView store the drawables, then calls
 * scaleDrawables. That method resizes the bounds and hands the drawables back through the super
 * setter so TextView lays them out again. The constructor reads iconSize and then runs one more
 * scaling pass, because drawables applied while the super constructor runs see an iconSize of 0
 * and are left unscaled.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.LayoutAttrIds;

/**
 * 可以指定 icon 尺寸的 TextView
 */
public final class IconTextView extends AppCompatTextView {

    /**
     * Target icon width in pixels; it is -1 when the attribute is absent, and any value of 0 or
     * less turns scaling off while the drawables are still re-applied.
     */
    private int iconSize;

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, LayoutAttrIds.iconTextView);
        this.iconSize = typedArray.getDimensionPixelSize(LayoutAttrIds.iconTextViewIconSize, -1);
        typedArray.recycle();

        scaleDrawables();
    }

    private void scaleDrawables() {
        Drawable[] relative = getCompoundDrawablesRelative();
        // The start and end slots decide the path: if either is set, the relative array is scaled
        // and re-applied so the icons keep their start/end meaning; otherwise the
        // left/top/right/bottom array is used.
        boolean useRelative = relative[0] != null || relative[2] != null;
        Drawable[] drawables = useRelative ? relative : getCompoundDrawables();
        if (iconSize > 0) {
            for (Drawable dr : drawables) {
                if (dr != null) {
                    Rect drawableBounds = dr.getBounds();
                    // Width becomes iconSize and height follows the bounds' aspect ratio, so the
                    // bounds must already have a nonzero width. Example: 48x24 bounds with
                    // iconSize 32 give a scale of 0.5 and new bounds of 32x16 from the same
                    // left/top.
                    float drScale =
                            (float) drawableBounds.height() / (float) drawableBounds.width();
                    float drWidth = iconSize;
                    float drHeight = drWidth * drScale;
                    drawableBounds.right = drawableBounds.left + Math.round(drWidth);
                    drawableBounds.bottom = drawableBounds.top + Math.round(drHeight);
                    dr.setBounds(drawableBounds);
                }
            }
        }

        if (useRelative) {
            // Calls super rather than the overrides below, which would call scaleDrawables again
            // without end.
            super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                     Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);

        scaleDrawables();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end,
                                             Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);

        scaleDrawables();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end,
                                                                int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);

        scaleDrawables();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        scaleDrawables();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top,
                                                                Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);

        scaleDrawables();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
                                                        Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        scaleDrawables();
    }
}
