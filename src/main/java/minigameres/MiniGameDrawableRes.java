package minigameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MiniGameDrawableRes {
    public static final int popupBackground = R.drawable.popup_background;
}
