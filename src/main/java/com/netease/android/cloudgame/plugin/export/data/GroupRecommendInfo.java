package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A chat group as group lists and recommendations show it. */
public class GroupRecommendInfo implements Serializable {

    /** The IM team id. */
    @SerializedName("tid")
    public String tid;
    @SerializedName("tname")
    public String tname;
    @SerializedName("intro")
    public String intro;
    @SerializedName("icon")
    public String icon;
    @SerializedName("game_code")
    public String gameCode;
    /** 0 shows the primary tag in the first style, other values in the second. */
    @SerializedName("tag_type")
    public int tagType;
    @SerializedName("primary_tag")
    public String primaryTag;
    @SerializedName("primary_tag_icon")
    public String primaryTagIcon;
    @SerializedName("secondary_tags")
    public List<String> secondaryTags;
    @SerializedName("special_tag")
    public String specialTag;
    @SerializedName("group_member_num")
    public int groupMemberNum;
    @SerializedName("group_member_limit")
    public int groupMemberLimit;
    @SerializedName("is_in_group")
    public boolean isInGroup;
    @SerializedName("is_delete")
    public boolean isDelete;
}
