/*
 * Bridges business messages between the game session and native payment, share and ability
 * features. Outgoing messages go through sendBusinessMessage to the ErrorReporter bridge. onEncode
 * forwards encoded messages to the session as event 15. Incoming messages arrive in onDecode as
 * JSON, and their "m" field picks the action. Native Alipay runs on a background AsyncTask, while
 * H5 Alipay or WeChat pay launch GamePayActivity through the host view's Activity; outcomes are
 * reported through ErrorReporter and tracked as analytics events. The constructor registers this
 * instance with the bridge, so it must exist before messages can reach it.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import app.activityresult.ApplicationHolder;
import app.bridge.BridgeCallbacks;
import app.bridge.ErrorReporter;
import logging.Logger;
import resources.R;
import app.toast.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.ShareHelper;
import com.netease.android.cloudgame.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import share.ShareResult;

/**
 * The host view is held only to reach its Activity; each Activity-dependent action is skipped when
 * the view is null or its context is not an Activity.
 */
public class BusinessMessageHandler implements BridgeCallbacks.MessageListener {
    private static final String TAG = "HandleBusiness";
    private final View hostView;
    /**
     * May be null; getGameCode and onEncode both check it before use.
     */
    private GameSession gameSession;

    /**
     * Runs the blocking Alipay SDK payV2 call off the main thread, then maps and reports the
     * result in onPostExecute. The game code is captured when the task is created, so analytics
     * carry the session that started the payment.
     */
    private static final class AliPayTask extends AsyncTask<Object, Object, Map<String, String>> {
        private final String gameCode;

        AliPayTask(String gameCode) {
            this.gameCode = gameCode;
        }

        @Override
        protected Map<String, String> doInBackground(Object... objects) {
            // Expects execute(PayTask, orderString). Any other argument shape returns an empty
            // map, whose missing resultStatus then falls into the final else branch and is
            // reported as code 11.
            if (objects.length >= 2
                    && objects[0] instanceof PayTask && objects[1] instanceof String) {
                return ((PayTask) objects[0]).payV2((String) objects[1], true);
            }
            return new HashMap<>();
        }

        @Override
        protected void onPostExecute(Map<String, String> stringStringMap) {
            super.onPostExecute(stringStringMap);
            Logger.v(TAG, "handlePayAliPay" + stringStringMap);
            // The whole result map is serialized once and attached to every report and to the
            // tracked event, so the raw SDK response is kept.
            String rawResult = new JSONObject(stringStringMap).toString();
            String resultStatus = stringStringMap.get("resultStatus");
            // Mapping: "9000" reports code 0, "8000" reports 10, "6001" reports 12, and "4000" or
            // any other status, including a missing one, reports 11.
            if ("9000".equals(resultStatus)) {
                // 成功
                ErrorReporter.getInstance().reportAliPayResult(0, "支付成功", rawResult);
            } else {
                if ("8000".equals(resultStatus)) {
                    ErrorReporter.getInstance().reportAliPayResult(10, "结果未知", rawResult);
                } else if ("6001".equals(resultStatus)) {
                    ErrorReporter.getInstance().reportAliPayResult(12, "取消支付", rawResult);
                } else if ("4000".equals(resultStatus)) {
                    ErrorReporter.getInstance().reportAliPayResult(11, "支付失败", rawResult);
                } else {
                    // 其它
                    ErrorReporter.getInstance().reportAliPayResult(11, "支付失败", rawResult);
                }
            }
            // Analytics only separate "9000" from everything else, so an unknown or cancelled
            // result is tracked as alipay_fail_native.
            ApplicationHolder.getReportService().trackEvent("9000".equals(resultStatus) ? "alipay_success_native" : "alipay_fail_native", "text", gameCode, "raw", rawResult);
        }
    }

    /**
     * Only one native Alipay task is kept; a new payAli message cancels the previous one before
     * replacing it.
     */
    private AsyncTask<Object, Object, Map<String, String>> aliPayTask;

    public BusinessMessageHandler(View hostView, GameSession gameSession) {
        this.hostView = hostView;
        this.gameSession = gameSession;

        // Starts the shared bridge and registers this handler, so onDecode and onEncode can be
        // called as soon as construction finishes.
        ErrorReporter.getInstance().getBridge().start();
        ErrorReporter.getInstance().getBridge().addListener(this);
    }

