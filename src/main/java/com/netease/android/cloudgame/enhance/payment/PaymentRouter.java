/*
 * Sends a payment to one of four channels, chosen by an exact, case-sensitive match on payType,
 * and returns every outcome through one PayCallback as an integer code plus a description. pay
 * checks its inputs, then wraps the caller's callback so that dispatchResult sees each channel
 * result before the caller does. Ali and WeChat app payments go through the aggregate SDK, whose
 * result objects are turned into code pairs. WeChat H5 opens GamePayActivity, and QQ is handed to
 * QQPaymentImpl, whose integer codes are passed on unchanged.
 */
package com.netease.android.cloudgame.enhance.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import events.PaySuccessEvent;

public class PaymentRouter {

	public interface PayCallback {
		void onResult(int payCode, String payDesc);
	}

	public void pay(Activity act, String payType, String jsonString, PayCallback cb) {
		// Parameter errors go straight to cb rather than to the wrapper, so they never reach
		// dispatchResult.
		if (act == null || act.isFinishing() || TextUtils.isEmpty(payType) || TextUtils.isEmpty(jsonString)) {
			NEPAggregatePayResult.PayCode errorCode = NEPAggregatePayResult.PayCode.ERROR_PARAMETER;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		// Every channel below reports through this wrapper, so the check for a success code lives
		// in one place, whichever channel is used.
		PayCallback customCb = (result, msg) -> dispatchResult(cb, result, msg);
		if ("aliPay".equals(payType)) {
			new NEPAggregatePay(act).aliPay(jsonString, result -> dispatchAliResult(customCb, result));
		} else if ("wxh5Pay".equals(payType)) {
			payWxH5(act, jsonString, customCb);
		} else if ("wxPay".equals(payType)) {
			new NEPAggregatePay(act).wxPay(jsonString, result -> dispatchWxResult(customCb, result));
		} else if ("qqPay".equals(payType)) {
			new QQPaymentImpl().pay(act, jsonString, (c, d) -> forwardResult(customCb, c, d));
		} else {
			// Any payType outside the four exact strings ends here, for example "AliPay" with a
			// capital A.
			NEPAggregatePayResult.PayCode errorCode = NEPAggregatePayResult.PayCode.ERROR_CHANNEL;
			customCb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
		}
	}

	private static void dispatchAliResult(PayCallback customCb, NEPAggregatePayResult result) {
		NEPAggregatePayResult r = result;
		customCb.onResult(r.code.getPayCode(), r.code.getPayDesc());
	}

	private static void dispatchWxResult(PayCallback customCb, NEPAggregatePayResult result) {
		NEPAggregatePayResult r = result;
		customCb.onResult(r.code.getPayCode(), r.code.getPayDesc());
	}

	private static void forwardResult(PayCallback cb, int payCode, String payDesc) {
		cb.onResult(payCode, payDesc);
	}

	// Reports the result and posts a success event when the payment went through
	private static void dispatchResult(PayCallback cb, int payCode, String payDesc) {
		cb.onResult(payCode, payDesc);
		if (payCode == NEPAggregatePayResult.PayCode.SUCCESS.getPayCode()) {
			EventBuses.globalBus.post(new PaySuccessEvent());
		}
	}

	private void payWxH5(Activity act, String jsonString, PayCallback cb) {
		// Even the H5 flow needs the WeChat app to be installed; without it the page is never
		// opened.
		if (!VersionUtils.isWeChatInstalled()) {
			NEPAggregatePayResult.PayCode errorCode = NEPAggregatePayResult.PayCode.ERROR_WX_NOT_INSTALL;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		// When GamePayActivity calls this closure, the caller gets the UNKNOWN code rather than a
		// success code, because the page hands back no result.
		GamePayActivity.start(act, ApiUrls.current.payUrl, jsonString, () -> callbackUnknown(cb));
	}

	private static void callbackUnknown(PayCallback cb) {
		NEPAggregatePayResult.PayCode code = NEPAggregatePayResult.PayCode.UNKNOWN;
		cb.onResult(code.getPayCode(), code.getPayDesc());
	}
}
