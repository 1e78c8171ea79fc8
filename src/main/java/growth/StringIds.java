/*
 * Copies seventeen string ids, c through s in order, each from the R.string field of the same
 * name. The class holds ids only, so text and meaning live in the resources, and a missing
 * resource stops compilation.
 */
package growth;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int c = R.string.c;
    public static final int d = R.string.d;
    public static final int e = R.string.e;
    public static final int f = R.string.f;
    public static final int g = R.string.g;
    public static final int h = R.string.h;
    public static final int i = R.string.i;
    public static final int j = R.string.j;
    public static final int k = R.string.k;
    public static final int l = R.string.l;
    public static final int m = R.string.m;
    public static final int n = R.string.n;
    public static final int o = R.string.o;
    public static final int p = R.string.p;
    public static final int q = R.string.q;
    public static final int r = R.string.r;
    public static final int s = R.string.s;
}
