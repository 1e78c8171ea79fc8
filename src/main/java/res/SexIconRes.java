package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class SexIconRes {
    public static final int icon_female = R.drawable.icon_female;
    public static final int icon_male = R.drawable.icon_male;
}
