/*
 * Shows group notices in a list, choosing each row's layout and behaviour by a SessionInfo.Stage
 * value registered with MultiTypeAdapter. Every row fills avatar, title and time through
 * NoticeViewHolder.bindNotice. The idle, starting and playing rows add a reason and accept/reject
 * buttons that send the decision through LiveChatGroupService; on the result they either record an
 * outcome through ILiveChatService or show the server's message. updateStatusViews then turns the
 * row's mode into either the two buttons or a single status label. The three action delegates are
 * near-copies, so a change to one usually has to be repeated in the others.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.account.model.SessionInfo
import app.account.model.SessionInfo.Completion.INSTANCE as Outcome
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import livechat.LiveChatGroupService
import adapter.BaseViewHolder
import adapter.ItemTypeDelegate
import adapter.MultiTypeAdapter
import item.ItemData

/**
 * Nine stage values are registered in init, each with its own delegate; the adapter's context is
 * also used by NoticeViewHolder to load avatars.
 */
class GroupNoticeAdapter(context: Context) : MultiTypeAdapter(context) {
    init {
        // Plain notice row with no buttons, whose title is fixed text instead of the session's
        // own.
        registerItemType(SessionInfo.Stage.INSTANCE.none, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                // Both casts rely on the item data being a SessionInfo and on the holder coming
                // from this delegate's onCreateViewHolder, which returns a NoticeViewHolder;
                // anything else throws ClassCastException.
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
                // Must run after bindNotice, which sets the title from elasticNetTime; in the
                // reverse order the fixed notice title would be overwritten.
                viewHolder.titleView.setText(LiveChatStrings.noticeTitle.getResString())
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(LiveChatLayouts.itemNotice, parent, false)
                return NoticeViewHolder(view)
            }
        })
        // Join-request row: the decision goes through managerProcessJoinApply with ticket, name,
        // userId and extra, each null field turned into an empty string.
        registerItemType(SessionInfo.Stage.INSTANCE.idle, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
                // 绑定内容
                holder.setText(LiveChatIds.reason, comment.remark)
                // Listeners are set again on every bind, so a recycled row always acts on the
                // comment it currently shows, not on a previous one.
                holder.setOnClickListener(LiveChatIds.acceptButton) { view -> onAcceptClick(comment, view) }
                holder.setOnClickListener(LiveChatIds.rejectButton) { view -> onRejectClick(comment, view) }
                // 绑定状态
                updateStatusViews(holder, comment)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(LiveChatLayouts.itemAction, parent, false)
                return NoticeViewHolder(view)
            }

            // Sends true for accept; the view argument is not used. The result comes back through
            // the two lambdas, not through a return value.
            private fun onAcceptClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .managerProcessJoinApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(), comment.userId.nullToEmpty(),
                        comment.extra.nullToEmpty(), true,
                        { onAcceptSuccess(comment, it) },
                        { code, msg -> onAcceptError(comment, code, msg) })
            }

            // Shows the "处理成功" (processed) toast and records the comment as Outcome.pending, which
            // updateStatusViews labels "已同意" (agreed) in place of the buttons. The response body
            // is not read.
            private fun onAcceptSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.pending)
            }

            // Codes that isSpecialErrorCode accepts end here with no toast and no status change.
            // Any other failure passes extra (or "" when null) to markNotificationsRead with
            // Outcome.unknown, the value updateStatusViews labels "已过期" (expired), and then shows
            // the server message.
            private fun onAcceptError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }

            // Same request as accepting, but with false.
            private fun onRejectClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .managerProcessJoinApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(), comment.userId.nullToEmpty(),
                        comment.extra.nullToEmpty(), false,
                        { onRejectSuccess(comment, it) },
                        { code, msg -> onRejectError(comment, code, msg) })
            }

            // A successful rejection is recorded as Outcome.failure, which updateStatusViews shows
            // as "已拒绝" (rejected).
            private fun onRejectSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.failure)
            }

            // Handled like onAcceptError: a special code is ignored, and any other code marks the
            // notice with Outcome.unknown before msg is shown.
            private fun onRejectError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }
        })
        // Invitation row: layout and binding match the idle row, but the decision goes through
        // userProcessInviteApply, which takes no userId.
        registerItemType(SessionInfo.Stage.INSTANCE.starting, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(LiveChatLayouts.itemAction, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
                // 绑定内容
                holder.setText(LiveChatIds.reason, comment.remark)
                holder.setOnClickListener(LiveChatIds.acceptButton) { view -> onAcceptClick(comment, view) }
                holder.setOnClickListener(LiveChatIds.rejectButton) { view -> onRejectClick(comment, view) }
                // 绑定状态
                updateStatusViews(holder, comment)
            }

            // Passes ticket, name, extra and true; extra becomes "" through the elvis operator
            // here, while ticket and name use nullToEmpty.
            private fun onAcceptClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .userProcessInviteApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(),
                        comment.extra ?: "", true,
                        { onAcceptSuccess(comment, it) },
                        { code, msg -> onAcceptError(comment, code, msg) })
            }

            // An accepted invitation is marked Outcome.pending, the same as an accepted join
            // request.
            private fun onAcceptSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.pending)
            }

            // A special error code is dropped silently; any other code marks the invitation notice
            // with Outcome.unknown before msg is shown.
            private fun onAcceptError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }

            // Rejecting the invitation sends false through the same userProcessInviteApply call.
            private fun onRejectClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .userProcessInviteApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(),
                        comment.extra ?: "", false,
                        { onRejectSuccess(comment, it) },
                        { code, msg -> onRejectError(comment, code, msg) })
            }

            // Outcome.failure here drives the "已拒绝" label on the next bind.
            private fun onRejectSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.failure)
            }

            // Same error path as the invitation accept.
            private fun onRejectError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }
        })

        // Playing-stage row: its code matches the idle delegate, so it also processes a join
        // request through managerProcessJoinApply with userId.
        registerItemType(SessionInfo.Stage.INSTANCE.playing, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(LiveChatLayouts.itemAction, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
                // 绑定内容
                holder.setText(LiveChatIds.reason, comment.remark)
                holder.setOnClickListener(LiveChatIds.acceptButton) { view -> onAcceptClick(comment, view) }
                holder.setOnClickListener(LiveChatIds.rejectButton) { view -> onRejectClick(comment, view) }
                // 绑定状态
                updateStatusViews(holder, comment)
            }

            // Identical to the idle row's accept, so the two must be kept in step when the request
            // arguments change.
            private fun onAcceptClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .managerProcessJoinApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(), comment.userId.nullToEmpty(),
                        comment.extra.nullToEmpty(), true,
                        { onAcceptSuccess(comment, it) },
                        { code, msg -> onAcceptError(comment, code, msg) })
            }

            // Success leaves the row for updateStatusViews to show as "已同意".
            private fun onAcceptSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.pending)
            }

            // Special codes return early; other failures set Outcome.unknown through
            // markNotificationsRead and show msg.
            private fun onAcceptError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }

            // Rejection sends false through the same join-request call.
            private fun onRejectClick(comment: SessionInfo, view: View) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                    .managerProcessJoinApply(comment.ticket.nullToEmpty(), comment.name.nullToEmpty(), comment.userId.nullToEmpty(),
                        comment.extra.nullToEmpty(), false,
                        { onRejectSuccess(comment, it) },
                        { code, msg -> onRejectError(comment, code, msg) })
            }

            // Recorded as Outcome.failure, matching the idle row's reject.
            private fun onRejectSuccess(comment: SessionInfo, response: SimpleHttp.Response) {
                ToastUtils.showErrorToast("处理成功")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .updateNotificationStatus(comment, Outcome.failure)
            }

            // Same error path as this delegate's onAcceptError.
            private fun onRejectError(comment: SessionInfo, code: Int, msg: String) {
                if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) {
                    return
                }
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .markNotificationsRead(comment.extra ?: "", Outcome.unknown)
                ToastUtils.showIconToast(msg)
            }
        })

        // Stopped-stage row uses the itemStatus layout and shows the reason, but sets no listeners
        // and does not call updateStatusViews, so status and buttons are whatever that layout
        // defines.
        registerItemType(SessionInfo.Stage.INSTANCE.stopped, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                // Inflates with the adapter's context instead of parent.context, unlike the first
                // four delegates; parent is still passed so layout params resolve against it, and
                // attach is false.
                val view = LayoutInflater.from(context).inflate(LiveChatLayouts.itemStatus, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
                // 绑定内容
                holder.setText(LiveChatIds.reason, comment.remark)
            }
        })
        // The failed, paused, retrying and finished rows use itemNotice and only call bindNotice,
        // so unlike the none row they keep the session's own title.
        registerItemType(SessionInfo.Stage.INSTANCE.failed, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(context).inflate(LiveChatLayouts.itemNotice, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
            }
        })
        registerItemType(SessionInfo.Stage.INSTANCE.paused, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(context).inflate(LiveChatLayouts.itemNotice, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
            }
        })
        registerItemType(SessionInfo.Stage.INSTANCE.retrying, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(context).inflate(LiveChatLayouts.itemNotice, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
            }
        })
        registerItemType(SessionInfo.Stage.INSTANCE.finished, object : ItemTypeDelegate() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val view = LayoutInflater.from(context).inflate(LiveChatLayouts.itemNotice, parent, false)
                return NoticeViewHolder(view)
            }

            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payloads: List<Any>
            ) {
                val comment = item.data as SessionInfo
                val viewHolder = holder as NoticeViewHolder
                viewHolder.bindNotice(comment)
            }
        })
    }

    /**
     * Decides a row's controls from comment.mode; called only by the three action delegates, after
     * their listeners are set.
     */
    private fun updateStatusViews(
        holder: BaseViewHolder,
        comment: SessionInfo
    ) {
        // If mode matches neither branch, nothing is changed, so a recycled row keeps the
        // visibility and label from its previous item.
        when (comment.mode) {
            // Only success keeps both buttons and hides the label, leaving the request open to a
            // decision.
            Outcome.success -> {
                holder.setVisibility(LiveChatIds.statusView, View.GONE)
                holder.setVisibility(LiveChatIds.acceptButton, View.VISIBLE)
                holder.setVisibility(LiveChatIds.rejectButton, View.VISIBLE)
            }

            // Any other handled outcome hides both buttons and shows one label: pending gives
            // "已同意" (agreed), failure "已拒绝" (rejected), timeout "已处理" (handled), unknown "已过期"
            // (expired). Example: after a successful reject, updateNotificationStatus receives
            // failure, so a later bind with that mode shows "已拒绝" and no buttons.
            Outcome.pending, Outcome.failure, Outcome.timeout, Outcome.unknown -> {
                holder.setVisibility(LiveChatIds.statusView, View.VISIBLE)
                holder.setVisibility(LiveChatIds.acceptButton, View.GONE)
                holder.setVisibility(LiveChatIds.rejectButton, View.GONE)
                if (comment.mode == Outcome.pending) {
                    holder.setText(LiveChatIds.statusView, "已同意")
                } else if (comment.mode == Outcome.failure) {
                    holder.setText(LiveChatIds.statusView, "已拒绝")
                } else if (comment.mode == Outcome.timeout) {
                    holder.setText(LiveChatIds.statusView, "已处理")
                } else if (comment.mode == Outcome.unknown) {
                    holder.setText(LiveChatIds.statusView, "已过期")
                }
            }
        }
    }

    /**
     * Inner so it can reach the adapter's context for image loading; the three views are looked up
     * once per holder.
     */
    inner class NoticeViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Public because the none row overrides the title after bindNotice. Each layout used
         * (itemNotice, itemAction, itemStatus) must hold TextViews under title and time and an
         * ImageView under noticeAvatar, or the casts fail when the holder is created.
         */
        val titleView: TextView = getView(LiveChatIds.title) as TextView

        private val timeView: TextView = getView(LiveChatIds.time) as TextView
        private val avatarView: ImageView = getView(LiveChatIds.noticeAvatar) as ImageView

        /**
         * Sets the parts shared by every row; reason, buttons and status are bound by the
         * delegates.
         */
        fun bindNotice(comment: SessionInfo) {
            // 绑定头像+标题+时间
            titleView.setText(comment.elasticNetTime)
            // universalId is turned into the displayed date by TimeUtils.formatDate.
            timeView.setText(TimeUtils.formatDate(comment.universalId))
            // LiveChatDrawables.defaultAvatar is the placeholder while avatarUrl loads.
            ImageLoader.glideLoader.displayUrlWithPlaceholder(this@GroupNoticeAdapter.context, avatarView, comment.avatarUrl, LiveChatDrawables.defaultAvatar)
        }
    }

}
