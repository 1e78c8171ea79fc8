/*
 * Carries a `first` flag and an optional recharge payload decoded from an HTTP response;
 * getRecharge returns null when the response has no recharge object.
 */
package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class FirstPriceResp extends SimpleHttp.Response {
    @SerializedName("first")
    private boolean first;
    @SerializedName("recharge")
    private PcRechargeResponse recharge = null;

    public final boolean getFirst() {
        return this.first;
    }

    public final void setFirst(boolean first) {
        this.first = first;
    }

    public final PcRechargeResponse getRecharge() {
        return this.recharge;
    }

    public final void setRecharge(PcRechargeResponse recharge) {
        this.recharge = recharge;
    }
}
