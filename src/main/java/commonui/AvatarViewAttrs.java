package commonui;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AvatarViewAttrs {
    public static final int[] autoColumnGridLayout = R.styleable.AutoColumnGridLayout;
    public static final int[] autoColumnLinearLayout = R.styleable.AutoColumnLinearLayout;
    public static final int columnSpace = R.styleable.AutoColumnGridLayout_columnSpace;
    public static final int linearLayoutColumnSpace = R.styleable.AutoColumnLinearLayout_linearLayoutColumnSpace;
}
