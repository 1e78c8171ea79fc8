package sign;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import com.netease.android.cloudgame.plugin.sign.model.SignAward;

/** One day of the sign-in calendar: its place (index), the growth it gives and its awards (VIPs get vipAwards). */
public final class SignInfo implements Serializable {
    @SerializedName("index")
    public int index;
    @SerializedName("growth_value")
    public int growthValue;
    @SerializedName("awards")
    public List<SignAward> awards;
    @SerializedName("vip_awards")
    public List<SignAward> vipAwards;
}
