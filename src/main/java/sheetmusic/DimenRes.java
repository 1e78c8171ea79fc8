package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DimenRes {
    public static final int GUIDELINE_MIN_MARGIN = R.dimen.GUIDELINE_MIN_MARGIN;
    public static final int ballMinTopMargin = R.dimen.ballMinTopMargin;
    public static final int ballSideOffset = R.dimen.ballSideOffset;
    public static final int ballSize = R.dimen.ballSize;
    public static final int d = R.dimen.d;
    public static final int e = R.dimen.e;
    public static final int ringRadius = R.dimen.ringRadius;
    public static final int ringStrokeWidth = R.dimen.ringStrokeWidth;
}
