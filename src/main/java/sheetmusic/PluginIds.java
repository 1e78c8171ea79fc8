package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PluginIds {
    public static final int retry_button = R.id.retry_button;
}
