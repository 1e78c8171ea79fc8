package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class IconRes {
    public static final int ic_toast_error = R.drawable.ic_toast_error;
    public static final int ic_toast_normal = R.drawable.ic_toast_normal;
}
