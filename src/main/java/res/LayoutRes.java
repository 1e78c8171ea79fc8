package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutRes {
    public static final int actionBarStyle = R.layout.action_bar_style;
    public static final int detail = R.layout.res_layoutres_detail;
    public static final int imageScroll = R.layout.image_scroll;
    public static final int loader = R.layout.loader;
    public static final int recycler = R.layout.res_layoutres_recycler;
    public static final int refreshRecycler = R.layout.res_refresh_recycler;
    public static final int scrollForm = R.layout.scroll_form;
    public static final int user_detail_item = R.layout.user_detail_item;
}
