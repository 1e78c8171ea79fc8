/*
 * Groups layout resource ids: three written as integer literals and three read from R.layout.
 */
package app.constants;

import com.netease.android.cloudpc.R;

public final class ItemLayoutIds {
    public static final int layoutItem1 = 2131559231;

    public static final int layoutItem2 = 2131559238;

    public static final int layoutItem3 = 2131559244;
    public static final int firstLayoutRes = R.layout.first_layout_res;
    public static final int secondLayoutRes = R.layout.second_layout_res;
    public static final int thirdLayoutRes = R.layout.third_layout_res;
}
