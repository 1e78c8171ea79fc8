/*
 * Declares a callback that receives a JSON result together with the activity it belongs to.
 */
package app.contract;

import android.app.Activity;

import app.res2.BaseCallback;
import org.json.JSONObject;

public interface ActivityJsonCallback extends BaseCallback {
    void handleJsonResult(final Activity activity, JSONObject json);
}
