/*
 * An ImageView that draws its drawable scaled to the view's measured width with the aspect ratio
 * kept, bypassing the superclass drawing and its scale type. It falls back to the superclass
 * drawing when the drawable or the view has a zero size.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class FitWidthImageView extends AppCompatImageView {

    protected FitWidthImageView() {
        super((Context) null);
    }

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable bg = getDrawable();
        int w = (bg == null) ? 0 : bg.getIntrinsicWidth();
        bg = getDrawable();
        int h = (bg == null) ? 0 : bg.getIntrinsicHeight();

        // A null drawable yields 0 for both sizes and takes this fallback.
        if ((w == 0) || (h == 0) || (getMeasuredWidth() == 0) || (getMeasuredHeight() == 0)) {
            super.onDraw(canvas);
            return;
        }

        Drawable d = getDrawable();
        if (d != null) {
            Rect b = d.getBounds();
            if (b != null) {
                b.right = getMeasuredWidth();
                // Height follows the intrinsic ratio: a 400 by 200 drawable in a 1080-pixel-wide
                // view gets bottom 540. The product is computed in int arithmetic.
                b.bottom = (getMeasuredWidth() * h) / w;
            }
        }

        if (canvas != null) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
