/*
 * Callback that resolves a URL string and opens a broadcast feed item from a Context, with a
 * source tag and extra data.
 */
package broadcast2;

import android.content.Context;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;

import java.util.Map;

import app.res2.BaseCallback;

public interface BroadcastHandler extends BaseCallback {

    String resolveUrl(String url);

    void openBroadcastFeed(Context context, BroadcastFeedItem item, String from, Map<String, ?> data);
}
