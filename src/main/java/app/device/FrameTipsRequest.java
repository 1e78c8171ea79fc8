/*
 * GET request for a given URL, typed to deliver the response body as a String.
 */
package app.device;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class FrameTipsRequest extends SimpleHttp.GetRequest<String> {
    public FrameTipsRequest(@NonNull String url) {
        super(url);
    }
}
