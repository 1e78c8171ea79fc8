package activityres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Drawables {
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int reserveButtonBackground = R.drawable.reserve_button_background;
    public static final int reserveButtonIcon = R.drawable.reserve_button_icon;
}
