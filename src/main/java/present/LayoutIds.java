package present;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int imageItem = R.layout.present_image_item;
    public static final int imageLayout = R.layout.image_layout;
    public static final int recyclerLayout = R.layout.recycler_layout;
    public static final int tabPagerLayout = R.layout.present_tab_pager_layout;
}
