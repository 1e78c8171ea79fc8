/*
 * Gson model of a PC recharge option, with a helper that divides its total coins by a price and
 * shows the result in minutes.
 */
package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PcRechargeResponse {
    @SerializedName("coins")
    public int coins;

    @SerializedName("coins_given")
    public int coinsGiven;

    @SerializedName("preferential_price")
    public String preferentialPrice;


    @SerializedName("update_time")
    public long updateTime;

    /**
     * Non-positive prices are treated as 1 to avoid dividing by zero. Example: 500 coins plus 100
     * given at price 2 gives 600/2/60 = 5.0, formatted with one decimal.
     */
    public String formatTimePerPrice(double price) {
        if (price <= 0) {
            price = 1;
        }
        DecimalFormat df = new DecimalFormat("####0.0");
        double mins = (coins + coinsGiven) / price / 60;
        return df.format(mins);
    }

    /**
     * List subtype that gives Gson a concrete type for JSON arrays of options; add only delegates.
     */
    public static class PcRechargeArrayResponse extends ArrayList<PcRechargeResponse> {
        @Override
        public boolean add(PcRechargeResponse pcZoneResponse) {
            return super.add(pcZoneResponse);
        }
    }
}
