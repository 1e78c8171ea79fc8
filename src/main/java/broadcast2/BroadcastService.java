/*
 * Broadcast API whose results come only through callbacks, since every request method returns
 * void; all but fetchTopicList take a separate error callback besides the success one. The nested
 * helper class holds static forms of default behaviour that take the service instance explicitly.
 * One fills in an omitted error callback before calling the service. The other two hand the
 * instance to the register and unregister hooks of BaseApi.CallbackHelper when the service starts
 * and stops.
 */
package broadcast2;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.api.broadcast.model.RecommendTopicBroadcastResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg;
import com.netease.android.cloudgame.utils.IntStringCallback;

import java.util.List;

import app.res2.PluginBase.BaseApi;

public interface BroadcastService extends BaseApi {

    void getBroadcastFeedAsCustomMsg(
        String uid, SimpleHttp.ResponseCallback<FeedCustomMsg> callback,
        SimpleHttp.ErrorCallback errorCallback);

    void submitFeedItem(BroadcastFeedItem feed, SimpleHttp.ResponseCallback<BroadcastFeedItem> callback,
        SimpleHttp.ErrorCallback errorCallback);

    void getRecommendTopic(String uid, SimpleHttp.ResponseCallback<RecommendTopicBroadcastResp> callback,
        SimpleHttp.ErrorCallback errorCallback);

    void getRecommendTopics(String uid, SimpleHttp.ResponseCallback<List<RecommendTopicBroadcastResp>> callback,
        SimpleHttp.ErrorCallback errorCallback);

    void fetchTopicList(String anyContent, List<String> ignoreTopics,
        IntStringCallback callback);

    final class BroadcastServiceDefaults {

        /**
         * The 4 bit in mask marks the third argument as omitted, and the error callback then
         * becomes null; other mask bits change nothing. A non-null toBeIgnore always throws before
         * the service is reached. Example: mask 4 with a real errorCallback still calls
         * getBroadcastFeedAsCustomMsg(uid, responseCallback, null).
         */
        public static void getBroadcastFeedAsCustomMsgWithDefaults(
            BroadcastService instance, String uid,
            SimpleHttp.ResponseCallback responseCallback, SimpleHttp.ErrorCallback errorCallback,
            int mask, Object toBeIgnore) {
            if (toBeIgnore != null) {
                throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: getBroadcastFeedAsCustomMsg");
            } else {
                if ((mask & 4) != 0) {
                    errorCallback = null;
                }

                instance.getBroadcastFeedAsCustomMsg(uid, responseCallback, errorCallback);
            }
        }

        /**
         * Start and stop only forward the instance to the shared callback registration helper.
         */
        public static void startDefaults(BroadcastService instance) {
            BaseApi.CallbackHelper.onRegister(instance);
        }

        public static void stopDefaults(BroadcastService instance) {
            BaseApi.CallbackHelper.onUnregister(instance);
        }
    }
}
