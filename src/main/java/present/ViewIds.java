/*
 * Gives this package's code plain int names for thirteen view ids, each equal to the R.id field of
 * the same name.
 */
package present;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    /**
     * R ids are app-wide, so actionButton and titleText here hold the same values as the
     * like-named constants in the overlay and plugin id classes.
     */
    public static final int actionButton = R.id.actionButton;
    public static final int contentPanel = R.id.contentPanel;
    public static final int detailText = R.id.detailText;
    public static final int headerImage = R.id.headerImage;
    public static final int headerLayout = R.id.headerLayout;
    public static final int itemImage = R.id.itemImage;
    public static final int layoutImage = R.id.layoutImage;
    public static final int list = R.id.list;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int subtitleText = R.id.subtitleText;
    public static final int tabLayout = R.id.tabLayout;
    public static final int titleText = R.id.titleText;
    public static final int viewPager = R.id.viewPager;
}
