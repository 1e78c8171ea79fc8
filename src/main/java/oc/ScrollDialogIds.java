package oc;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ScrollDialogIds {
    public static final int actionButton = R.id.actionButton;
    public static final int button = R.id.button;
    public static final int descOrFooter = R.id.descOrFooter;
    public static final int icon = R.id.icon;
    public static final int message = R.id.message;
    public static final int otherIcon = R.id.otherIcon;
    public static final int progress = R.id.progress;
    public static final int scroll = R.id.scroll;
    public static final int switchButton = R.id.switchButton;
    public static final int title = R.id.title;
    public static final int titleOrTip = R.id.titleOrTip;
}
