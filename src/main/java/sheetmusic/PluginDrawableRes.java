package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PluginDrawableRes {
    public static final int background_container_secondary = R.drawable.background_container_secondary;
    public static final int default_music_sheet_cover = R.drawable.default_music_sheet_cover;
}
