package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Colors {
    public static final int dialogBackground = R.color.dialogBackground;
    public static final int text_dark = R.color.text_dark;
    public static final int text_placeholder = R.color.text_placeholder;
}
