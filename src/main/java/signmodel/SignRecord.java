package signmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A day of the sign-in calendar that the user has signed: its place in the calendar and when. */
public final class SignRecord implements Serializable {
    @SerializedName("index")
    public int index;
    @SerializedName("sign_time")
    public long signTime;
}
