package guide;

import com.netease.android.cloudpc.R;

/** The guide plugin's string resources, as constants that point at the generated R fields. */
public final class string {
    public static final int live_tab_note = R.string.live_tab_note;
    public static final int live_room_note = R.string.live_room_note;
    public static final int growth_note = R.string.growth_note;
}
