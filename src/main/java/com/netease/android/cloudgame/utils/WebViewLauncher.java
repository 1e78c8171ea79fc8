package com.netease.android.cloudgame.utils;

import android.content.Context;

import java.util.Arrays;

import com.netease.android.cloudgame.network.ApiUrls;
import router.Router;

public final class WebViewLauncher {
    public static final WebViewLauncher INSTANCE = new WebViewLauncher();

    private WebViewLauncher() {
    }

    /**
     * The format arguments and path go through ApiUrls.buildUrl. The result is then opened like
     * openWebView. A null formatArgs throws before anything opens.
     */
    public static void openFormattedUrl(Context context, String path, Object... formatArgs) {
        openWebView(context, ApiUrls.buildUrl(path, Arrays.copyOf(formatArgs, formatArgs.length)));
    }

    /**
     * url is passed unchanged as the "Url" string extra of the full-screen web view route.
     */
    public static void openWebView(Context context, String url) {
        Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", url).navigation(context);
    }
}
