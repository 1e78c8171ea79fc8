package app.activityresult;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DialogStrings {
    public static final int MESSAGE_OTHER = R.string.MESSAGE_OTHER;
    public static final int MESSAGE_TYPE1 = R.string.MESSAGE_TYPE1;
    public static final int POSITIVE_BUTTON = R.string.POSITIVE_BUTTON;
    public static final int TITLE_OTHER = R.string.TITLE_OTHER;
    public static final int TITLE_TYPE1 = R.string.TITLE_TYPE1;
    public static final int loadError = R.string.loadError;
    public static final int reportSuccess = R.string.reportSuccess;
    public static final int reportTitle = R.string.reportTitle;
}
