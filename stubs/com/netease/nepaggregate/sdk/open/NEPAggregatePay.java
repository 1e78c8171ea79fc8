// Stand-in for the maker's aggregate pay SDK (Alipay and WeChat Pay). No payment is ever made
// here: every payment answers ERROR_FAIL, posted to the main thread, so nothing counts as paid.
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class NEPAggregatePay {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NEPAggregatePay(Activity activity) {
    }

    public void aliPay(String orderJson, NEPAggregatePayCallback callback) {
        fail(callback);
    }

    public void wxPay(String orderJson, NEPAggregatePayCallback callback) {
        fail(callback);
    }

    private void fail(NEPAggregatePayCallback callback) {
        handler.post(() -> callback.onResult(new NEPAggregatePayResult(NEPAggregatePayResult.PayCode.ERROR_FAIL)));
    }
}
