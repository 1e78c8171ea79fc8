package oa;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class WebViewLayout {
    public static final int webView = R.layout.oa_web_view;
}
