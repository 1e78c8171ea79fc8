package app.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native replies on the business channel. A reply is JSON with the method it answers in "m"
 * (as the page's message named it: auth, payAli, payH5, getAbility, share) and its values.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private final BridgeCallbacks bridge = new BridgeCallbacks();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public BridgeCallbacks getBridge() {
        return bridge;
    }

    private void reply(String method, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("m", method);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        bridge.reply(json.toString());
    }

    /** The answer to "auth": the pay account fields, p1 to p6. */
    public void reportPayFlow(String p1, String p2, String p3, String p4, String p5, String p6) {
        reply("auth", "p1", p1, "p2", p2, "p3", p3, "p4", p4, "p5", p5, "p6", p6);
    }

    /** The end of a WeChat H5 payment: 0 paid, 10 unknown, 11 failed, 12 cancelled. */
    public void reportResult(int code, String msg, String data) {
        reply("payH5", "code", code, "msg", msg, "data", data);
    }

    /** The end of an Alipay payment, with the SDK's result as data; codes as reportResult. */
    public void reportAliPayResult(int code, String msg, String data) {
        reply("payAli", "code", code, "msg", msg, "data", data);
    }

    public void reportAbility(String ability) {
        reply("getAbility", "data", ability);
    }

    /** result: 0 shared, -1 cancelled, -2 failed. */
    public void reportShare(String channel, int result, String error) {
        reply("share", "channel", channel, "code", result, "error", error);
    }
}
