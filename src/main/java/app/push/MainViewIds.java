package app.push;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MainViewIds {
    public static final int badge = R.id.badge;
    public static final int button = R.id.button;
    public static final int icon = R.id.icon;
    public static final int subtitle = R.id.subtitle;
    public static final int title = R.id.title;
}
