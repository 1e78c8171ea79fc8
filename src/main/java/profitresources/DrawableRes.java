package profitresources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    public static final int bg_star_task = R.drawable.bg_star_task;
    public static final int bg_task_button_primary = R.drawable.bg_task_button_primary;
    public static final int bg_task_button_secondary = R.drawable.bg_task_button_secondary;
    public static final int icon_collapse = R.drawable.icon_collapse;
    public static final int icon_expand = R.drawable.icon_expand;
}
