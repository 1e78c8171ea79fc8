/*
 * Gathers the attribute tables of several custom views into one holder. Each int[] constant is the
 * attribute array a view passes when it reads its XML attributes, and each int constant is the
 * position of one attribute inside exactly one of those arrays. A view reads an attribute by
 * getting the styled attributes for an array and then asking for a position from that same array.
 * So every index below must be paired with the array named in its R field, not with the constant
 * that happens to sit next to it.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AvatarViewAttrs {
    /**
     * The array is the same object as the R field, not a copy, so writing into it changes what
     * every user of the generated table sees.
     */
    public static final int[] COMPAT_TEXT_VIEW = R.styleable.CompatTextView;
    /**
     * The CompatTextView indices come in width and height pairs for the bottom, left, right and
     * top drawables, and they are valid only on attributes obtained with COMPAT_TEXT_VIEW.
     */
    public static final int COMPAT_TEXT_VIEW_BOTTOM_HEIGHT = R.styleable.CompatTextView_bottomDrawableHeight;
    public static final int COMPAT_TEXT_VIEW_BOTTOM_WIDTH = R.styleable.CompatTextView_bottomDrawableWidth;
    public static final int COMPAT_TEXT_VIEW_LEFT_HEIGHT = R.styleable.CompatTextView_leftDrawableHeight;
    public static final int COMPAT_TEXT_VIEW_LEFT_WIDTH = R.styleable.CompatTextView_leftDrawableWidth;
    public static final int COMPAT_TEXT_VIEW_RIGHT_HEIGHT = R.styleable.CompatTextView_rightDrawableHeight;
    public static final int COMPAT_TEXT_VIEW_RIGHT_WIDTH = R.styleable.CompatTextView_rightDrawableWidth;
    public static final int COMPAT_TEXT_VIEW_TOP_HEIGHT = R.styleable.CompatTextView_topDrawableHeight;
    public static final int COMPAT_TEXT_VIEW_TOP_WIDTH = R.styleable.CompatTextView_topDrawableWidth;
    public static final int[] ROUND_CORNER_IMAGE_VIEW = R.styleable.RoundCornerImageView;
    public static final int ROUND_CORNER_IMAGE_VIEW_CORNER_RADIUS = R.styleable.RoundCornerImageView_cornerRadius;
    public static final int ROUND_CORNER_IMAGE_VIEW_CORNER_RATIO = R.styleable.RoundCornerImageView_cornerRatio;
    public static final int[] ROUND_CORNER_LINEAR_LAYOUT = R.styleable.RoundCornerLinearLayout;
    public static final int ROUND_CORNER_LINEAR_LAYOUT_CORNER_RADIUS = R.styleable.RoundCornerLinearLayout_cornerRadius;
    public static final int ROUND_CORNER_LINEAR_LAYOUT_CORNER_RATIO = R.styleable.RoundCornerLinearLayout_cornerRatio;
    /**
     * The RefreshLoadLayout indices, autoLoadMore and targetViewId, are declared further down
     * under their attribute names, not next to this array.
     */
    public static final int[] RefreshLoadLayout = R.styleable.RefreshLoadLayout;
    public static final int[] RoundCornerButtonAttrs = R.styleable.RoundCornerButtonAttrs;
    public static final int RoundCornerButtonAttrs_cornerRadius = R.styleable.RoundCornerButtonAttrs_cornerRadius;
    public static final int RoundCornerButtonAttrs_cornerRatio = R.styleable.RoundCornerButtonAttrs_cornerRatio;
    public static final int[] RoundCornerLayoutAttrs = R.styleable.RoundCornerLayoutAttrs;
    public static final int RoundCornerLayoutAttrs_cornerRadius = R.styleable.RoundCornerLayoutAttrs_cornerRadius;
    public static final int RoundCornerLayoutAttrs_cornerRatio = R.styleable.RoundCornerLayoutAttrs_cornerRatio;
    public static final int[] STATE_LAYOUT = R.styleable.StateLayout;
    public static final int STATE_LAYOUT_EMPTY_LAYOUT = R.styleable.StateLayout_emptyLayout;
    public static final int STATE_LAYOUT_ERROR_LAYOUT = R.styleable.StateLayout_errorLayout;
    public static final int STATE_LAYOUT_LOADING_LAYOUT = R.styleable.StateLayout_loadingLayout;
    public static final int autoLoadMore = R.styleable.RefreshLoadLayout_autoLoadMore;
    public static final int avatarWidth = R.styleable.AvatarView_avatarWidth;
    public static final int bottomLeftRadius = R.styleable.FlexibleRoundCornerConstraintLayout_bottomLeftRadius;
    public static final int bottomRightRadius = R.styleable.FlexibleRoundCornerConstraintLayout_bottomRightRadius;
    /**
     * cornerRadius and cornerRadiusRatio index into roundCornerAttrs; used with
     * ROUND_CORNER_IMAGE_VIEW or one of the other corner arrays, they would read whatever
     * attribute sits at that position there.
     */
    public static final int cornerRadius = R.styleable.FlexibleRoundCornerConstraintLayout_cornerRadius;
    public static final int cornerRadiusRatio = R.styleable.FlexibleRoundCornerConstraintLayout_cornerRadiusRatio;
    public static final int[] roundCornerAttrs = R.styleable.FlexibleRoundCornerConstraintLayout;
    /**
     * This is the AvatarView attribute array, and avatarWidth is the position to read from it.
     */
    public static final int[] styleable = R.styleable.AvatarView;
    public static final int targetViewId = R.styleable.RefreshLoadLayout_targetViewId;
    public static final int topLeftRadius = R.styleable.FlexibleRoundCornerConstraintLayout_topLeftRadius;
    public static final int topRightRadius = R.styleable.FlexibleRoundCornerConstraintLayout_topRightRadius;
}
