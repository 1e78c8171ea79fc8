/*
 * Holds a share outcome as three public strings and prints them as JSON.
 */
package share;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareResult {

    public String channel;
    public String result;
    public String error;

    /**
     * Argument order is result, channel, error, which differs from the field order.
     */
    public ShareResult(String result, String channel, String error) {
        this.channel = channel;
        this.result = result;
        this.error = error;
    }

    /**
     * org.json drops a key whose value is null, so unset fields are left out of the text.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("channel", this.channel);
            jsonObject.put("result", this.result);
            jsonObject.put("error", this.error);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }
}
