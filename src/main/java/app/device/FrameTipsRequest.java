package app.device;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Plain GET whose body is delivered as a String.
 */
public final class FrameTipsRequest extends SimpleHttp.GetRequest<String> {
    /**
     * Package-private, so only this package creates requests.
     */
    FrameTipsRequest(@NonNull String url) {
        super(url);
    }
}
