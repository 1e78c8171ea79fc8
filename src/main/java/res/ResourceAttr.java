package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ResourceAttr {
    public static final int defaultStyleAttr = R.attr.defaultStyleAttr;
}
