package app.contract;

import android.app.Activity;

import app.res2.BaseCallback;
import org.json.JSONObject;

/**
 * Contract for handling JSON messages in activity.
 */
public interface ActivityJsonHandler extends BaseCallback {

    /**
     * Same signature as ActivityJsonCallback.handleJsonResult, but this is a separate type.
     */
    void handleJsonResult(final Activity activity, JSONObject json);
}
