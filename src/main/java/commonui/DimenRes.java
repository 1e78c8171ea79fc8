package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DimenRes {
    public static final int alphabetIndexMarginRight = R.dimen.alphabetIndexMarginRight;
}
