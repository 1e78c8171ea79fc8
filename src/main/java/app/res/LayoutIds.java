/*
 * Collects layout resource ids as int constants: one fixed number set in a static block and three
 * aliases of R.layout entries.
 */
package app.res;

import com.netease.android.cloudpc.R;

public final class LayoutIds {
    public static final int LAYOUT_RES_ID;

    static {
        LAYOUT_RES_ID = 2131558828;
    }
    public static final int imageText = R.layout.image_text;
    public static final int roundCornerLayout = R.layout.round_corner_layout;
    public static final int singleText = R.layout.res_single_text;
}
