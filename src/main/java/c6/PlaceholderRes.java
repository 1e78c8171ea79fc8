package c6;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PlaceholderRes {
    public static final int image_placeholder = R.drawable.image_placeholder;
}
