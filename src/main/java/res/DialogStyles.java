package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DialogStyles {
    public static final int remarkDialog = R.style.remarkDialog;
    public static final int selectDialog = R.style.selectDialog;
}
