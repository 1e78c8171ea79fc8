package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorIds {
    public static final int disabledText = R.id.disabledText;
    public static final int enabledText = R.id.enabledText;
}
