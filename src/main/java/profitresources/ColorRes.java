package profitresources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    public static final int task_button_text_primary = R.color.task_button_text_primary;
    public static final int task_button_text_secondary = R.color.task_button_text_secondary;
}
