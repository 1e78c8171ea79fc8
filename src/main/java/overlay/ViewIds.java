package overlay;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int actionButton = R.id.actionButton;
    public static final int closeIcon = R.id.closeIcon;
    public static final int contentGroup = R.id.contentGroup;
    public static final int contentLayout = R.id.contentLayout;
    public static final int iconView = R.id.iconView;
    public static final int leftSpace = R.id.leftSpace;
    public static final int progressBar = R.id.progressBar;
    public static final int titleText = R.id.titleText;
}
