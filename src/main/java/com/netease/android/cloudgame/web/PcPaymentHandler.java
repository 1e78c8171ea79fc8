/*
 * Decodes Base64 JSON payment requests and starts either an Alipay payment on a background
 * AsyncTask or a payH5 page. Each outcome goes back to the caller as Base64 of a JSON object that
 * holds a numeric code. lastMethod blocks a second request with the same method until a result is
 * sent or a payAli task is cancelled. Only one Alipay task is tracked, and starting a new one
 * cancels the old one.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.utils.VersionUtils;

import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import logging.Logger;

public final class PcPaymentHandler {

    /**
     * Receives the Base64 JSON result string built by sendPayResult.
     */
    public interface PayResultCallback {
        void onPayResult(String result);
    }

    @SuppressLint("StaticFieldLeak")
    private final class AliPayTask extends AsyncTask<Object, Object, Map<String, String>> {
        private PayResultCallback callback;

        AliPayTask(PayResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Map<String, String> doInBackground(Object... params) {
            // Expects the PayTask and the order string in that order, as handlePayRequest passes
            // them. Anything else yields an empty map, and onPostExecute sends code 11 because
            // resultStatus is then null.
            if (params.length >= 2 && params[0] instanceof PayTask && params[1] instanceof String) {
                PayTask payTask = (PayTask) params[0];
                String data = (String) params[1];
                return payTask.payV2(data, true);
            }
            return new HashMap<>();
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (callback == null || result == null) {
                return;
            }
            // "9000" maps to 0, "8000" to 10 and "6001" to 12. "4000" and any other or missing
            // status map to 11.
            String resultStatus = result.get("resultStatus");
            if ("9000".equals(resultStatus)) {
                sendPayResult(callback, 0);
            } else if ("8000".equals(resultStatus)) {
                sendPayResult(callback, 10);
            } else if ("6001".equals(resultStatus)) {
                sendPayResult(callback, 12);
            } else if ("4000".equals(resultStatus)) {
                sendPayResult(callback, 11);
            } else {
                sendPayResult(callback, 11);
            }
        }
    }

    /**
     * Method of the request in progress. A request with the same method is skipped until
     * sendPayResult clears this field, or until cancelPayment clears it for payAli.
     */
    private String lastMethod = null;
    /**
     * A new payAli request cancels the task held here before replacing it.
     */
    private AsyncTask<Object, Object, Map<String, String>> payTask;

    /**
     * Passed as the payH5 page callback. It sends code 10, which also clears lastMethod.
     */
    private void notifyPaymentFailed(PayResultCallback callback) {
        sendPayResult(callback, 10);
    }

    /**
     * Clears lastMethod first so the next request is accepted, then sends Base64 of {"code":n};
     * code 0 is sent as the Base64 of {"code":0}. If encoding throws, the callback still receives
     * an empty string.
     */
    private void sendPayResult(PayResultCallback callback, int code) {
        lastMethod = null;
        Logger.d("HandlePcPayment", "onResult", code);
        String encoded = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            encoded = new String(Base64.encode(obj.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            Logger.e("HandlePcPayment", e);
        }
        if (callback != null) {
            callback.onPayResult(encoded);
        }
    }

    /**
     * Cancels the running task and clears the payAli guard. A payH5 guard stays in place.
     */
    public final void cancelPayment() {
        if (payTask != null) {
            payTask.cancel(true);
            if ("payAli".equals(lastMethod)) {
                lastMethod = null;
            }
        }
    }

    /**
     * Non-Activity contexts, empty requests and undecodable Base64 or JSON are all dropped without
     * any callback.
     */
    public final void handlePayRequest(String request, Context context, PayResultCallback callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (request == null || request.length() == 0) {
            Logger.d("HandlePcPayment", "request length is zero, skipping this", request);
            return;
        }
        String method;
        String data;
        String referrer;
        try {
            // The request is Base64 without wrapping of a UTF-8 JSON object with method, data and
            // referrer. optString returns an empty string for a missing key, and the next check
            // rejects that.
            request = new String(Base64.decode(request.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            JSONObject json = new JSONObject(request);
            method = json.optString("method");
            data = json.optString("data");
            referrer = json.optString("referrer");
            Logger.d("HandlePcPayment", method, data, referrer);
        } catch (Exception e) {
            Logger.d("HandlePcPayment", e);
            return;
        }
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(data)) {
            Logger.i("HandlePcPayment", "empty request,skipping this");
            return;
        }
        if (method.equals(lastMethod)) {
            Logger.i("HandlePcPayment", "double request,skipping this");
            return;
        }
        // Set before dispatch, so the same method arriving again while this payment runs is
        // skipped.
        lastMethod = method;
        Activity activity = (Activity) context;
        if (method.equals("payAli")) {
            if (payTask != null) {
                payTask.cancel(true);
            }
            payTask = new AliPayTask(callback);
            PayTask task = new PayTask(activity);
            payTask.execute(task, data);
            Logger.i("HandlePcPayment", "payAli done");
            return;
        } else if (method.equals("payH5")) {
            // Without H5 support the user gets a toast and code 11 is sent at once.
            if (VersionUtils.isPayH5Supported()) {
                GamePayActivity.start(activity, referrer, data, () -> notifyPaymentFailed(callback));
            } else {
                ToastUtils.showIconToastRes(ResourceIdsPrimary.payNotSupported);
                sendPayResult(callback, 11);
            }
            Logger.i("HandlePcPayment", "payH5 done");
            return;
        }
    }
}
