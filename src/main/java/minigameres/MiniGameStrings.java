package minigameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MiniGameStrings {
    public static final int functionCloseHint = R.string.functionCloseHint;
    public static final int kickDialogButton = R.string.kickDialogButton;
    public static final int renewText = R.string.renewText;
    public static final int unsupportDeviceTip = R.string.unsupportDeviceTip;
    public static final int unsupportDialogButton = R.string.unsupportDialogButton;
}
