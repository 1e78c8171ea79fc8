package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DialogStyles {
    public static final int bottomDialogTheme = R.style.bottomDialogTheme;
    public static final int dialogWindowAnimation = R.style.dialogWindowAnimation;
    public static final int paramsWindowAnimation = R.style.paramsWindowAnimation;
}