    /**
     * Returns an empty string when there is no session or request, so analytics events still get a
     * value for the text field.
     */
    private String getGameCode() {
        if (gameSession != null && gameSession.getRequest() != null) {
            return gameSession.getRequest().gameCode;
        }
        return "";
    }

    public void sendBusinessMessage(String businessMessage) {
        Logger.verbose(TAG, "business", businessMessage);
        ErrorReporter.getInstance().getBridge().dispatch(businessMessage);
    }

    /**
     * Does nothing when the host view is gone or its context is not an Activity; GamePayActivity
     * is then not started and the callback is never handed over.
     */
    public void startGamePay(String wapDeepLink, String webDeepLink, GamePayActivity.ResultCallback callback) {
        View view = hostView;
        if (view != null && view.getContext() instanceof Activity) {
            Activity activity = (Activity) hostView.getContext();
            GamePayActivity.start(activity, wapDeepLink, webDeepLink, callback);
        }
    }

    /**
     * Static, so BusinessMessageListener can report results without a handler instance.
     * ShareHelper turns the raw result into a numeric code, which is reported with the channel and
     * error.
     */
    public static void share(ShareResult result) {
        reportShareResult(result);
    }

    private static void reportShareResult(ShareResult result) {
        int resultCode = ShareHelper.INSTANCE.parseShareResult(result.result);
        ErrorReporter.getInstance().reportShare(result.channel, resultCode, result.error);
    }

    /**
     * Runs as the GamePayActivity result callback. It reports code 10 with an empty payload rather
     * than a confirmed success, and the tracked event carries the original pay message.
     */
    private void onAlipaySuccess(String rawMessage) {
        ErrorReporter.getInstance().reportResult(10, "结果未知", "");
        ApplicationHolder.getReportService().trackEvent("alipay_success_h5", "text", getGameCode(), "raw", rawMessage);
    }

    private void onWechatPaySuccess(String rawMessage) {
        ErrorReporter.getInstance().reportResult(10, "结果未知", "");
        ApplicationHolder.getReportService().trackEvent("wechatwechatpay_done_native", "text", getGameCode(), "raw", rawMessage);
    }

    /**
     * Deep links come from p1 and p2. If only p2 is set, it becomes the primary link and the
     * secondary is cleared; for example p1="" and p2="x" launches with ("x", ""). When both are
     * empty, failure is reported and the method returns before the trailing alipay_h5 event. The
     * not-installed branch still reaches that event.
     */
    private void handleAlipayH5(JSONObject jsonObject, String rawMessage) {
        if (VersionUtils.isAlipayInstalled()) {
            String wapDeepLink = jsonObject.optString("p1");
            String webDeepLink = jsonObject.optString("p2");
            if (TextUtils.isEmpty(wapDeepLink) && TextUtils.isEmpty(webDeepLink)) {
                ErrorReporter.getInstance().reportResult(11, "支付失败", "");
                ApplicationHolder.getReportService().trackEvent("alipay_fail_h5", "text", getGameCode(), "raw", rawMessage);
                Logger.error(TAG, "IllegalArgument", wapDeepLink, webDeepLink);
                return;
            }

            if (TextUtils.isEmpty(wapDeepLink)) {
                wapDeepLink = webDeepLink;
                webDeepLink = "";
            }
            startGamePay(wapDeepLink, webDeepLink, () -> {
                onAlipaySuccess(rawMessage);
            });
        } else {
            ToastUtils.showIconToastRes(R.string.please_install_alipay);
            ErrorReporter.getInstance().reportResult(11, "支付失败", "");
            ApplicationHolder.getReportService().trackEvent("alipay_fail_h5", "text", getGameCode(), "raw", rawMessage);
        }
        ApplicationHolder.getReportService().trackEvent("alipay_h5", "text", getGameCode(), "raw", rawMessage);
    }

