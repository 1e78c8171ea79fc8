/*
 * Declares the two HTTP calls on one activity's reservation path. A GET reads the reservation info
 * into a type the caller chooses, and a POST reserves; both report through the response and error
 * callbacks.
 */
package activityapi;

import com.netease.android.cloudgame.network.ApiRequest;
import com.netease.android.cloudgame.network.CallbackParam;
import com.netease.android.cloudgame.network.PathParam;
import com.netease.android.cloudgame.network.ResponseType;
import com.netease.android.cloudgame.network.SimpleHttp;

/** A welfare activity's reservation, made through {@link SimpleHttp#createApi(Class)}: its info for the user, and reserving it. */
public interface ReserveApi {

    @ApiRequest(url = "/api/v2/activities/%s/reservation")
    <T> SimpleHttp.Request<T> getReserveInfo(@PathParam String activityId,
                                             @ResponseType Class<T> type,
                                             @CallbackParam SimpleHttp.ResponseCallback<T> callback,
                                             @CallbackParam SimpleHttp.ErrorCallback errorCallback);

    /**
     * Same path as the read, told apart only by method; its result is a plain SimpleHttp.Response,
     * so no type is passed.
     */
    @ApiRequest(url = "/api/v2/activities/%s/reservation", method = "POST")
    SimpleHttp.Request<SimpleHttp.Response> reserve(@PathParam String activityId,
                                                    @CallbackParam SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                                                    @CallbackParam SimpleHttp.ErrorCallback errorCallback);
}
