package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ArrayIds {
    public static final int ARRAY_WEEK_DAY_NAMES = R.array.ARRAY_WEEK_DAY_NAMES;
}
