/*
 * Handles payment requests sent by the cloud game. handlePay decodes the Base64 "data" field into
 * an order JSON, parseOrder turns that into PayParams, and dispatchPay routes on the order type to
 * a WeChat H5 page or an Alipay task. Results are wrapped by sendResult as {"code":..,"data":..}
 * and passed to a ResultCallback, which handlePay binds to sendPayMessage so the result returns to
 * the video view under the request's reply mid. Only one Alipay task is kept; starting another
 * cancels the previous one.
 */
package com.netease.haima.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.utils.VersionUtils;

import logging.Logger;
import app.pay.PayParams;
import app.resources.ResourceIdsPrimary;
import app.activityresult.ApplicationHolder;
import app.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHandler {
    /**
     * Receives the result JSON string built by sendResult.
     */
    interface ResultCallback {
        void onResult(String str);
    }

    /**
     * Newest Alipay task; dispatchPay cancels it before replacing it.
     */
    private AsyncTask<Object, Object, Map<String, String>> aliPayTask;

    /**
     * Runs PayTask.payV2 on a background thread, then maps the returned resultStatus to a result
     * code on the main thread.
     */
    private static final class AliPayTask
            extends AsyncTask<Object, Object, Map<String, String>> {

        private final PaymentHandler.ResultCallback callback;
        private final String gameCode;

        AliPayTask(String gameCode, PaymentHandler.ResultCallback callback) {
            this.callback = callback;
            this.gameCode = gameCode;
        }

        @Override
        protected Map<String, String> doInBackground(Object... objArr) {
            // Expects the (PayTask, order info String) pair passed by dispatchPay; any other
            // arguments give an empty map, which onPostExecute answers with code 11.
            if (objArr.length >= 2
                    && (objArr[0] instanceof PayTask)
                    && (objArr[1] instanceof String)) {
                return ((PayTask) objArr[0]).payV2((String) objArr[1], true);
            }
            return new HashMap<>();
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            super.onPostExecute(map);
            Logger.debug("HMPaymentHandler", "handlePayAliPay" + map);
            // The whole Alipay result map is sent as the result data. Mapping: "9000" gives 0,
            // "8000" gives 10, "6001" gives 12, and "4000", any other status or a missing one give
            // 11.
            String json = new JSONObject(map).toString();
            String status = map.get("resultStatus");
            if ("9000".equals(status)) {
                PaymentHandler.deliverResult(callback, 0, json);
            } else if ("8000".equals(status)) {
                PaymentHandler.deliverResult(callback, 10, json);
            } else if ("6001".equals(status)) {
                PaymentHandler.deliverResult(callback, 12, json);
            } else if ("4000".equals(status)) {
                PaymentHandler.deliverResult(callback, 11, json);
            } else {
                PaymentHandler.deliverResult(callback, 11, json);
            }

            // Only status "9000" is tagged as success in the report.
            ApplicationHolder.getReportService().taggedV2(
                    "9000".equals(status) ? "alipay_success_native" : "alipay_fail_native",
                    "text",
                    gameCode,
                    "raw",
                    json);
        }
    }

    /**
     * Reads keys m, url, order and referrer, each defaulting to "", into PayParams; returns null
     * when the params are invalid or the JSON does not parse, and only a parse failure is sent to
     * the report service.
     */
    private PayParams parseOrder(String orderJson) {
        try {
            JSONObject body = new JSONObject(orderJson);
            PayParams params =
                    new PayParams(
                            body.optString("m", ""),
                            body.optString("url", ""),
                            body.optString("order", ""),
                            body.optString("referrer", ""));
            if (params.isValid()) {
                return params;
            }
        } catch (JSONException e) {
            ApplicationHolder.getReportService().reportObject(orderJson);
            Logger.error(e);
        }
        return null;
    }

    private void dispatchPay(
            Activity activity, String gameCode, String orderJson, ResultCallback callback) {
        // A null order is answered with code -1.
        PayParams payParams = parseOrder(orderJson);
        String shareKey = "";
        if (payParams == null) {
            sendResult(callback, -1, "");
            return;
        }
        // The auth and info cases break to the warning after the switch and unknown types warn and
        // return; in those cases no result is sent and the callback is not called.
        switch (payParams.type) {
            case "payH5":
                Logger.verbose("REQ_METHOD_PAY_H5");
                if (VersionUtils.isWeChatInstalled()) {
                    String referrer = payParams.extra;
                    String payUrl = payParams.h5Url;
                    // A non-empty referrer is the page to open, with the h5 url passed as
                    // shareKey: referrer "r" and url "u" open "r" with shareKey "u", while
                    // referrer "" and url "u" open "u" with shareKey "".
                    if (!TextUtils.isEmpty(referrer)) {
                        shareKey = payUrl;
                        payUrl = referrer;
                    } else if (TextUtils.isEmpty(payParams.h5Url)) {
                        sendResult(callback, -1, "");

                        ApplicationHolder.getReportService()
                                .taggedV2(
                                        "wechatwechatpay_done_native",
                                        "text",
                                        gameCode,
                                        "raw",
                                        orderJson);

                        Logger.verbose(
                                "HMPaymentHandler",
                                "IllegalArgument",
                                payParams.extra,
                                payParams.h5Url);

                        return;
                    }
                    // When the page signals completion, onWechatPayDone answers code 10, the same
                    // code as an Alipay "8000" status.
                    GamePayActivity.start(
                            activity,
                            payUrl,
                            shareKey,
                            () -> onWechatPayDone(callback, gameCode, orderJson));
                } else {
                    // Without WeChat a toast is shown and the request is answered with code 11.
                    ToastUtils.showIconToastRes(ResourceIdsPrimary.wechatNotInstalled);
                    sendResult(callback, 11, "");

                    ApplicationHolder.getReportService()
                            .taggedV2("wechatpay_uninstall", "text", gameCode, "raw", orderJson);
                }
                // Reached after each payH5 branch except the early return on an empty url, so this
                // tag is sent in addition to the done or uninstall tag.
                ApplicationHolder.getReportService()
                        .taggedV2("wechatpay_native", "text", gameCode, "raw", orderJson);
                return;
            case "payAli":
                Logger.verbose("REQ_METHOD_PAY_ALI");
                if (aliPayTask != null) {
                    // An AsyncTask cancelled before it finishes runs onCancelled instead of
                    // onPostExecute, so the replaced order sends no result.
                    aliPayTask.cancel(true);
                }
                aliPayTask = new AliPayTask(gameCode, callback);

                PayTask payTask = new PayTask(activity);
                aliPayTask.execute(payTask, payParams.aliPayInfo);

                return;
            case "auth":
                break;
            case "info":
                break;
            default:
                Logger.warn("not impl", orderJson);
                return;
        }
        Logger.warn("not impl", orderJson);
    }

    private static void onWechatPayDone(
            ResultCallback callback, String gameCode, String orderJson) {
        sendResult(callback, 10, "");

        ApplicationHolder.getReportService()
                .taggedV2("wechatwechatpay_done_native", "text", gameCode, "raw", orderJson);
    }

    private static void onShareResult(boolean success, String mid) {
        StringBuilder sb = new StringBuilder();
        sb.append("share send result:");
        sb.append(success);
        sb.append(" mid:");
        sb.append(mid);
        Logger.info("HMPaymentHandler", sb.toString());
    }

    /**
     * Builds {"ncg_type":2,"reply_mid":..,"data":Base64(result)} and sends it as a PAY_TYPE
     * message; with no video view the payload is built and logged but not sent.
     */
    private static void sendPayMessage(
            String replyMid, HmcpVideoView hmcpVideoView, String result) {
        String payload;
        try {
            JSONObject obj = new JSONObject();
            obj.put("ncg_type", 2);
            obj.put("reply_mid", replyMid);
            obj.put("data", Base64Codec.base64Encode(result));
            payload = obj.toString();
            StringBuilder sb = new StringBuilder();
            sb.append("share send payload:");
            sb.append(payload);
            Logger.info("HMPaymentHandler", sb.toString());
            if (hmcpVideoView != null) {
                hmcpVideoView.sendMessage(
                        payload,
                        MessageType.PAY_TYPE,
                        (success, mid) -> onShareResult(success, mid));
                return;
            }
            return;
        } catch (Exception e) {
            Logger.error(e);
            return;
        }
    }

    /**
     * 统一构造并投递支付结果 JSON：{"code":..,"data":..}。
     */
    private static void sendResult(ResultCallback callback, int i, String str) {
        // If a put throws, the partly filled object is still delivered, so each call invokes the
        // callback once.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", i);
            jsonObject.put("data", str);
        } catch (JSONException e) {
            Logger.error(e);
        }
        callback.onResult(jsonObject.toString());
    }

    void handlePay(
            JSONObject body,
            String replyMid,
            Activity hostActivity,
            RuntimeRequest runtimeRequest,
            HmcpVideoView videoView) {

        // A missing or non-JSON data field yields null, and the message is dropped with no reply.
        JSONObject data = Base64Codec.decodeJsonField(body, "data");
        String orderJson = data == null ? null : data.toString();

        if (TextUtils.isEmpty(orderJson)) {
            return;
        }

        // A null request gives an empty game code for the report tags.
        String gameCode = runtimeRequest == null ? "" : runtimeRequest.gameCode;

        // Each result carries replyMid back so the game can match it with its request.
        dispatchPay(
                hostActivity,
                gameCode,
                orderJson,
                result -> sendPayMessage(replyMid, videoView, result));
    }

    /** 将最终支付结果回传给 SDK（包内可见以便 ALI 任务使用）。 */
    static void deliverResult(ResultCallback callback, int code, String str) {
        sendResult(callback, code, str);
    }

    /**
     * Fixed comma-separated list of pay type names.
     */
    String getSupportedPayTypes() {
        return "alipay,weixinpay";
    }
}
