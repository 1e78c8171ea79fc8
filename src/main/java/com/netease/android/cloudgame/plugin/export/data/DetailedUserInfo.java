/*
 * A plain holder that Gson fills by the SerializedName keys; being Serializable, it can travel
 * whole inside an Intent or Bundle.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A user's profile as the user info card shows it. sex: 1 male, 2 female, 0 unknown; age -1 when hidden. */
public class DetailedUserInfo implements Serializable {

    /**
     * Each field stays at its Java default (null, 0 or false) when the reply lacks its key.
     */
    @SerializedName("user_id")
    public String userId;
    @SerializedName("yunxin_account")
    public String yunXinAccount;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("nickname_color")
    public String nickNameColor;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("avatar_frame")
    public String avatarFrame;
    /**
     * An absent sex reads 0, which means unknown.
     */
    @SerializedName("sex")
    public int sex;
    /**
     * Gson builds the object through its no-arg constructor, so when the key is absent, age keeps
     * -1 and reads as hidden.
     */
    @SerializedName("age")
    public int age = -1;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("constellation")
    public String constellation;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("level")
    public int level;
    /** 0 none, 1 following, 2 followed by, 3 mutual. */
    @SerializedName("relation")
    public int relation;
    /**
     * Counts come as plain ints and read 0 when absent.
     */
    @SerializedName("follow_count")
    public int followCount;
    @SerializedName("fans_count")
    public int fansCount;
    @SerializedName("game_label")
    public String gameLabel;
    /**
     * Starts empty, so a reply without the key leaves an empty list.
     */
    @SerializedName("game_labels")
    public List<String> gameLabels = new ArrayList<>();
    @SerializedName("show_vip")
    public boolean showVip;
    /**
     * show_vip and is_vip arrive as separate keys and are kept apart here; neither is derived from
     * the other.
     */
    @SerializedName("is_vip")
    public boolean isVip;
    @SerializedName("is_limit_mobile_vip")
    public boolean isLimitMobileVip;
    @SerializedName("last_order_type")
    public String lastOrderType;
    @SerializedName("certified")
    public boolean certified;
    @SerializedName("blocked")
    public boolean blocked;
    @SerializedName("has_color_privilege")
    public boolean hasColorPrivilege;
    @SerializedName("identity_type")
    public int identityType;
    @SerializedName("room_enter_animation")
    public int roomEnterAnimation;
    @SerializedName("parent_control_switch")
    public boolean parentControlSwitch;
    @SerializedName("is_potential")
    public boolean isPotential;
}
