package app.constants;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    public static final int sheet_music_divider_gold = R.drawable.sheet_music_divider_gold;
    public static final int sheet_music_divider_mint = R.drawable.sheet_music_divider_mint;
    public static final int sheet_music_icon_gold = R.drawable.sheet_music_icon_gold;
    public static final int sheet_music_icon_mint = R.drawable.sheet_music_icon_mint;
}
