package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the start-game dialog button request: extra buttons and the tip under them.
 */
public class StartGameDialogButtonResp implements Serializable {
    @SerializedName("button_list")
    private List<StartGameDialogButton> buttonList;

    @SerializedName("bottom_tip")
    private String bottomTip;

    /** The user group and people list the buttons were chosen for; reported with pay clicks. */
    @SerializedName("user_group_type")
    private String userGroupType;

    @SerializedName("people_list_id")
    private String peopleListId;

    public List<StartGameDialogButton> getButtonList() {
        return buttonList;
    }

    public String getBottomTip() {
        return bottomTip;
    }

    public String getUserGroupType() {
        return userGroupType;
    }

    public String getPeopleListId() {
        return peopleListId;
    }
}
