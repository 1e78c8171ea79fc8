/*
 * Serializable data model of a chat group, meant for Gson. Fields with snake_case JSON keys are
 * mapped by SerializedName and the rest by their field names. Because the class has a no-arg
 * constructor, fields whose key is absent keep the defaults shown here. getAllTags joins the
 * primary and secondary tags into one list.
 */
package com.netease.android.cloudgame.plugin.livechat.data

import com.google.gson.annotations.SerializedName
import app.download.SpecialTagType
import java.io.Serializable

class GroupInfo : Serializable {
    var id: String? = null
    var tname: String? = null
    var tid: String? = null
    var owner: String? = null
    var icon: String? = null
    var announcement: String? = null
    var intro: String? = null

    @SerializedName("tag_type")
    var tagType: Int = 0

    @SerializedName("tag_code")
    var tagCode: String? = null

    @SerializedName("primary_tag")
    var primaryTag: String? = null

    @SerializedName("primary_tag_icon")
    var primaryTagIcon: String? = null

    @SerializedName("primary_tag_id")
    var primaryTagId: String? = null

    @SerializedName("secondary_tags")
    var secondaryTags: List<String>? = null

    @SerializedName("create_time")
    var createTime: Long = 0

    @SerializedName("update_time")
    var updateTime: Long = 0

    @SerializedName("update_announcement_accid")
    var updateAnnouncementAccid: String? = null

    @SerializedName("update_announcement_time")
    var updateAnnouncementTime: Long = 0

    @SerializedName("group_member_cnt")
    var groupMemberCnt: Int = 0

    @SerializedName("group_member_limit")
    var groupMemberLimit: Int = 0

    @SerializedName("is_delete")
    var isDelete: Boolean = false

    @SerializedName("group_join_need_verify")
    var groupJoinNeedVerify: Boolean = false

    @SerializedName("user_in_group")
    var userInGroup: Boolean = false

    @SerializedName("group_invite_msg")
    var groupInviteMsg: String? = null

    @SerializedName("group_manager")
    var groupManager: List<GroupManager>? = null

    @SerializedName("is_black")
    var isBlack: Boolean = false

    /**
     * The default comes from SpecialTagType.defaultType() rather than 0.
     */
    @SerializedName("special_tag")
    var specialTag: Int = SpecialTagType.defaultType()

    /**
     * Returns a new list with the primary tag first, followed by the secondary tags in order. For
     * example, primary "RPG" and secondary ["PvP","Co-op"] give ["RPG","PvP","Co-op"]. A null or
     * empty primary tag is left out, and secondary entries are added without any filtering.
     */
    fun getAllTags(): List<String> {
        val allTags = ArrayList<String>()
        if (!primaryTag.isNullOrEmpty()) {
            allTags.add(primaryTag!!)
        }
        if (!secondaryTags.isNullOrEmpty()) {
            allTags.addAll(secondaryTags!!)
        }
        return allTags
    }
}
