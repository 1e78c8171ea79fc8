package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StyleIds {
    public static final int mineNoticeDialogBtnMainStyle = R.style.mineNoticeDialogBtnMainStyle;
    public static final int mineNoticeDialogBtnStyle = R.style.mineNoticeDialogBtnStyle;
}
