package com.netease.android.cloudgame.gaming.net;

import g4.c_2;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PcRechargeResponse {
    @c_2("coins")
    public int coins;

    @c_2("coins_given")
    public int coinsGiven;

    @c_2("preferential_price")
    public String preferentialPrice;


    @c_2("update_time")
    public long updateTime;

    /**
     * Minutes of play bought, with one decimal. A price of zero or below is treated as 1 to avoid
     * dividing by it. Example: 300 + 60 coins at price 2 gives 360 / 2 / 60 = 3.0.
     */
    public String formatTimePerPrice(double price) {
        if (price <= 0) {
            price = 1;
        }
        DecimalFormat df = new DecimalFormat("####0.0");
        double mins = (coins + coinsGiven) / price / 60;
        return df.format(mins);
    }

    public static class PcRechargeArrayResponse extends ArrayList<PcRechargeResponse> {
        @Override
        public boolean add(PcRechargeResponse pcZoneResponse) {
            return super.add(pcZoneResponse);
        }
    }
}
