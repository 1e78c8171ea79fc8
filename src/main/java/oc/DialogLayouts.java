package oc;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DialogLayouts {
    public static final int scrollDialog = R.layout.scroll_dialog;
    public static final int switchDialog = R.layout.switch_dialog;
}
