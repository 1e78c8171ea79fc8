package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What the user can exchange now: the available coins, the free-time packs (PC and mobile), and for
 * cash the threshold, the amount in hundredths of a yuan, the tax rate in percent and the Alipay
 * account on record.
 */
public final class TransferInfo implements Serializable {
    @SerializedName("coin_count")
    public int coinCount;
    @SerializedName("cash_threshold")
    public int cashThreshold;
    @SerializedName("cash_threshold_warn")
    public String cashThresholdWarn;
    @SerializedName("exchange_tip")
    public String exchangeTip;
    @SerializedName("pc_opts")
    public List<TimeExchangeOpt> pcOpts;
    @SerializedName("mobile_opts")
    public List<TimeExchangeOpt> mobileOpts;
    @SerializedName("available_transfer_amount")
    public int availableTransferAmount;
    @SerializedName("tax_rate")
    public float taxRate;
    @SerializedName("alipay_account")
    public String alipayAccount;
    @SerializedName("alipay_real_name")
    public String alipayRealName;
}
