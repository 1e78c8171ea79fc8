package com.netease.android.cloudgame.plugin.livechat.data

import app.account.model.SessionInfo
import com.google.gson.annotations.SerializedName

/**
 * A group system notice as it arrives in a custom notification (join request, invitation, their
 * outcome), with the fields of table_group_sys_notice.
 */
class GroupSysNotification {
    @SerializedName("notice_type")
    var noticeType: Int? = null

    @SerializedName("invitor_id")
    var invitorId: String? = null

    @SerializedName("invitor_name")
    var invitorName: String? = null

    @SerializedName("invited_id")
    var invitedId: String? = null

    @SerializedName("invited_name")
    var invitedName: String? = null

    @SerializedName("operator_id")
    var operatorId: String? = null

    @SerializedName("operator_icon")
    var operatorIcon: String? = null

    @SerializedName("operator_name")
    var operatorName: String? = null

    @SerializedName("notice_msg")
    var noticeMsg: String? = null

    @SerializedName("tid")
    var tid: String? = null

    @SerializedName("notice_time")
    var noticeTime: Long = 0

    @SerializedName("notice_uuid")
    var noticeUuid: String? = null

    /**
     * The stored notice, in the fields the notice screen answers it from: the group in ticket, the
     * inviter in name and the invited (or applying) user in userId, the request's uuid in extra,
     * waiting for an answer (success, the outcome whose notice keeps its accept and refuse buttons); its timestamp is the row id once stored.
     */
    fun toGroupSysNotice(): SessionInfo = SessionInfo().also {
        it.stage = noticeType ?: SessionInfo.Stage.INSTANCE.none
        it.name = invitorId
        it.universalName = invitorName
        it.userId = invitedId
        it.label = invitedName
        it.pop = operatorId
        it.elasticNetTime = operatorName
        it.avatarUrl = operatorIcon
        it.remark = noticeMsg
        it.ticket = tid
        it.universalId = noticeTime
        it.extra = noticeUuid
        it.mode = SessionInfo.Completion.INSTANCE.success
    }
}
