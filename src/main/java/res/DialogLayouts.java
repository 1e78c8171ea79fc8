package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DialogLayouts {
    public static final int cloudPcRemark = R.layout.cloud_pc_remark;
}
