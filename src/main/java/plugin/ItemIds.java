package plugin;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ItemIds {
    public static final int actionButton = R.id.actionButton;
    public static final int barrier = R.id.barrier;
    public static final int container = R.id.container;
    public static final int cover = R.id.cover;
    public static final int statusText = R.id.statusText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int titleText = R.id.titleText;
}
