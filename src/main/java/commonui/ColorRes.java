package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    public static final int alphabetIndexText = R.color.alphabetIndexText;
}
