package app.activityresult;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int enhanceWebView = R.layout.enhance_web_view;
    public static final int gamePayLoading = R.layout.game_pay_loading;
    public static final int loginForm = R.layout.login_form;
    public static final int phoneForm = R.layout.phone_form;
    public static final int webViewActivity = R.layout.web_view_activity;
}
