package sign;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One day of the sign-in calendar: its place (index) and the growth it gives. */
public final class SignInfo implements Serializable {
    @SerializedName("index")
    public int index;
    @SerializedName("growth_value")
    public int growthValue;
}
