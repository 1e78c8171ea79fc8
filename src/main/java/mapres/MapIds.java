package mapres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MapIds {
    public static final int tipView = R.id.tipView;
    public static final int zoomView = R.id.zoomView;
}
