/*
 * Exposes twenty-two layout resource ids as int constants read from R.layout, letting other code
 * name layouts through this class. A missing or renamed layout fails compilation here rather than
 * at each caller.
 */
package app.wardrobe2;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutRes {
    public static final int actionButtons = R.layout.action_buttons;
    public static final int contentPanel = R.layout.content_panel;
    public static final int decorationItem = R.layout.decoration_item;
    public static final int detailPanel = R.layout.detail_panel;
    /**
     * The four guide step layouts are separate resources, numbered 1 to 4 in both the constant and
     * the resource name.
     */
    public static final int guideStep1 = R.layout.guide_step1;
    public static final int guideStep2 = R.layout.guide_step2;
    public static final int guideStep3 = R.layout.guide_step3;
    public static final int guideStep4 = R.layout.guide_step4;
    public static final int header = R.layout.header;
    public static final int iconPair = R.layout.icon_pair;
    /**
     * imageItem, recyclerPage, refreshList, tabItem and tabPager point at resources that carry a
     * wardrobe2_ prefix the constant names drop, so search by the resource name when tracing them.
     */
    public static final int imageItem = R.layout.wardrobe2_image_item;
    public static final int itemCard = R.layout.item_card;
    public static final int mainTab = R.layout.main_tab;
    public static final int playerControl = R.layout.player_control;
    public static final int recyclerPage = R.layout.wardrobe2_recycler_page;
    public static final int refreshList = R.layout.wardrobe2_refresh_list;
    public static final int tabItem = R.layout.wardrobe2_tab_item;
    public static final int tabPager = R.layout.wardrobe2_tab_pager;
    public static final int tabSwitchButton = R.layout.tab_switch_button;
    public static final int wardrobeTabItem = R.layout.wardrobe_tab_item;
    /**
     * The last two constants keep snake_case names identical to their resources.
     */
    public static final int wardrobe_create_tab_item = R.layout.wardrobe_create_tab_item;
    public static final int wardrobe_introduction_popup = R.layout.wardrobe_introduction_popup;
}
