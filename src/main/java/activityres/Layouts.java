package activityres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Layouts {
    public static final int reserveDialog = R.layout.reserve_dialog;
}
