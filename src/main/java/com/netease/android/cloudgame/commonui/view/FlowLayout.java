/*
 * Places children in wrapping rows. onMeasure walks the visible children to sum the row heights
 * and find the widest row. onLayout walks them again, splitting rows against its actual width and
 * positioning each child. Both skip GONE children and put at least one child in each row, so a
 * child wider than the row gets a row of its own. In SPACING_AUTO mode the spacing counts as zero
 * while measuring, and layout shares out the space that is left.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new row when a row is full. */
public class FlowLayout extends ViewGroup {

    /** A child spacing that spreads each row's children over its whole width. */
    public static final int SPACING_AUTO = -65536;

    private int childSpacing;
    private int rowSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Horizontal space between children, in px, or SPACING_AUTO. */
    public void setChildSpacing(int spacing) {
        childSpacing = spacing;
        requestLayout();
    }

    /** Vertical space between rows, in px. */
    public void setRowSpacing(int spacing) {
        rowSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit to wrap at, so all children are measured as
        // one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxRowWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int childSpacing = this.childSpacing == SPACING_AUTO ? 0 : this.childSpacing;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x includes the spacing after the previous child. For example, with maxRowWidth 200,
            // widths of 90 and spacing 10, the second child fits at 100 + 90 = 190, while the
            // third would need 200 + 90 and so starts a new row.
            if (bounded && x > 0 && x + w > maxRowWidth) {
                height += rowHeight + rowSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + childSpacing;
            // Subtracts the trailing spacing, so widest is the true width of the row so far.
            widest = Math.max(widest, x - childSpacing);
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY keeps the given width. AT_MOST shrinks to the widest row plus padding, but no
        // further than the limit. UNSPECIFIED uses the widest row plus padding.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthSize : Math.min(bounded ? widthSize : Integer.MAX_VALUE, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int y = getPaddingTop();
        for (int first = 0; first < getChildCount(); ) {
            // the children of one row: from first to end, as many as fit with the least spacing
            int end = first, used = 0, shown = 0, rowHeight = 0;
            for (; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) continue;
                // The first visible child of a row carries no spacing, and in SPACING_AUTO mode no
                // child does, so used is the children's width alone.
                int w = child.getMeasuredWidth() + (shown > 0 && childSpacing != SPACING_AUTO ? childSpacing : 0);
                // A row always takes its first visible child even when it overflows, so end moves
                // past first and the outer loop finishes.
                if (shown > 0 && getPaddingLeft() + used + w > maxRight) break;
                used += w;
                shown++;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            int spacing = childSpacing != SPACING_AUTO ? childSpacing
                    : shown > 1 ? (maxRight - getPaddingLeft() - used) / (shown - 1) : 0;
            int x = getPaddingLeft();
            for (int i = first; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + spacing;
            }
            y += rowHeight + rowSpacing;
            first = end;
        }
    }
}
