/*
 * HTTP GET request with a plain response type, constructible only within its package.
 */
package app.verify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class AntiSpamRequest extends SimpleHttp.GetRequest<SimpleHttp.Response> {
    AntiSpamRequest(String url) {
        super(url);
    }
}
