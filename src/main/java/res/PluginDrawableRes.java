package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PluginDrawableRes {
    public static final int CHECKED_ICON = R.drawable.checked_icon;
}
