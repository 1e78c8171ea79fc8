/*
 * Handles business messages from the page that arrive through ErrorReporter's bridge. onDecode
 * parses a JSON object and picks an action by its "m" field, running auth, Alipay, WeChat H5 pay,
 * share or ability reporting, with arguments in "p1" and "p2". Results go back through
 * ErrorReporter's report methods, and onEncode forwards bridge output to the web view as
 * onBusiness. Alipay runs on an AsyncTask whose result status is mapped to a result code. Share
 * results reach ErrorReporter through the static shareResult used by DefaultBridgeCallback.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.activityresult.ApplicationHolder;
import app.bridge.BridgeCallbacks;
import app.bridge.ErrorReporter;
import logging.Logger;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.gaming.core.ShareHelper;
import com.netease.android.cloudgame.utils.VersionUtils;

import share.ShareResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class NativePayHandler implements BridgeCallbacks.MessageListener {

    private static final String TAG = "HandleBusiness";

    private final WebViewEx webView;
    private final String tag;
    /**
     * Only the latest Alipay task is kept; a new payAli request cancels the previous one.
     */
    private AsyncTask<Object, Object, Map<String, String>> payTask;

    public NativePayHandler(WebViewEx webView, String tag) {
        this.webView = webView;
        this.tag = tag != null ? tag : "";
        // The bridge is started and this handler registered on every construction, so messages
        // reach onDecode from then on.
        ErrorReporter.getInstance().getBridge().start();
        ErrorReporter.getInstance().getBridge().addListener(this);
    }

    @Override
    public void onDecode(String data) {
        Logger.info(TAG, "onDecode" + data);
        try {
            // Malformed JSON is swallowed, and a missing "m" reads as an empty string that falls
            // to the empty default, as do unknown values; neither gets a reply.
            JSONObject object = new JSONObject(data);
            String m = object.optString("m");
            switch (m) {
                case "auth":
                    handleAuth();
                    break;
                case "payAli":
                    handlePayAliPay(object);
                    break;
                case "payH5":
                    handlePayH5(object, data);
                    break;
                case "share":
                    shareToPlatform(object);
                    break;
                case "getAbility":
                    reportNativeAbility(object);
                    break;
                default:
            }
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onEncode(String data) {
        Logger.debug(TAG, "onEncode", data);
        // Posted to the web view as a one-argument call to the page's onBusiness handler.
        webView.postCallBridgeOneArg("onBusiness", data);
    }

    private void handleAuth() {
        ErrorReporter.getInstance().reportPayFlow("", "", "", "", "", "");
    }

    private void handlePayAliPay(JSONObject data) {
        if (payTask != null) {
            payTask.cancel(true);
        }
        // Alipay needs an Activity; with any other context nothing is started, though the event
        // below is still logged.
        if (webView != null && webView.getContext() instanceof Activity) {
            payTask = new AliPayTask(tag);
            PayTask task = new PayTask((Activity) webView.getContext());
            // p1 is the order string handed to PayTask.payV2 in the background; an empty string is
            // used when p1 is absent.
            payTask.execute(task, data.optString("p1"));
        }
        ApplicationHolder.getReportService().logEvent("alipay_native", "text", tag);
    }

    private void handlePayH5(JSONObject object, String message) {
        if (VersionUtils.isWeChatInstalled()) {
            // 微信 H5 支付
            String p1 = object.optString("p1");
            String p2 = object.optString("p2");
            String payInfo;
            String order = "";
            // p1 wins as pay info, with p2 as the order id. If only p2 is set, it becomes the pay
            // info with an empty order. With neither, failure code 11 is reported and the method
            // returns before the final log.
            if (!TextUtils.isEmpty(p1)) {
                payInfo = p1;
                order = p2;
            } else if (!TextUtils.isEmpty(p2)) {
                payInfo = p2;
            } else {
                ErrorReporter.getInstance().reportResult(11, "支付失败", "");
                ApplicationHolder.getReportService().logEvent("wechatwechatpay_done_native", "text", tag, "raw", message);
                Logger.error(TAG, "IllegalArgument", p1, p2);
                return;
            }

            // The callback reports code 10 with "结果未知", the only result this handler reports for a
            // launched H5 pay.
            launchGamePay(payInfo, order, () -> {
                ErrorReporter.getInstance().reportResult(10, "结果未知", "");
                ApplicationHolder.getReportService().logEvent("wechatwechatpay_done_native", "text", tag, "raw", message);
            });
        } else {
            // Without WeChat installed, a toast is shown and failure code 11 is reported.
            ToastUtils.showIconToastRes(ResourceIdsPrimary.wechatNotInstalledTip);
            ErrorReporter.getInstance().reportResult(11, "支付失败", "");
            ApplicationHolder.getReportService().logEvent("wechatpay_uninstall", "text", tag, "raw", message);
        }
        // Logged after both the launch branch and the not-installed branch.
        ApplicationHolder.getReportService().logEvent("wechatpay_native", "text", tag, "raw", message);
    }

    private void reportNativeAbility(JSONObject data) {
        String p1 = data.optString("p1");
        // Only "ABILITY_SHARE" gets a real answer; any other ability is reported as an empty
        // string.
        if ("ABILITY_SHARE".equals(p1)) {
            // 分享能力
            ErrorReporter.getInstance().reportAbility(ShareHelper.INSTANCE.getShareAbility());
        } else {
            // 默认上报空值
            ErrorReporter.getInstance().reportAbility("");
        }
    }

    private void shareToPlatform(JSONObject data) {
        String content = data.optString("p1");
        // Sharing needs an Activity context; otherwise the request is dropped without any report.
        if (webView != null && webView.getContext() instanceof Activity) {
            Activity activity = (Activity) webView.getContext();
            ApplicationHolder.getShareService().performShare(activity, content, DefaultBridgeCallback.INSTANCE);
        }
    }

    /**
     * Pushes a message into the same ErrorReporter bridge this handler listens on.
     */
    public void sendBusMessage(String message) {
        Logger.debug(TAG, "bus", message);
        ErrorReporter.getInstance().getBridge().dispatch(message);
    }

    /**
     * Starts GamePayActivity only from an Activity context; otherwise the callback is never handed
     * on.
     */
    public void launchGamePay(String pay, String order, GamePayActivity.ResultCallback callback) {
        if (webView != null && webView.getContext() instanceof Activity) {
            Activity activity = (Activity) webView.getContext();
            GamePayActivity.start(activity, pay, order, callback);
        }
    }

    /**
     * ShareHelper turns the raw result into the int code that is passed, with channel and error,
     * to ErrorReporter.
     */
    private static void handleShare(ShareResult data) {
        int result = ShareHelper.INSTANCE.parseShareResult(data.result);
        ErrorReporter.getInstance().reportShare(data.channel, result, data.error);
    }

    public static void shareResult(ShareResult result) {
        handleShare(result);
    }

    private static final class AliPayTask extends AsyncTask<Object, Object, Map<String, String>> {

        private final String tag;

        AliPayTask(String tag) {
            this.tag = tag;
        }

        @Override
        protected Map<String, String> doInBackground(Object... args) {
            Map<String, String> result = new HashMap<>();
            // Wrong argument types yield an empty map, which onPostExecute reports as failure
            // because resultStatus is missing.
            if (args.length >= 2 && args[0] instanceof PayTask && args[1] instanceof String) {
                return ((PayTask) args[0]).payV2((String) args[1], true);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            Logger.info(TAG, "handlePayAliPay" + result);
            String json = (new JSONObject(result)).toString();
            String status = result.get("resultStatus");
            // Status mapping: 9000 to 0, 8000 to 10, 6001 to 12, and 4000 or anything else,
            // including a missing status, to 11. The whole result map is passed along as JSON.
            if ("9000".equals(status)) {
                ErrorReporter.getInstance().reportAliPayResult(0, "支付成功", json);
            } else if ("8000".equals(status)) {
                ErrorReporter.getInstance().reportAliPayResult(10, "结果未知", json);
            } else if ("6001".equals(status)) {
                ErrorReporter.getInstance().reportAliPayResult(12, "取消支付", json);
            } else if ("4000".equals(status)) {
                ErrorReporter.getInstance().reportAliPayResult(11, "支付失败", json);
            } else {
                ErrorReporter.getInstance().reportAliPayResult(11, "支付失败", json);
            }
            // Only status 9000 is logged as success.
            ApplicationHolder.getReportService().logEvent("9000".equals(status) ? "alipay_success_native" : "alipay_fail_native", "text", tag, "raw", json);
        }
    }
}
