package app.yidun;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class CaptchaStrings {
    public static final int loadingTextId = R.string.loadingTextId;
}
