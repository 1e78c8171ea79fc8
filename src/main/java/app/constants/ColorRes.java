package app.constants;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    public static final int black = R.color.black;
    public static final int score_default = R.color.score_default;
    public static final int score_mint = R.color.score_mint;
    public static final int score_primary = R.color.score_primary;
    public static final int white = R.color.white;
}
