package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorIds {
    public static final int textLink = R.color.textLink;
    public static final int webBackground = R.color.webBackground;
}
