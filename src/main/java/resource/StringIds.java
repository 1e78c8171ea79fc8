package resource;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int error_canceled = R.string.error_canceled;
    public static final int error_md5 = R.string.error_md5;
    public static final int error_no_network = R.string.error_no_network;
    public static final int error_server = R.string.error_server;
    public static final int error_size = R.string.error_size;
    public static final int error_storage_io = R.string.error_storage_io;
    public static final int upgrade_default_tips = R.string.upgrade_default_tips;
}
