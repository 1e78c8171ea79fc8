package oa;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class WebViewIds {
    public static final int progressBar = R.id.progressBar;
    public static final int webView = R.id.webView;
}
