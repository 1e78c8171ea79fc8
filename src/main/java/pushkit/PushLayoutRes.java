package pushkit;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PushLayoutRes {
    public static final int notifyPermission = R.layout.notify_permission;
}
