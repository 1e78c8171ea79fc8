package growth;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int l = R.id.l;
    public static final int n = R.id.n;
}
