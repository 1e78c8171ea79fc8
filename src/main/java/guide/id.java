package guide;

import com.netease.android.cloudpc.R;

/** The guide plugin's id resources, as constants that point at the generated R fields. */
public final class id {
    public static final int close_btn = R.id.close_btn;
    public static final int view_pager_wrapper = R.id.view_pager_wrapper;
    public static final int view_pager = R.id.view_pager;
    public static final int guide_note = R.id.guide_note;
    public static final int guide_image = R.id.guide_image;
    public static final int guide_title = R.id.guide_title;
    public static final int guide_desc = R.id.guide_desc;
}
