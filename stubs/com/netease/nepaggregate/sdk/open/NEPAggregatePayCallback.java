// Stand-in for the maker's aggregate pay SDK: receives the result of one payment.
package com.netease.nepaggregate.sdk.open;

public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
