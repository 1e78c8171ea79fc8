/*
 * Holds view ids as static constants that take their values from the R.id fields, so other code
 * can refer to the ids through this class. The class holds no logic. Each value equals its R field
 * at run time.
 */
package app.constants;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    /**
     * Each field keeps its R.id name, so renaming a layout id means changing both the field and
     * its initializer.
     */
    public static final int contentGroup = R.id.contentGroup;
    public static final int infoIcon = R.id.infoIcon;
    public static final int infoSubtitle = R.id.infoSubtitle;
    public static final int leftIcon = R.id.leftIcon;
    public static final int productAction = R.id.productAction;
    public static final int productBadge = R.id.productBadge;
    public static final int productBottomGap = R.id.productBottomGap;
    public static final int productCover = R.id.productCover;
    public static final int productIcon = R.id.productIcon;
    public static final int productInfo = R.id.productInfo;
    public static final int productPrice = R.id.productPrice;
    public static final int productSubtitle = R.id.productSubtitle;
    public static final int productTitle = R.id.productTitle;
    public static final int rightIcon = R.id.rightIcon;
    public static final int titleIcon = R.id.titleIcon;
    public static final int titleText = R.id.titleText;
    public static final int valueText = R.id.valueText;
}
