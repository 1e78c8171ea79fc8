package mapview;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MapToolIds {
    public static final int closeButton = R.id.closeButton;
    public static final int dragArea = R.id.dragArea;
    public static final int mapContainer = R.id.mapContainer;
    public static final int mapWebView = R.id.mapWebView;
    public static final int menuMask = R.id.menuMask;
    public static final int menuWebView = R.id.menuWebView;
    public static final int zoomLayout = R.id.zoomLayout;
    public static final int zoomPreview = R.id.zoomPreview;
}
