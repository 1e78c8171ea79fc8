package activityapi;

import com.netease.android.cloudgame.network.ApiRequest;
import com.netease.android.cloudgame.network.CallbackParam;
import com.netease.android.cloudgame.network.PathParam;
import com.netease.android.cloudgame.network.ResponseType;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * The reserved-activity calls of the reservation dialog, made through {@link SimpleHttp#createApi(Class)}:
 * an activity's reservation info, and reserving it.
 */
public interface ReserveApi {

    @ApiRequest(url = "/api/v2/reserved_activities/%s")
    <T> SimpleHttp.Request<T> getReserveInfo(@PathParam String activityId,
                                             @ResponseType Class<T> type,
                                             @CallbackParam SimpleHttp.ResponseCallback<T> callback,
                                             @CallbackParam SimpleHttp.ErrorCallback errorCallback);

    @ApiRequest(url = "/api/v2/reserved_activities/%s/reserve", method = "POST")
    SimpleHttp.Request<SimpleHttp.Response> reserve(@PathParam String activityId,
                                                   @CallbackParam SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                                                   @CallbackParam SimpleHttp.ErrorCallback errorCallback);
}
