/*
 * Declares follow operations: listing contacts and mutual followers, searching contacts by name,
 * and following or unfollowing a user by uid, all reporting through SimpleHttp callbacks.
 * DefaultImpls supplies static bridges for follow and unFollow. Each replaces the response
 * callback with null when the mask has bit 2 set. Each throws UnsupportedOperationException when
 * the marker is non-null.
 */
package app.social;

import com.netease.android.cloudgame.api.account.data.MutualFollower;
import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

import app.res2.PluginBase;

public interface FollowApi extends PluginBase.BaseApi {
    public void getContacts(int counter, SimpleHttp.ResponseCallback<List<Contact>> callback, SimpleHttp.ErrorCallback errorCallback);

    public void getMutualFollowers(int counter, int time, SimpleHttp.ResponseCallback<List<MutualFollower>> callback, SimpleHttp.ErrorCallback errorCallback);

    public void searchContacts(String name, int counter, SimpleHttp.ResponseCallback<List<Contact>> callback, SimpleHttp.ErrorCallback errorCallback);

    public void follow(String uid, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback);

    public void unFollow(String uid, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback);

    public static final class DefaultImpls {
        /**
         * Only bit 2 is checked, so uid always passes through. For example, mask 2 forwards
         * follow(uid, null), and mask 0 forwards the given callback.
         */
        public static void follow(FollowApi api, String uid, SimpleHttp.ResponseCallback result, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: follow");
            } else {
                if ((mask & 2) != 0) {
                    result = null;
                }
                api.follow(uid, result);
            }
        }

        /**
         * Uses the same rule as follow: bit 2 nulls the callback and a non-null marker throws
         * before anything is forwarded.
         */
        public static void unFollow(FollowApi api, String uid, SimpleHttp.ResponseCallback result, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unFollow");
            } else {
                if ((mask & 2) != 0) {
                    result = null;
                }
                api.unFollow(uid, result);
            }
        }
    }
}
