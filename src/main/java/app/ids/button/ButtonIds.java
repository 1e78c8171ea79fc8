package app.ids.button;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ButtonIds {
    public static final int actionButtonId = R.id.actionButtonId;
    public static final int iconId = R.id.iconId;
    public static final int subtitleId = R.id.subtitleId;
    public static final int titleId = R.id.titleId;
}