    /**
     * Follows the same link fallback and early return as handleAlipayH5, but checks for WeChat and
     * uses its own toast and event names.
     */
    private void handleWechatPayH5(JSONObject jsonObject, String rawMessage) {
        if (VersionUtils.isWeChatInstalled()) {
            String wapDeepLink = jsonObject.optString("p1");
            String webDeepLink = jsonObject.optString("p2");
            if (TextUtils.isEmpty(wapDeepLink) && TextUtils.isEmpty(webDeepLink)) {
                ErrorReporter.getInstance().reportResult(11, "支付失败", "");
                ApplicationHolder.getReportService().trackEvent("wechatwechatpay_done_native", "text", getGameCode(), "raw", rawMessage);
                Logger.error(TAG, "IllegalArgument", wapDeepLink, webDeepLink);
                return;
            }
            if (TextUtils.isEmpty(wapDeepLink)) {
                wapDeepLink = webDeepLink;
                webDeepLink = "";
            }
            startGamePay(wapDeepLink, webDeepLink, () -> {
                onWechatPaySuccess(rawMessage);
            });
        } else {
            ToastUtils.showIconToastRes(R.string.please_install_wechat);
            ErrorReporter.getInstance().reportResult(11, "支付失败", "");
            ApplicationHolder.getReportService().trackEvent("wechatpay_uninstall", "text", getGameCode(), "raw", rawMessage);
        }
        ApplicationHolder.getReportService().trackEvent("wechatpay_native", "text", getGameCode(), "raw", rawMessage);
    }

    /**
     * Parses the message and dispatches on "m". Unknown values do nothing, and malformed JSON is
     * swallowed, so a bad message never throws back into the bridge.
     */
    @Override
    public void onDecode(String businessMessage) {
        Logger.v(TAG, "onDecode" + businessMessage);
        try {
            JSONObject jsonObject = new JSONObject(businessMessage);
            String message = jsonObject.optString("m");
            switch (message) {
                case "auth":
                    // An auth message is answered with a pay-flow report whose six fields are all
                    // empty.
                    ErrorReporter.getInstance().reportPayFlow("", "", "", "", "", "");
                    break;
                case "payAli":
                    if (aliPayTask != null) {
                        aliPayTask.cancel(true);
                    }

                    // The task is only created and started when an Activity is available, but the
                    // alipay_native event is tracked either way.
                    if (hostView != null && hostView.getContext() instanceof Activity) {
                        aliPayTask = new AliPayTask(getGameCode());

                        Activity activity = (Activity) hostView.getContext();
                        PayTask payTask = new PayTask(activity);
                        // p1 carries the order string that payV2 receives in doInBackground.
                        aliPayTask.execute(payTask, jsonObject.optString("p1"));
                    }
                    ApplicationHolder.getReportService().trackEvent("alipay_native", "text", getGameCode());
                    break;
                case "payH5":
                    // Any p3 other than "alih5pay", including a missing one, is handled as WeChat
                    // pay.
                    String payType = jsonObject.optString("p3");
                    if ("alih5pay".equals(payType)) {
                        handleAlipayH5(jsonObject, businessMessage);
                    } else {
                        handleWechatPayH5(jsonObject, businessMessage);
                    }
                    break;
                case "share":
                    final String shareData = jsonObject.optString("p1");
                    if (hostView != null && hostView.getContext() instanceof Activity) {
                        Activity activity = (Activity) hostView.getContext();
                        // The listener singleton routes the eventual share result back to the
                        // static share method.
                        ApplicationHolder.getShareService().performShare(activity, shareData, BusinessMessageListener.INSTANCE);
                    }
                    break;
                case "getAbility":
                    final String params = jsonObject.optString("p1");
                    // Only ABILITY_SHARE gets a real answer; any other request is answered with an
                    // empty string, so the caller still receives a reply.
                    if ("ABILITY_SHARE".equals(params)) {
                        ErrorReporter.getInstance().reportAbility(ShareHelper.INSTANCE.getShareAbility());
                    } else {
                        ErrorReporter.getInstance().reportAbility("");
                    }
                    break;
            }
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void onEncode(String businessMessage) {
        Logger.verbose(TAG, "onEncode", businessMessage);
        // Messages are dropped while there is no session; otherwise they are sent as event 15.
        if (gameSession != null) {
            gameSession.sendEvent(15, businessMessage);
        }
    }
}
