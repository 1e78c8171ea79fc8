package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int dpiItem = R.layout.dpi_item;
    public static final int icon_toast_layout = R.layout.icon_toast_layout;
    public static final int toast_layout = R.layout.toast_layout;
}
