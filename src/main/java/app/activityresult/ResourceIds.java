package app.activityresult;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ResourceIds {
    public static final int primaryIconRes = R.drawable.primaryIconRes;
    public static final int secondaryIconRes = R.drawable.secondaryIconRes;
}
