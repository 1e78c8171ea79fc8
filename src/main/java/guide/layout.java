package guide;

import com.netease.android.cloudpc.R;

/** The guide plugin's layout resources, as constants that point at the generated R fields. */
public final class layout {
    public static final int popup_guide_dialog = R.layout.popup_guide_dialog;
    public static final int user_guide_dialog = R.layout.user_guide_dialog;
    public static final int user_guide_item = R.layout.user_guide_item;
}
