package ids;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int RETRY_BUTTON = R.id.RETRY_BUTTON;
}
