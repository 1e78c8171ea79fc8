package app.resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ResourceIds {
    public static final int channelNotSupported = R.string.channelNotSupported;
    public static final int gameInfoError = R.string.gameInfoError;
    public static final int platformNotSupported = R.string.platformNotSupported;
}
