package geo;

import android.location.Location;

import com.netease.android.cloudgame.utils.ParamCallback;

import app.res2.PluginBase;

/**
 * The "location" plugin's service: one-shot location requests.
 */
public interface LocationServiceApi extends PluginBase.BaseApi {

    /** Calls callback once with a location (a cached one unless forceUpdate), or null. */
    void requestLocation(ParamCallback<Location> callback, boolean forceUpdate);

    /** Drops a callback that is still waiting. */
    void removeListener(ParamCallback<Location> callback);
}
