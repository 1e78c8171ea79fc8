/*
 * Gives the sheet music code names for drawable resource ids from the app's generated R class.
 * Callers pass these ints to any API that takes a drawable id. Each field copies exactly one
 * R.drawable id, and a few names share the same id.
 */
package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class CountDownImageRes {
    /**
     * Each colour has two separate drawables, a BG one and an ALT_BG one, and each has its own id.
     */
    public static final int BLUE_BEAT_ALT_BG = R.drawable.blue_beat_alt_bg;
    public static final int BLUE_BEAT_BG = R.drawable.blue_beat_bg;
    /**
     * E and the lower-case e further down both hold R.drawable.e, so either name loads the same
     * drawable.
     */
    public static final int E = R.drawable.e;
    /**
     * F and the lower-case f further down both hold R.drawable.f, so either name loads the same
     * drawable.
     */
    public static final int F = R.drawable.f;
    public static final int G = R.drawable.g;
    public static final int GREEN_BEAT_ALT_BG = R.drawable.green_beat_alt_bg;
    public static final int GREEN_BEAT_BG = R.drawable.green_beat_bg;
    public static final int J = R.drawable.j;
    public static final int K = R.drawable.k;
    public static final int L = R.drawable.l;
    public static final int T = R.drawable.t;
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
    public static final int beatBackground = R.drawable.beat_background;
    public static final int beatEdge = R.drawable.beat_edge;
    public static final int beatStyleBlue = R.drawable.beat_style_blue;
    public static final int beatStyleGreen = R.drawable.beat_style_green;
    public static final int bpm_select_bg = R.drawable.bpm_select_bg;
    public static final int c_test_avatar = R.drawable.c_test_avatar;
    /**
     * The three count_down ids point at three separate drawables. They need not be consecutive
     * numbers, so a caller that picks one from a count has to map it explicitly.
     */
    public static final int count_down_1 = R.drawable.count_down_1;
    public static final int count_down_2 = R.drawable.count_down_2;
    public static final int count_down_3 = R.drawable.count_down_3;
    /**
     * This is the same id as E above, not a separate resource.
     */
    public static final int e = R.drawable.e;
    /**
     * This is the same id as F above, not a separate resource.
     */
    public static final int f = R.drawable.f;
    public static final int guideBlue = R.drawable.guide_blue;
    public static final int guideInnerBlue = R.drawable.guide_inner_blue;
    public static final int guideInnerNormal = R.drawable.guide_inner_normal;
    public static final int guideNormal = R.drawable.guide_normal;
    public static final int guide_blue_bg = R.drawable.guide_blue_bg;
    public static final int guide_blue_dot = R.drawable.guide_blue_dot;
    public static final int guide_default_bg = R.drawable.guide_default_bg;
    public static final int guide_default_dot = R.drawable.guide_default_dot;
    public static final int iconFlipped = R.drawable.icon_flipped;
    public static final int iconNormal = R.drawable.icon_normal;
    public static final int keyBlue = R.drawable.key_blue;
    public static final int keyGreen = R.drawable.key_green;
    public static final int keyNormal = R.drawable.key_normal;
    public static final int list_divider = R.drawable.list_divider;
    public static final int scoreLevelFirst = R.drawable.score_level_first;
    public static final int scoreLevelSecond = R.drawable.score_level_second;
    public static final int scoreLevelThird = R.drawable.score_level_third;
    public static final int x = R.drawable.x;
    public static final int y = R.drawable.y;
}
