package activityres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Strings {
    public static final int reserve = R.string.reserve;
    public static final int reserveSuccess = R.string.reserveSuccess;
    public static final int reserved = R.string.reserved;
}
