package signmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import com.netease.android.cloudgame.plugin.sign.model.SignAward;

/** A day of the sign-in calendar that the user has signed: its place in the calendar, when, and the awards given. */
public final class SignRecord implements Serializable {
    @SerializedName("index")
    public int index;
    @SerializedName("sign_time")
    public long signTime;
    @SerializedName("awards")
    public List<SignAward> awards;
}
