package ids;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StyleIds {
    public static final int button = R.style.button;
}
