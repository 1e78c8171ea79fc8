package minigameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MiniGameLayoutRes {
    public static final int startPopup = R.layout.start_popup;
}
