package gameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameColors {
    public static final int actionText = R.color.actionText;
    public static final int disabledText = R.color.disabledText;
    public static final int placeholder = R.color.placeholder;
}
