package app.resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringArrayIds {
    public static final int halfScreenOptions = R.string.halfScreenOptions;
    public static final int joystickDisplayOptions = R.string.joystickDisplayOptions;
    public static final int sendOrderOptions = R.string.sendOrderOptions;
}
