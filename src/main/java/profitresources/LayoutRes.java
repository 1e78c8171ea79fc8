package profitresources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutRes {
    public static final int view_star_task = R.layout.view_star_task;
}
