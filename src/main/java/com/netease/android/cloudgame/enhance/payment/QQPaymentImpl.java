/*
 * Runs a QQ wallet payment. pay parses the JSON order into a PayApi request, checks the request
 * and the installed QQ app, then hands the request to the QQ SDK. The result comes back later in
 * QQPayResultActivity, which finds the caller through the static pendingCallback. pay sets that
 * field right before execApi, and the activity clears it after it handles each incoming intent.
 * Every code it reports comes from the nested PayCode enum.
 */
package com.netease.android.cloudgame.enhance.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPaymentImpl {

	/**
	 * Static because the result activity is a separate instance started by the system, with no
	 * reference to the QQPaymentImpl that began the payment. Only one QQ payment can be pending at
	 * a time, since a new pay call overwrites this field.
	 */
	private static volatile PaymentRouter.PayCallback pendingCallback = null;

	void pay(Activity act, String jsonString, PaymentRouter.PayCallback cb) {
		// Cleared first, so that an early return below leaves no callback from an earlier payment
		// for the result activity to call.
		pendingCallback = null;

		PayApi api = new PayApi();
		try {
			// Only this constructor can throw here, because the opt calls return their defaults.
			// Malformed JSON therefore gives ERROR_JSON, while missing keys go on to checkParams.
			JSONObject json = new JSONObject(jsonString);
			api.appId = json.optString("appId", "");
			// Absent keys fall back to defaults: serialNumber to the current time in milliseconds,
			// and timeStamp to whole seconds, so 1234567 ms becomes 1234 through integer division.
			api.serialNumber = json.optString("serialNumber", String.valueOf(System.currentTimeMillis()));
			api.callbackScheme = json.optString("callbackScheme", "qwalletYOUR_QQ_APP_ID");
			api.tokenId = json.optString("tokenId", "");
			api.pubAcc = json.optString("pubAcc", "");
			api.pubAccHint = json.optString("pubAccHint", "");
			api.nonce = json.optString("nonce", "");
			api.timeStamp = json.optLong("timeStamp", System.currentTimeMillis() / 1000);
			api.bargainorId = json.optString("bargainorId", "");
			api.sig = json.optString("sig", "");
			api.sigType = json.optString("sigType", "");
		} catch (JSONException e) {
			PayCode errorCode = PayCode.ERROR_JSON;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		// A request that checkParams rejects ends as ERROR_PARAMETER before QQ is contacted.
		if (!api.checkParams()) {
			PayCode errorCode = PayCode.ERROR_PARAMETER;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		IOpenApi iOpenApi = OpenApiFactory.getInstance(act, "YOUR_QQ_APP_ID");
		if (!iOpenApi.isMobileQQInstalled()) {
			PayCode errorCode = PayCode.ERROR_QQ_NOT_INSTALL;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		if(!iOpenApi.isMobileQQSupportApi("pay")){
			PayCode errorCode = PayCode.ERROR_QQ_NOT_SUPPORT_PAY;
			cb.onResult(errorCode.getPayCode(), errorCode.getPayDesc());
			return;
		}
		// Set only after every check has passed and just before execApi, so the result activity
		// can find the caller when QQ returns.
		pendingCallback = cb;
		iOpenApi.execApi(api);
	}

	static PaymentRouter.PayCallback getPendingCallback() {
		return pendingCallback;
	}

	static void setPendingCallback(PaymentRouter.PayCallback cb) {
		pendingCallback = cb;
	}

	/**
	 * Codes are grouped as 2000 for success, 4001 to 4008 for general failures, and 5001 to 5002
	 * for QQ-specific ones.
	 */
	public enum PayCode {
		SUCCESS(2000, "支付成功"),
		ERROR_JSON(4001, "json数据解析失败"),
		ERROR_PARAMETER(4002, "参数错误"),
		ERROR_CHANNEL(4003, "错误支付方式"),
		FAIL_CANCEL(4004, "取消支付"),
		ERROR_FAIL(4005, "支付失败"),
		ERROR_WX_NOT_INSTALL(4006, "微信未安装"),
		ERROR_WX_NOT_SUPPORT_PAY(4007, "微信版本不支持"),
		UNKNOWN(4008, "结果未知"),
		ERROR_QQ_NOT_INSTALL(5001, "QQ未安装"),
		ERROR_QQ_NOT_SUPPORT_PAY(5002, "QQ版本不支持");

		private int payCode;
		private String payDesc;

		PayCode(int payCode, String payDesc) {
			this.payCode = payCode;
			this.payDesc = payDesc;
		}

		public int getPayCode() {
			return payCode;
		}

		public String getPayDesc() {
			return payDesc;
		}
	}

	/**
	 * Receives the intent that QQ sends back, turns it into at most one callback call, and then
	 * closes itself.
	 */
	public static class QQPayResultActivity extends Activity implements IOpenApiListener, prefs.SystemSharedPreferencesProvider {
		private IOpenApi openApi;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
			handleIntent(getIntent());
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Replacing the stored intent keeps later getIntent calls in step with the intent
			// being handled now.
			setIntent(intent);
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (openApi == null) {
				openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
			}
			// A false return means the SDK did not accept the intent as a response, so a waiting
			// caller gets UNKNOWN. Otherwise the result reaches the caller through onOpenResponse.
			if (!openApi.handleIntent(intent, this)) {
				if (getPendingCallback() != null) {
					PaymentRouter.PayCallback cb = getPendingCallback();
					PayCode code = PayCode.UNKNOWN;
					cb.onResult(code.getPayCode(), code.getPayDesc());
				}
			}
			// 无论何种原因返回，均不应停留
			setPendingCallback(null);
			// The callback is cleared before finishing, so a later intent cannot report the same
			// payment a second time.
			finish();
		}

		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			// Preferences go through UpgradeKv, which is given this activity as the provider for
			// the platform preferences.
			return com.netease.upgradekv.UpgradeKv.getSharedPreferences(this, name, mode, this);
		}

		@Override
		public SharedPreferences getSystemSharedPreferences(String name, int mode) {
			// Calls super to reach the platform implementation; calling the overridden
			// getSharedPreferences here would loop back into UpgradeKv.
			return super.getSharedPreferences(name, mode);
		}

		@Override
		public void onOpenResponse(BaseResponse baseResponse) {
			// With no payment pending, for example after handleIntent has already cleared the
			// field, the response is dropped.
			if (getPendingCallback() == null) {
				return;
			}
			if (baseResponse instanceof PayResponse) {
				PayResponse res=(PayResponse)baseResponse;
				if (res.isSuccess()) {
					PaymentRouter.PayCallback cb = getPendingCallback();
					PayCode code = PayCode.SUCCESS;
					cb.onResult(code.getPayCode(), code.getPayDesc());
				} else {
					// retCode -1 maps to FAIL_CANCEL (4004), -2 through -6 and -100 map to
					// ERROR_FAIL (4005), -101 maps to ERROR_PARAMETER (4002), and any other value
					// maps to UNKNOWN (4008).
					switch (res.retCode) {
						case -1:
							PaymentRouter.PayCallback cb1 = getPendingCallback();
							PayCode code1 = PayCode.FAIL_CANCEL;
							cb1.onResult(code1.getPayCode(), code1.getPayDesc());
							break;
						case -2:
						case -3:
						case -4:
						case -5:
						case -6:
							PaymentRouter.PayCallback cb2 = getPendingCallback();
							PayCode code2 = PayCode.ERROR_FAIL;
							cb2.onResult(code2.getPayCode(), code2.getPayDesc());
							break;
						case -100:
							PaymentRouter.PayCallback cb3 = getPendingCallback();
							PayCode code3 = PayCode.ERROR_FAIL;
							cb3.onResult(code3.getPayCode(), code3.getPayDesc());
							break;
						case -101:
							PaymentRouter.PayCallback cb4 = getPendingCallback();
							PayCode code4 = PayCode.ERROR_PARAMETER;
							cb4.onResult(code4.getPayCode(), code4.getPayDesc());
							break;
						default:
							PaymentRouter.PayCallback cb5 = getPendingCallback();
							PayCode code5 = PayCode.UNKNOWN;
							cb5.onResult(code5.getPayCode(), code5.getPayDesc());
							break;
					}
				}
			} else {
				// A response that is not a PayResponse still releases the caller, with UNKNOWN.
				PaymentRouter.PayCallback cb = getPendingCallback();
				PayCode code = PayCode.UNKNOWN;
				cb.onResult(code.getPayCode(), code.getPayDesc());
			}
		}
	}
}
