package resource;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int expand_tag_item = R.layout.expand_tag_item;
}
