package guide;

import com.netease.android.cloudpc.R;

/** The guide plugin's drawable resources, as constants that point at the generated R fields. */
public final class drawable {
    public static final int dialog_background = R.drawable.dialog_background;
    public static final int live_tab_note_icon = R.drawable.live_tab_note_icon;
}
