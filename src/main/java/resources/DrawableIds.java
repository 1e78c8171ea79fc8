package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableIds {
    public static final int menuBackground = R.drawable.menu_background;
}
