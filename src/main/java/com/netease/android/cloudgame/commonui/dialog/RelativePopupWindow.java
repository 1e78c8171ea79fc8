/*
 * Shows a popup placed relative to an anchor view. showOnAnchor measures the content at its
 * natural size and asks offsets() for the shift from the anchor's bottom-left corner, where
 * showAsDropDown puts the popup by default. It then adds the caller's extra offsets and shows the
 * popup, and showAtAnchor forwards to it unchanged. The constructor makes the window focusable and
 * outside-touchable with a transparent background.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup placed relative to an anchor view: above, below or beside it, or aligned with one of its edges. */
public class RelativePopupWindow extends PopupWindow {

    /**
     * ABOVE and BELOW place the popup outside the anchor; ALIGN_TOP and ALIGN_BOTTOM line up
     * matching edges; CENTER matches centres.
     */
    public enum VerticalPosition { CENTER, ABOVE, BELOW, ALIGN_TOP, ALIGN_BOTTOM }

    /**
     * LEFT and RIGHT place the popup beside the anchor; ALIGN_LEFT and ALIGN_RIGHT line up
     * matching edges.
     */
    public enum HorizontalPosition { CENTER, LEFT, RIGHT, ALIGN_LEFT, ALIGN_RIGHT }

    public RelativePopupWindow(View contentView) {
        this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public RelativePopupWindow(View contentView, int width, int height) {
        // The true argument makes the window focusable.
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showOnAnchor(View anchor, VerticalPosition vertical, HorizontalPosition horizontal) {
        showOnAnchor(anchor, vertical, horizontal, 0, 0);
    }

    /** Shows the popup at the given place beside {@code anchor}, moved by the offsets in px. */
    public void showOnAnchor(View anchor, VerticalPosition vertical, HorizontalPosition horizontal, int x, int y) {
        View content = getContentView();
        // Uses UNSPECIFIED specs because the content is not laid out before the first show, so
        // offsets() works from its natural size.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] offset = offsets(anchor.getWidth(), anchor.getHeight(), width, height, vertical, horizontal);
        // NO_GRAVITY keeps x measured from the anchor's left edge.
        showAsDropDown(anchor, offset[0] + x, offset[1] + y, Gravity.NO_GRAVITY);
    }

    public void showAtAnchor(View anchor, VerticalPosition vertical, HorizontalPosition horizontal) {
        showOnAnchor(anchor, vertical, horizontal, 0, 0);
    }

    public void showAtAnchor(View anchor, VerticalPosition vertical, HorizontalPosition horizontal, int x, int y) {
        showOnAnchor(anchor, vertical, horizontal, x, y);
    }

    /** Offsets for showAsDropDown, which places the popup's top left at the anchor's bottom left. */
    static int[] offsets(int anchorWidth, int anchorHeight, int width, int height,
                         VerticalPosition vertical, HorizontalPosition horizontal) {
        int y;
        switch (vertical) {
            // Example with a 100 by 40 anchor and a 60 by 30 popup: ABOVE gives y = -40 - 30 =
            // -70, putting the popup's bottom on the anchor's top; CENTER gives -20 - 15 = -35,
            // matching centres; BELOW falls to 0.
            case ABOVE: y = -anchorHeight - height; break;
            case ALIGN_TOP: y = -anchorHeight; break;
            case ALIGN_BOTTOM: y = -height; break;
            case CENTER: y = -anchorHeight / 2 - height / 2; break;
            default: y = 0; break;
        }
        int x;
        switch (horizontal) {
            case LEFT: x = -width; break;
            case RIGHT: x = anchorWidth; break;
            case ALIGN_RIGHT: x = anchorWidth - width; break;
            // Same example: CENTER gives x = (100 - 60) / 2 = 20; integer division drops odd
            // halves, so centring can be off by a pixel.
            case CENTER: x = (anchorWidth - width) / 2; break;
            default: x = 0; break;
        }
        return new int[]{x, y};
    }
}
