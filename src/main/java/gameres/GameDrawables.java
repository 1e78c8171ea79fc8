package gameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameDrawables {
    public static final int selectIcon = R.drawable.select_icon;
}
