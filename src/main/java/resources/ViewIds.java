package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int actionBarCenter = R.id.actionBarCenter;
    public static final int actionBarLeft = R.id.actionBarLeft;
    public static final int actionBarRight = R.id.actionBarRight;
    public static final int icon_toast_image = R.id.icon_toast_image;
    public static final int icon_toast_text = R.id.icon_toast_text;
    public static final int tagNestedScrollDisabled = R.id.tagNestedScrollDisabled;
    public static final int tagPagePosition = R.id.tagPagePosition;
    public static final int toast_text = R.id.toast_text;
}
