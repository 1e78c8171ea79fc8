package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Drawables {
    public static final int profit_main_button_big = R.drawable.profit_main_button_big;
    public static final int profit_main_button_blue = R.drawable.profit_main_button_blue;
    public static final int profit_main_button_grey = R.drawable.profit_main_button_grey;
    public static final int profit_main_button_yellow = R.drawable.profit_main_button_yellow;
}
