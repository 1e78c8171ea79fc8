/*
 * Holds one floating activity entry as mapped by Gson, and defines value equality over all six
 * fields. Two entries with the same content therefore compare equal and hash alike, even when they
 * are separate objects.
 */
package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HotActivityInfo : Serializable {
    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("btn_text")
    var btnTxt: String? = null

    @SerializedName("link")
    var jumpLink: String? = null

    // 是否是打卡活动
    var isDakaActivity: Boolean = false

    /**
     * The exact javaClass check means an instance never equals an instance of a subclass.
     * isDakaActivity has no serialized key here, so it defaults to false unless set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HotActivityInfo
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (btnTxt != other.btnTxt) return false
        if (jumpLink != other.jumpLink) return false
        if (isDakaActivity != other.isDakaActivity) return false

        return true
    }

    /**
     * Uses the same fields as equals, with null counting as 0 and the usual factor of 31, so equal
     * entries hash alike. Since the fields are mutable, changing one while the entry sits in a
     * hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = icon?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (btnTxt?.hashCode() ?: 0)
        result = 31 * result + (jumpLink?.hashCode() ?: 0)
        result = 31 * result + isDakaActivity.hashCode()
        return result
    }
}
