package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class IconRes {
    public static final int alphabetIndexSelectedBg = R.drawable.alphabet_index_selected_bg;
}
