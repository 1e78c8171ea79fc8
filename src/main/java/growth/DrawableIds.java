package growth;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableIds {
    public static final int c = R.drawable.c;
    public static final int d = R.drawable.d;
    public static final int e = R.drawable.e;
    public static final int f = R.drawable.f;
    public static final int g = R.drawable.g;
    public static final int h = R.drawable.h;
    public static final int i = R.drawable.i;
    public static final int j = R.drawable.j;
    public static final int k = R.drawable.k;
    public static final int l = R.drawable.l;
    public static final int m = R.drawable.m;
    public static final int n = R.drawable.n;
    public static final int o = R.drawable.o;
}
