package app.ids.panel;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int recyclerPanel = R.layout.recycler_panel;
}
