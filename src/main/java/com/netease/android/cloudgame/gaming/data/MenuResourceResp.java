package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;

/**
 * One resource of a game's in-game menu (/api/v2/ball_res): an activity page shown inside the
 * menu, or an in-app link ("inner_res").
 */
public class MenuResourceResp {
    public static final String JUMP_ACTIVITY = "activity";

    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("title")
    private String menuResourceTitle;
    @SerializedName("icon")
    private String menuResourceIconPath;
    /** Text the floating ball shows for it. */
    @SerializedName("ball_desc")
    private String menuBallDesc;
    /** Text of the toast that points at it. */
    @SerializedName("desc")
    private String menResourceDesc;
    @SerializedName("jump_type")
    private String menuResourceJumpType;
    @SerializedName("jump_link")
    private String menuResourceJumpLink;

    public String getResourceId() {
        return resourceId;
    }

    public String getMenuResourceTitle() {
        return menuResourceTitle;
    }

    public String getMenuResourceIconPath() {
        return menuResourceIconPath;
    }

    public String getMenuBallDesc() {
        return menuBallDesc;
    }

    public String getMenResourceDesc() {
        return menResourceDesc;
    }

    public String getMenuResourceJumpType() {
        return menuResourceJumpType;
    }

    public String getMenuResourceJumpLink() {
        return menuResourceJumpLink;
    }

    /** An activity page stays selected in the menu while it is open. */
    public boolean isOpenActivityJumpType() {
        return JUMP_ACTIVITY.equals(menuResourceJumpType);
    }
}
