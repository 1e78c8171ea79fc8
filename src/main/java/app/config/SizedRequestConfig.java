/*
 * Builds one MediaInfo request setting from the screen size at class load; getRequestOptions
 * returns that same instance each time.
 */
package app.config;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.MediaInfo;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;

public final class SizedRequestConfig {
    private static final int thumbSize;
    static {
        int size = ExtFunctionsKt.minPointValue(ScreenUtils.getScreenSize(CGApp.INSTANCE.getApplication()));
        thumbSize = size;
    }

    /**
     * thumbSize is set by the static block above, which runs first; a value of 1080 gives a size
     * of 1080 by 540.
     */
    private static final MediaInfo requestOptions = MediaInfo.withDefaults(new MediaInfo()
            .setSize(thumbSize, thumbSize / 2), 0, 1, null);

    public static final MediaInfo getRequestOptions() {
        return requestOptions;
    }
}
