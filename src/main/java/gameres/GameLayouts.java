package gameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameLayouts {
    public static final int cloudPcSelectItem = R.layout.cloud_pc_select_item;
}
