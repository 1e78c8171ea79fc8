package app.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class CenterOffsetHelper extends LinearSmoothScroller {


    public CenterOffsetHelper(Context context) {
        super(context);
    }

    /**
     * Returns the shift that centres the view in the box. For example, box 0..1000 and view
     * 100..300 give 500 - 200 = 300. Halves use integer division.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd,
                  int boxStart, int boxEnd, int preferredBoundsFlag) {
        // preferredBoundsFlag is unused in this case, as it can also be SNAP_TO_END or SNAP_TO_START
        return boxStart+((boxEnd-boxStart)/2)
                    - (viewStart+((viewEnd-viewStart)/2));
    }
}
