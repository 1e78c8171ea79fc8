package growth;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorIds {
    public static final int b = R.color.b;
    public static final int c = R.color.c;
    public static final int d = R.color.d;
    public static final int e = R.color.e;
    public static final int f = R.color.f;
    public static final int g = R.color.g;
    public static final int h = R.color.h;
    public static final int i = R.color.i;
    public static final int j = R.color.j;
    public static final int k = R.color.k;
    public static final int l = R.color.l;
    public static final int m = R.color.m;
}
