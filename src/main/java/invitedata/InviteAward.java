package invitedata;

import com.google.gson.annotations.SerializedName;

/** An award the user has earned by inviting new users: its name, the text of its number, and its amount. */
public final class InviteAward {
    @SerializedName("title")
    public String title;
    @SerializedName("number")
    public String number;
    @SerializedName("amount")
    public int amount;
}
