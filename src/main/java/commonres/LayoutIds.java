package commonres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int itemRow = R.layout.item_row;
    public static final int switchRow = R.layout.switch_row;
}
