/*
 * Gives RecyclerView items even gaps between them and separate outer margins. getItemOffsets
 * zeroes offsets for excluded positions, for the headers and footers of a
 * HeaderFooterRecyclerAdapter, and for positions without spacing. It then picks the position's
 * Spacing and passes it to the grid or linear routine by layout manager type. The grid routine
 * reduces the item to a column among same-size cells, checks for the first and last row, and
 * spreads column gaps so every cell gets an equal share.
 */
package com.netease.android.cloudgame.commonui.view;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Default for positions without an entry in spacingByPosition; while it is null those
     * positions get no offsets.
     */
    private Spacing spacing;
    private Set<Integer> excludedPositions;
    /**
     * Per-position overrides keyed by layout-manager position; a key that is present with a null
     * value also gives empty offsets.
     */
    private SparseArray<Spacing> spacingByPosition;

    /**
     * Sums span sizes from 0 through pos and returns false once the sum passes spanCount. With
     * spanCount 3 and all spans 1, pos 2 sums to 3 (first row) and pos 3 to 4 (not). The loop
     * walks every earlier position.
     */
    private boolean isFirstRow(int pos, GridLayoutManager.SpanSizeLookup spanSizeLookup, int spanCount) {
        int totalSpan = 0;
        for (int i = 0; i <= pos; i++) {
            totalSpan += spanSizeLookup.getSpanSize(i);
            if (totalSpan > spanCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first loop adds spans from the last item back to pos; more than spanCount means another
     * row follows. The second loop keeps the span filled in pos's row, and the check adds both,
     * counting pos once. With spanCount 3 and 5 single-span items: pos 3 gives 1 + 2 - 1 = 2, so
     * it is in the last row; pos 2 gives 3 + 3 - 1 = 5, so it is not.
     */
    private boolean isLastRow(int pos, int itemCount, GridLayoutManager.SpanSizeLookup spanSizeLookup, int spanCount) {
        boolean lastRow = true;

        int rowSpans = 0;
        for (int i = itemCount - 1; i >= pos; i--) {
            rowSpans += spanSizeLookup.getSpanSize(i);
            if (rowSpans > spanCount) {
                return false;
            }
        }

        int spanSize = 0;
        for (int i = 0; i <= pos; i++) {
            spanSize += spanSizeLookup.getSpanSize(i);
            if (spanSize > spanCount) {
                spanSize -= spanCount;
            }
        }

        if ((spanSize + rowSpans - spanSizeLookup.getSpanSize(pos)) > spanCount) {
            lastRow = false;
        }

        return lastRow;
    }

    /**
     * {@link GridLayoutManager}
     *
     * @param outRect   out rect
     * @param pos       position
     * @param itemCount item count
     */
    private void applyGridOffsets(Spacing spacing, GridLayoutManager layoutManager,
                                  Rect outRect, int pos, int itemCount) {
        final int orientation = layoutManager.getOrientation();
        final int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        int refPos = spanSizeLookup.getSpanIndex(pos, spanCount);
        int spanSize = spanSizeLookup.getSpanSize(pos);
        // Scales to cells of this item's size: with spanCount 4 and spanSize 2, calSpanCount is 2
        // and span index 2 becomes column 1. A full-width item gets a single column.
        int calSpanCount = spanCount / spanSize;
        refPos = refPos / spanSize;

        final boolean isFirstRow = isFirstRow(pos, spanSizeLookup, spanCount);
        final boolean isLastRow = isLastRow(pos, itemCount, spanSizeLookup, spanCount);

        float left;
        float top;
        float right;
        float bottom;

        if (orientation == RecyclerView.VERTICAL) {
            // Each of n cells gets width = (gap*(n-1) + edge*2)/n; with n 3, gap 12 and edge 18,
            // that is 60/3 = 20.
            int totalSpace = spacing.left * (calSpanCount - 1) + spacing.right * 2;
            float width = totalSpace / (float) calSpanCount;
            // Rows share the row gap in halves with integer division, so 5 gives 2 on each side.
            top = spacing.top / 2;
            bottom = spacing.top / 2;

            if (isFirstRow) {
                top = spacing.bottom;
            }
            if (isLastRow) {
                bottom = spacing.bottom;
            }

            if (calSpanCount == 1) {
                left = spacing.right;
                right = spacing.right;
            } else {
                // Left grows from the edge by an even step per column and right takes the rest of
                // the share. In the example, columns 0, 1 and 2 get 18/2, 10/10 and 2/18, so
                // neighbouring sides sum to 12 and the outer sides stay 18.
                left = spacing.right + (refPos * (width - spacing.right - spacing.right)) / (calSpanCount - 1);
                right = width - left;
            }

        } else {
            // The same scheme turned: the row gap and outer top/bottom margin are spread across
            // the vertical axis, while the column gap and outer left/right margin apply along the
            // horizontal axis.
            int totalSpace = spacing.top * (calSpanCount - 1) + spacing.bottom * 2;
            float width = totalSpace / (float) calSpanCount;
            left = spacing.left / 2;
            right = spacing.left / 2;

            if (isFirstRow) {
                left = spacing.right;
            }
            if (isLastRow) {
                right = spacing.right;
            }

            if (calSpanCount == 1) {
                top = spacing.bottom;
                bottom = spacing.bottom;
            } else {
                top = spacing.bottom + (refPos * (width - spacing.bottom - spacing.bottom)) / (calSpanCount - 1);
                bottom = width - top;
            }
        }
        // The casts truncate: with n 3, gap 10 and edge 10 (share 13.33), column 0's right of 3.33
        // and column 1's left of 6.67 become 3 and 6.
        outRect.set((int) left, (int) top, (int) right, (int) bottom);
    }


    private void applyLinearOffsets(Spacing spacing, int orientation, Rect outRect, int pos, int itemCount) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (pos == 0) {
                // A single item takes this branch, so its right side gets half a column gap
                // instead of the outer margin.
                outRect.set(spacing.right, spacing.bottom, spacing.left / 2, spacing.bottom);
            } else if (pos == itemCount - 1) {
                outRect.set(spacing.left / 2, spacing.bottom, spacing.right, spacing.bottom);
            } else {
                outRect.set(spacing.left / 2, spacing.bottom, spacing.left / 2, spacing.bottom);
            }
        } else {
            if (pos == 0) {
                outRect.set(spacing.right, spacing.bottom, spacing.right, spacing.top / 2);
            } else if (pos == itemCount - 1) {
                outRect.set(spacing.right, spacing.top / 2, spacing.right, spacing.bottom);
            } else {
                outRect.set(spacing.right, spacing.top / 2, spacing.right, spacing.top / 2);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                  @NonNull View view,
                  @NonNull RecyclerView parent,
                  @NonNull RecyclerView.State state) {
        // This layout position drives exclusions and overrides; the adapter position read below
        // drives the layout math.
        int pos = parent.getLayoutManager().getPosition(view);
        if (excludedPositions != null && excludedPositions.contains(pos)) {
            outRect.setEmpty();
            return;
        }

        if (parent.getAdapter() instanceof HeaderFooterRecyclerAdapter) {
            int p = parent.getChildAdapterPosition(view);
            HeaderFooterRecyclerAdapter headerFooterRecyclerAdapter = (HeaderFooterRecyclerAdapter) parent.getAdapter();
            if (headerFooterRecyclerAdapter.isHeaderPosition(p) || headerFooterRecyclerAdapter.isFooterPosition(p)) {
                outRect.setEmpty();
                return;
            }
        }

        @Nullable Spacing spacing = this.spacing;
        if (spacingByPosition != null && spacingByPosition.indexOfKey(pos) >= 0) {
            spacing = spacingByPosition.get(pos);
        }
        if (spacing == null) {
            outRect.setEmpty();
            return;
        }

        RecyclerView.LayoutManager rvLayoutManager = parent.getLayoutManager();

        int cardIndex = parent.getChildAdapterPosition(view);
        if (cardIndex == RecyclerView.NO_POSITION) {
            return;
        }
        // Includes headers and footers, so the last-row and last-item checks measure against the
        // whole adapter.
        int itemCount = parent.getAdapter().getItemCount();

        if (rvLayoutManager != null) {
            // GridLayoutManager extends LinearLayoutManager, so it must be tested first.
            if (rvLayoutManager instanceof GridLayoutManager) {
                applyGridOffsets(spacing, (GridLayoutManager) rvLayoutManager, outRect, cardIndex, itemCount);
            } else if (rvLayoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) rvLayoutManager).getOrientation();
                applyLinearOffsets(spacing, orientation, outRect, cardIndex, itemCount);
            }
        }
    }

    /**
     * Set default spacing.
     *
     * @param innerSpacing spacing between items, in both directions
     * @param edgeSpacing  spacing at the outer edges, in both directions
     */
    public GridSpacingItemDecoration setSpacing(int innerSpacing,
                                                int edgeSpacing) {
        this.spacing = new Spacing(innerSpacing, innerSpacing, edgeSpacing, edgeSpacing);
        return this;
    }

    /**
     * Set default spacing with separate horizontal and vertical edges.
     *
     * @param innerSpacing     spacing between items, in both directions
     * @param horizontalEdge   spacing at the left and right edges
     * @param verticalEdge     spacing at the top and bottom edges
     */
    public GridSpacingItemDecoration setSpacingWithBottom(int innerSpacing,
                                                          int horizontalEdge,
                                                          int verticalEdge) {
        this.spacing = new Spacing(innerSpacing, innerSpacing, horizontalEdge, verticalEdge);
        return this;
    }

    /**
     * Arguments go straight into Spacing's fields, which are gaps and margins, not per-side
     * insets: left is the column gap, top the row gap, right the outer left/right margin and
     * bottom the outer top/bottom margin.
     */
    public GridSpacingItemDecoration setSpacingInsets(int left,
                                                      int top,
                                                      int right,
                                                      int bottom) {
        this.spacing = new Spacing(left, top, right, bottom);
        return this;
    }

    public class Spacing {
        // gap between columns
        private final int left;
        // gap between rows
        private final int top;
        // outer left/right margin
        private final int right;
        // outer top/bottom margin
        private final int bottom;

        public Spacing(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
