package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int bottomDialogLayout = R.layout.bottom_dialog_layout;
    public static final int bottomSheetDialogLayout = R.layout.bottom_sheet_dialog_layout;
}
