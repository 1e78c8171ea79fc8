package mapview;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MapDrawables {
    public static final int dragEndBackground = R.drawable.drag_end_background;
    public static final int dragStartBackground = R.drawable.drag_start_background;
    public static final int dragStartZoomBackground = R.drawable.drag_start_zoom_background;
    public static final int menuClosedBackground = R.drawable.menu_closed_background;
    public static final int menuOpenBackground = R.drawable.menu_open_background;
    public static final int zoomStartBackground = R.drawable.zoom_start_background;
}
