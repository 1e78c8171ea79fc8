package guide;

import com.netease.android.cloudpc.R;

/** The guide plugin's color resources, as constants that point at the generated R fields. */
public final class color {
    public static final int live_tab_title = R.color.live_tab_title;
    public static final int live_tab_desc = R.color.live_tab_desc;
    public static final int live_tab_note = R.color.live_tab_note;
}
