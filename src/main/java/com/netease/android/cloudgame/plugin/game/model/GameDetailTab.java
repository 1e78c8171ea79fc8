/*
 * One tab of the game detail page as Gson reads it: a display name, a string type key and a
 * default flag. The default flag stays false when is_default is missing, and both strings stay
 * null.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameDetailTab implements Serializable {
    @SerializedName(value = "tab_name")
    private String tabName;

    @SerializedName(value = "is_default")
    private boolean isDefault;

    @SerializedName(value = "tab_type")
    private String tabType;

    public final String getTabName() {
        return tabName;
    }

    public final String getTabType() {
        return tabType;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public final void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
