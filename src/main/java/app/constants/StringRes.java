package app.constants;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringRes {
    public static final int sheet_music_score_value = R.string.sheet_music_score_value;
}
