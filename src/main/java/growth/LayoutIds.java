package growth;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int a = R.layout.a;
    public static final int b = R.layout.b;
    public static final int e = R.layout.e;
}
