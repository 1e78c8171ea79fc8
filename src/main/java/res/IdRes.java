/*
 * Lists view ids used for view lookups. R ids are plain ints, so nothing stops one of these from
 * being passed where a layout or string id is expected; callers must use them only to find views.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class IdRes {
    public static final int actionButton = R.id.actionButton;
    public static final int avatar = R.id.avatar;
    public static final int buttonBar = R.id.buttonBar;
    public static final int compatText = R.id.compatText;
    public static final int container = R.id.container;
    public static final int contentText = R.id.contentText;
    public static final int countText = R.id.countText;
    public static final int coverImage = R.id.coverImage;
    public static final int detailText = R.id.detailText;
    public static final int extraImage = R.id.extraImage;
    public static final int extraText = R.id.extraText;
    public static final int extraView = R.id.extraView;
    public static final int fragmentContainer = R.id.fragmentContainer;
    /**
     * frameLayout holds the same value as fragmentContainer, so a view lookup with either constant
     * returns the same view.
     */
    public static final int frameLayout = R.id.fragmentContainer;
    public static final int icon = R.id.icon;
    public static final int nameText = R.id.nameText;
    public static final int priceText = R.id.priceText;
    public static final int recyclerView = R.id.recyclerView;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int secondaryButton = R.id.secondaryButton;
    public static final int statusText = R.id.statusText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int timeText = R.id.timeText;
    public static final int titleText = R.id.titleText;
}
