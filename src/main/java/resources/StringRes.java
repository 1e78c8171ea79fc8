package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringRes {
    public static final int menu_resource_toast_action = R.string.menu_resource_toast_action;
    public static final int menu_user_id_format = R.string.menu_user_id_format;
    public static final int web_load_error = R.string.web_load_error;
}
