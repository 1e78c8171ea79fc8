package app.res.avatar;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AvatarLayoutIds {
    public static final int userCard = R.layout.user_card;
}
