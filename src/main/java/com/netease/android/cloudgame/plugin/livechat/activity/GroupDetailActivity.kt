/*
 * Shows a chat group's details and lets the signed-in account act on the group according to its
 * role, which comes from comparing selfAccid with the group's owner and manager ids. Group data
 * comes from the intent and from an observer on the data service, and each update rebinds the
 * header, the role-dependent buttons, the manager row, the member grid, the mute row and the
 * blacklist row. Edits open picker screens under distinct request codes. onActivityResult then
 * drops ids that are already present and calls a group service, whose callbacks toast and reload
 * the affected row. Member events from the chat service re-request group info and post a debounced
 * reload through a main-thread handler.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.LiveGroupServiceImpl
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.utils.colorOf as color
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawableById as drawable
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.sizeOrZero
import com.netease.android.cloudgame.utils.getResString as string
import com.netease.android.cloudgame.view.SimpleUserItemView
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.model.TeamMember
import app.activityresult.ApplicationHolder
import chatevent.LeaveGroupEvent
import app.contract.ContactApi
import app.contract.ViewStateUpdater
import app.contract.UserInfoService
import app.livechat.binding.LiveChatSettingsBinding
import groupevent.GroupDismissedEvent
import app.download.SpecialTagType
import com.alibaba.android.arouter.launcher.ARouter
import linktext.LinkTextHelper
import livechat.LiveChatGroupService
import livechat.LiveChatDataService
import logging.Logger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.res2.ServiceLocator
import share.ShareListener
import share.ShareResult
import share.ShareService
import app.share.ShareContent
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import java.io.File

/**
 * Opened by router path and expects the group id under the extra "Group_Tid" or a serialized
 * GroupInfo under "Group_Info"; it closes at once if neither gives a non-empty id. As a live chat
 * listener it receives member and team changes for this group between registration in onCreate and
 * removal in onDestroy.
 */
@Route(path = "/livechat/GroupDetailActivity")
class GroupDetailActivity : BaseActivity(), ILiveChatService.LiveChatListener {

    /**
     * Inflated in onCreate before any view is touched, so every method that reads binding must run
     * after that point.
     */
    private lateinit var binding: LiveChatSettingsBinding

    /**
     * Resolved once in onCreate, from the extra or from groupInfo.tid. Several calls use
     * groupTid!! and depend on onCreate returning early when the id stayed empty.
     */
    internal var groupTid: String? = null
    /**
     * Null until the intent or the group info observer supplies it. While it is null, role checks
     * find no managers and runIfPermitted runs nothing.
     */
    internal var groupInfo: GroupInfo? = null
    private val logTag = "GroupDetailActivity"
    /**
     * Request codes for the picker and crop screens. Each value is distinct, so onActivityResult
     * routes a returning result to exactly one branch.
     */
    private val addMemberRequest = 0x100
    private val kickMemberRequest = 0x101
    private val addManagerRequest = 0x102
    private val deleteManagerRequest = 0x103
    /**
     * Visible within the module; onActivityResult matches it to start the circle crop of the
     * picked image.
     */
    internal val pickImageRequest = 0x104
    private val cropImageRequest = 0x105
    private val addMuteRequest = 0x106
    private val deleteMuteRequest = 0x107
    private val addBlockRequest = 0x108
    private val deleteBlacklistRequest = 0x109
    /**
     * Read once when the activity object is built, with an empty-string default. isOwner and
     * isManager compare it against the group's owner and manager ids, and the manager and kick
     * pickers put it in their exclude list.
     */
    private var selfAccid: String? =
        ServiceLocator.get(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "")
    /**
     * Latest member list from the chat service. addMember pre-selects these accounts, and the
     * add-member result is filtered against them.
     */
    private val teamMembers = arrayListOf<TeamMember>()
    /**
     * Cached first page of muted users, filled by loadMuteList. It is read only to drop
     * already-muted ids from a picker result before adding.
     */
    private val muteMembers = arrayListOf<GroupMemberInfo>()
    /**
     * Same role as muteMembers for the blacklist, filled by loadBlacklist and read when filtering
     * the add-to-blacklist result.
     */
    private val blacklistMembers = arrayListOf<GroupMemberInfo>()
    /**
     * Main-looper handler that works as a debouncer. scheduleRefresh only posts message 0, and
     * handling it reloads the member grid, the cached team members and the mute list in one pass.
     */
    private val refreshHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            loadGroupMembers()
            loadTeamMembers()
            loadMuteList()
        }
    }

    /**
     * True when the signed-in id equals the owner id. With no group info the right side is null,
     * so the result is false unless selfAccid is also null.
     */
    private fun isOwner(): Boolean {
        return selfAccid == groupInfo?.owner
    }

    /**
     * Owners count as managers; anyone else must appear in groupManager by yunxinAccid. Example:
     * with managers [a, b], selfAccid b gives true and selfAccid c gives false.
     */
    private fun isManager(): Boolean {
        return isOwner() || groupInfo?.groupManager?.firstOrNull { it.yunxinAccid == selfAccid } != null
    }

    /**
     * Gate around every write action, with two checks in order. First, if saveAccountFlag returns
     * true for AccountKey.room_black_phone, a forbidden toast is shown and nothing else happens.
     * Second, a group marked isBlack shows a banned toast instead of running the action. With
     * groupInfo null, neither a toast nor the action runs, so actions do nothing until group data
     * arrives.
     */
    private fun runIfPermitted(action: () -> Unit) {
        if (ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.room_black_phone, false)) {
            ToastUtils.showIconToastRes(LiveChatStrings.black_phone_forbidden)
            return
        }
        groupInfo?.let {
            if (it.isBlack) {
                ToastUtils.showIconToastRes(LiveChatStrings.group_banned_tip)
            } else {
                action()
            }
        }
    }

    /**
     * Rebuilds every role-dependent control and runs again on each group info update. For that
     * reason every branch both sets and clears listeners and visibility; otherwise a handler
     * installed for an earlier role would survive a role change.
     */
    private fun refreshUserAction() {
        // Managers get five editable rows. Each has a visible indicator image and a debounced
        // click handler that runs its settings action through runIfPermitted.
        if (isManager()) {
            binding.badgeImage.visibility = View.VISIBLE
            binding.detailLayout.setDebouncedClickListener {
                runIfPermitted {
                    OpenImagePickerAction(this)()
                }
            }
            binding.footerImage.visibility = View.VISIBLE
            binding.footerLayout.setDebouncedClickListener {
                runIfPermitted {
                    OpenGroupSettingsType1Action(this)()
                }
            }
            binding.iconImage.visibility = View.VISIBLE
            binding.bottomLayout.setDebouncedClickListener {
                runIfPermitted {
                    OpenGroupSettingsType2Action(this)()
                }
            }
            binding.closeImage.visibility = View.VISIBLE
            binding.extraLayout.setDebouncedClickListener {
                runIfPermitted {
                    OpenGroupSettingsType3Action(this)()
                }
            }
            binding.avatarImage.visibility = View.VISIBLE
            binding.headerLayout.setDebouncedClickListener {
                runIfPermitted {
                    OpenGroupSettingsType4Action(this)()
                }
            }
        } else {
            // Non-managers lose the indicators and click handlers of the same five rows. The
            // exception is headerLayout, which still opens a read-only announcement dialog when
            // there is announcement text.
            binding.badgeImage.visibility = View.GONE
            binding.detailLayout.setOnClickListener(null)
            binding.footerImage.visibility = View.GONE
            binding.footerLayout.setOnClickListener(null)
            binding.iconImage.visibility = View.GONE
            binding.bottomLayout.setOnClickListener(null)
            binding.closeImage.visibility = View.GONE
            binding.extraLayout.setOnClickListener(null)
            binding.avatarImage.visibility = View.GONE
            if (groupInfo?.announcement.isNullOrEmpty()) {
                binding.headerLayout.setOnClickListener(null)
            } else {
                binding.headerLayout.setOnClickListener {
                    ApplicationHolder.getReportService().userV2("group_announcement_click")
                    // The dialog variable is filled through also before show, so the confirm
                    // button's listener, which is created earlier, can reach it. A click before
                    // that assignment finds dialog still null and dismisses nothing.
                    var dialog: BaseDialog? = null
                    val contentView = LayoutInflater.from(this).inflate(LiveChatLayouts.announcement_dialog, null, false)
                    // Falls back to a fixed text when the announcement is empty. Links in the text
                    // are made clickable in the link colour and opened through the plugin link
                    // service.
                    contentView.findViewById<TextView>(LiveChatIds.announcement_content).text =
                        groupInfo?.announcement.ifEmpty("\u6682\u65e0")
                    LinkTextHelper.linkify(
                        contentView.findViewById<TextView>(LiveChatIds.announcement_content),
                        true,
                        color(LiveChatColors.link_color),
                        object : LinkTextHelper.LinkClickListener {
                            override fun onLinkClick(view: View, url: String) {
                                ServiceLocator.get(IPluginLink::class.java).openLink(view.context, url)
                            }
                        }
                    )
                    contentView.findViewById<Button>(LiveChatIds.confirm_btn).setOnClickListener {
                        dialog?.dismiss()
                    }
                    DialogHelper.createCustomDialog(
                        this, contentView,
                        FrameLayout.LayoutParams(320.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    ).also { dialog = it }.show()
                }
            }
        }
        // Only the owner gets the join-verification switch and the dismiss button. Everyone else
        // sees a read-only label and the leave button instead.
        if (isOwner()) {
            binding.enableText.visibility = View.GONE
            binding.enableSwitch.visibility = View.VISIBLE
            // A toggle sends the new value to the server at once. bindGroupInfo detaches this
            // listener while it sets isChecked from data, so a refresh does not send a request.
            binding.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
                runIfPermitted {
                    updateJoinNeedVerify(isChecked)
                }
            }
            binding.secondaryButton.visibility = View.VISIBLE
            binding.secondaryButton.setOnClickListener {
                // After the confirm dialog, the group service deletes the group. Its callback
                // toasts, removes the group from the local data service and posts
                // GroupDismissedEvent on the global bus.
                DialogHelper.createConfirmDialog(this, string(LiveChatStrings.dismiss_group_confirm), null, {
                    ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
                        .deleteGroup(groupTid ?: "") {
                            ToastUtils.showToastText(string(LiveChatStrings.dismiss_group_success))
                            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                                .removeGroup(groupTid ?: "")
                            EventBuses.globalBus.post(GroupDismissedEvent())
                        }
                }, null).show()
            }
            binding.cancelButton.visibility = View.GONE
        } else {
            binding.enableText.visibility = View.VISIBLE
            binding.enableSwitch.visibility = View.GONE
            binding.secondaryButton.visibility = View.GONE
            binding.cancelButton.visibility = View.VISIBLE
            binding.cancelButton.setOnClickListener {
                DialogHelper.createConfirmDialog(this, string(LiveChatStrings.leave_group_confirm), null, {
                    // Leaving sends a direct HTTP request with the tid. On success it toasts,
                    // posts LeaveGroupEvent and removes the group locally; on failure it toasts
                    // the server message and logs it with its code.
                    object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/group/leave")) {}
                        .putParam("tid", groupTid.nullToEmpty())
                        .setSuccessCallback {
                            ToastUtils.showToastText(string(LiveChatStrings.leave_group_success))
                            EventBuses.globalBus.post(LeaveGroupEvent(groupTid ?: ""))
                            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                                .removeGroup(groupTid ?: "")
                        }
                        .setErrorCallback { code, msg ->
                            ToastUtils.showIconToast(msg)
                            Logger.w(logTag, "errCode $code, errMsg $msg")
                        }
                        .send()
                }, null).show()
            }
        }
        // Clearing the local conversation is open to every role and does not go through
        // runIfPermitted. The success toast follows the call directly, without waiting for any
        // result.
        binding.primaryButton.setOnClickListener {
            DialogHelper.createConfirmDialog(this, string(LiveChatStrings.clear_conversation_confirm), null, {
                Logger.i(logTag, "clear conversation of $groupTid")
                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                    .clearConversation(groupTid ?: "", SessionTypeEnum.Team)
                ToastUtils.showToastText(string(LiveChatStrings.clear_conversation_success))
            }, null).show()
        }
        // The member count opens the group member selection action for any role, subject to
        // runIfPermitted.
        binding.countText.setOnClickListener {
            runIfPermitted {
                OpenSelectGroupMemberAction(this)()
            }
        }
    }

    /**
     * Builds an action tile, such as add or remove, that matches the avatar tiles in size. It has
     * no border and a plain background colour, and the icon is centred without scaling.
     */
    private fun createPlaceholderView(icon: Int, title: String?): View {
        val itemView = SimpleUserItemView(this)
        itemView.mAvatarIv.setAvatarBorder(0)
        itemView.mAvatarIv.avatar.setBackgroundColor(color(LiveChatColors.avatar_placeholder_bg))
        itemView.mAvatarIv.avatar.setImageResource(icon)
        itemView.mAvatarIv.avatar.scaleType = ImageView.ScaleType.CENTER
        itemView.setNickName(title)
        return itemView
    }

    /**
     * Fills the blacklist row with at most eight avatars, then an add tile, then a remove tile if
     * any avatar was shown. That gives up to ten 48dp tiles, two rows of five. The row is visible
     * only to managers.
     */
    private fun showBlacklist(members: List<GroupMemberInfo>) {
        binding.infoLayout.visibility = if (isManager()) View.VISIBLE else View.GONE
        // Spacing needs the flow's real width, which is known only after layout. A one-shot
        // listener removes itself on the first layout change and then splits the leftover width
        // over four gaps. Example: a 320dp-wide flow leaves 320 - 5 × 48 = 80dp, so tiles sit 20dp
        // apart. A new listener is added on each call.
        binding.infoLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                binding.infoLayout.removeOnLayoutChangeListener(this)
                binding.tagFlow.setChildSpacing((binding.tagFlow.width - 48.dpToPx() * 5) / 4)
            }
        })
        binding.tagFlow.removeAllViews()
        // loadBlacklist passes 0 and 10 to the service, but at most eight entries get tiles here,
        // which leaves room for the two action tiles.
        val showMembers = members.take(8)
        for (member in showMembers) {
            val itemView = SimpleUserItemView(this)
            itemView.loadAvatarImages(member.avatar, null)
            itemView.bindAccount(member.userId)
            itemView.setOnClickListener {
                openUserProfile(member.userId)
            }
            binding.tagFlow.addView(itemView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val placeholderView =
            createPlaceholderView(LiveChatDrawables.icon_add, string(LiveChatStrings.add_label))
        placeholderView.setOnClickListener { addBlacklist() }
        binding.tagFlow.addView(placeholderView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)

        if (showMembers.isNotEmpty()) {
            val deleteView =
                createPlaceholderView(LiveChatDrawables.icon_remove, string(LiveChatStrings.remove_label))
            deleteView.setOnClickListener { deleteBlacklist() }
            binding.tagFlow.addView(deleteView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Opens the group user picker in blacklist-select mode. The chosen ids come back in
     * onActivityResult under addBlockRequest.
     */
    private fun addBlacklist() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupUserActivtiy")
            .withString("TITLE", string(LiveChatStrings.select_blacklist_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupUserActivity.ActionType.SelectBlacklist.ordinal
            )
            .withString("GROUP_TID", groupTid ?: "")
            .navigation(this, addBlockRequest)
    }

    /**
     * Opens the same picker in unselect-blacklist mode, returning under deleteBlacklistRequest.
     */
    private fun deleteBlacklist() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupUserActivtiy")
            .withString("TITLE", string(LiveChatStrings.remove_blacklist_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupUserActivity.ActionType.UnselectBlacklist.ordinal
            )
            .withString("GROUP_TID", groupTid.nullToEmpty())
            .navigation(this, deleteBlacklistRequest)
    }

    /**
     * Null or empty ids are ignored. A profile dialog, marked as a team session, opens only when
     * isTokenValid returns false for the id. A click report is sent first, and nothing is shown if
     * the contact service returns no dialog.
     */
    private fun openUserProfile(user: String?) {
        if (user.isNullOrEmpty()) {
            return
        }
        if (!ServiceLocator.get(UserInfoService::class.java).isTokenValid(user)) {
            ApplicationHolder.getReportService().reportEvent("username_click", hashMapOf<String, Any>("type" to "group"))
            val options = DialogOptions()
            options.setTeamSession(true)
            ServiceLocator.getService("account", ContactApi::class.java)
                .createProfileDialog(this, user, options)?.show()
        }
    }

    /**
     * Opens the fans picker with the current team members pre-selected and up to 99 selections.
     * onActivityResult then removes those pre-selected accounts, so only newly chosen ones are
     * invited.
     */
    private fun addMember() = runIfPermitted {
        ARouter.getInstance()
            .build("/account/SelectFansActivity")
            .withString("TITLE", string(LiveChatStrings.add_member_title))
            .withStringArrayList(
                "PRE_SELECTED_LIST",
                ArrayList(teamMembers.map {
                    it.account
                })
            )
            .withInt("MAX_SELECTED_COUNT", 99)
            .navigation(this, addMemberRequest)
    }

    /**
     * Reached only from the add tile in showManagers, which the owner sees while fewer than three
     * managers exist. The filter bits allow normal members and managers, the current user is
     * excluded, and existing managers are pre-selected. The cap is three minus the current count,
     * so with one manager the picker allows two more.
     */
    private fun addManager() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupMemberActivtiy")
            .withString("TITLE", string(LiveChatStrings.add_manager_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupMemberActivity.ActionType.Select.ordinal
            )
            .withInt(
                "FILTER_TYPE",
                ActivityExtra.SelectGroupMemberActivity.FilterFlag.Normal.flag or
                    ActivityExtra.SelectGroupMemberActivity.FilterFlag.Manager.flag
            )
            .withStringArrayList(
                "EXCLUDE_LIST",
                arrayListOf(selfAccid ?: "")
            )
            .withStringArrayList(
                "PRE_SELECTED_LIST",
                ArrayList(
                    groupInfo?.groupManager?.map { it.yunxinAccid } ?: emptyList()
                )
            )
            .withInt(
                "MAX_SELECTED_COUNT",
                3 - (groupInfo?.groupManager?.size ?: 0)
            )
            .withString("GROUP_TID", groupTid.nullToEmpty())
            .navigation(this, addManagerRequest)
    }

    /**
     * Manager-removal picker: the Manager flag alone limits the list to managers, and the current
     * user is excluded.
     */
    private fun deleteManager() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupMemberActivtiy")
            .withString("TITLE", string(LiveChatStrings.remove_manager_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupMemberActivity.ActionType.Select.ordinal
            )
            .withInt(
                "FILTER_TYPE",
                ActivityExtra.SelectGroupMemberActivity.FilterFlag.Manager.flag
            )
            .withStringArrayList(
                "EXCLUDE_LIST",
                arrayListOf(selfAccid)
            )
            .withString("GROUP_TID", groupTid ?: "")
            .navigation(this, deleteManagerRequest)
    }

    /**
     * Opens the group user picker in mute-select mode. Its result is filtered against muteMembers
     * in onActivityResult.
     */
    private fun addMuteMember() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupUserActivtiy")
            .withString("TITLE", string(LiveChatStrings.add_mute_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupUserActivity.ActionType.SelectMute.ordinal
            )
            .withString("GROUP_TID", groupTid ?: "")
            .navigation(this, addMuteRequest)
    }

    /**
     * Kick picker over normal members and managers, excluding the current user, with up to 99
     * selections. Its result goes to kickGroupMembers.
     */
    private fun deleteMember() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupMemberActivtiy")
            .withString("TITLE", string(LiveChatStrings.remove_member_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupMemberActivity.ActionType.Select.ordinal
            )
            .withInt(
                "FILTER_TYPE",
                ActivityExtra.SelectGroupMemberActivity.FilterFlag.Normal.flag or
                    ActivityExtra.SelectGroupMemberActivity.FilterFlag.Manager.flag
            )
            .withStringArrayList(
                "EXCLUDE_LIST",
                arrayListOf(selfAccid ?: "")
            )
            .withInt("MAX_SELECTED_COUNT", 99)
            .withString("GROUP_TID", groupTid.nullToEmpty())
            .navigation(this, kickMemberRequest)
    }

    /**
     * Picker in unselect-mute mode. Its result goes to deleteGroupMute without filtering.
     */
    private fun deleteMuteMember() = runIfPermitted {
        ARouter.getInstance()
            .build("/livechat/SelectGroupUserActivtiy")
            .withString("TITLE", string(LiveChatStrings.remove_mute_title))
            .withInt(
                "ACTION_TYPE",
                ActivityExtra.SelectGroupUserActivity.ActionType.UnselectMute.ordinal
            )
            .withString("GROUP_TID", groupTid.nullToEmpty())
            .navigation(this, deleteMuteRequest)
    }

    /**
     * Blacklist add and remove, like mute add and remove below, reload their own row once the
     * service callback runs.
     */
    private fun addGroupBlacklist(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
            .addToBlacklist(groupTid ?: "", uids ?: emptyList()) { response ->
                ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                loadBlacklist()
            }
    }

    /**
     * After managers are added, group info is re-requested. The observer in onCreate then rebuilds
     * the manager row and the role-based controls from the new data.
     */
    private fun addGroupManagers(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java).addManagersByYunxinId(
            groupTid.nullToEmpty(),
            uids ?: emptyList()
        ) { response ->
            ToastUtils.showToastText(string(LiveChatStrings.operation_success))
            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                .requestUserGroupInfo(groupTid.nullToEmpty())
        }
    }

    /**
     * Invitation only toasts. The member grid changes later, through member events or group info
     * updates.
     */
    private fun addGroupMembers(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java).inviteUsersByYunxinId(
            groupTid.nullToEmpty(),
            uids ?: emptyList()
        ) { response ->
            ToastUtils.showToastText(string(LiveChatStrings.invite_member_success))
        }
    }

    private fun addGroupMute(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
            .addMuteMembers(groupTid ?: "", uids ?: emptyList()) { response ->
                ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                loadMuteList()
            }
    }

    private fun deleteGroupBlacklist(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
            .removeFromBlacklist(groupTid ?: "", uids ?: emptyList()) { response ->
                ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                loadBlacklist()
            }
    }

    private fun deleteGroupMute(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
            .removeMuteMembers(groupTid ?: "", uids ?: emptyList()) { response ->
                ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                loadMuteList()
            }
    }

    /**
     * Removing managers and kicking members only toast and start no reload here. A refresh happens
     * when onMemberUpdated, onMemberRemoved or the group info observer fires.
     */
    private fun removeGroupManagers(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java).removeManagersByYunxinId(
            groupTid.nullToEmpty(),
            uids ?: emptyList()
        ) { response ->
            ToastUtils.showToastText(string(LiveChatStrings.operation_success))
        }
    }

    private fun kickGroupMembers(uids: List<String>?) = runIfPermitted {
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java).kickMembersByYunxinId(
            groupTid.nullToEmpty(),
            uids ?: emptyList()
        ) { response ->
            ToastUtils.showToastText(string(LiveChatStrings.kick_member_success))
        }
    }

    /**
     * Replaces teamMembers with the chat service's member list in a main-thread callback. The
     * groupTid!! depends on onCreate having returned before this call when the id was empty.
     */
    private fun loadTeamMembers() {
        ServiceLocator.getService("livechat", ILiveChatService::class.java).queryGroupMemberList(
            groupTid!!,
            object : ThreadPool.MainThreadCallback<List<TeamMember>> {
                override fun onResult(data: List<TeamMember>) {
                    Logger.i(logTag, "get group member list: ${teamMembers.map { it.teamNick }}")
                    teamMembers.clear()
                    teamMembers.addAll(data)
                }
            })
    }

    /**
     * Managers only: passes 0 and 10 to the service, caches the returned users for result
     * filtering and redraws the mute row.
     */
    private fun loadMuteList() {
        if (!isManager()) {
            return
        }
        val service: LiveChatDataService = ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
        service.getMuteMembers(groupTid ?: "", 0, 10, { mutes ->
            muteMembers.clear()
            muteMembers.addAll(mutes)
            showMuteMembers(mutes)
        }, null)
    }

    /**
     * Mirrors showBlacklist for the mute row: at most eight avatars, an add tile and, when avatars
     * exist, a remove tile, with spacing set once after layout.
     */
    private fun showMuteMembers(members: List<GroupMemberInfo>) {
        binding.optionLayout.visibility = if (isManager()) View.VISIBLE else View.GONE
        binding.optionLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                binding.optionLayout.removeOnLayoutChangeListener(this)
                binding.optionFlow.setChildSpacing((binding.optionFlow.width - 48.dpToPx() * 5) / 4)
            }
        })
        binding.optionFlow.removeAllViews()
        val showMembers = members.take(8)
        for (member in showMembers) {
            val itemView = SimpleUserItemView(this)
            itemView.loadAvatarImages(member.avatar, null)
            itemView.bindAccount(member.userId)
            itemView.setOnClickListener {
                openUserProfile(member.userId)
            }
            binding.optionFlow.addView(itemView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val placeholderView =
            createPlaceholderView(LiveChatDrawables.icon_add, string(LiveChatStrings.add_label))
        placeholderView.setOnClickListener { addMuteMember() }
        binding.optionFlow.addView(placeholderView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)

        if (showMembers.isNotEmpty()) {
            val deleteView =
                createPlaceholderView(LiveChatDrawables.icon_remove, string(LiveChatStrings.remove_label))
            deleteView.setOnClickListener { deleteMuteMember() }
            binding.optionFlow.addView(deleteView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Managers only: passes 0 and 10 to the service, caches the returned entries for filtering and
     * redraws the blacklist row.
     */
    private fun loadBlacklist() {
        if (!isManager()) {
            return
        }
        val service: LiveChatDataService = ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
        service.getBlacklist(groupTid ?: "", 0, 10, { blacklist ->
            blacklistMembers.clear()
            blacklistMembers.addAll(blacklist)
            showBlacklist(blacklist)
        }, null)
    }

    /**
     * Passes 0 and 15 to the service, enough entries to fill the grid built by showMembers.
     */
    private fun loadGroupMembers() {
        val service: LiveChatDataService = ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
        service.getGroupMemberList(groupTid ?: "", 0, 15, { members ->
            showMembers(members.data)
        }, null)
    }

    /**
     * The grid holds fifteen tiles, three rows of five. A manager gets thirteen avatars, an add
     * tile and a remove tile; others get fourteen avatars and an add tile. Unlike the mute and
     * blacklist rows, spacing here comes from the flow's current width without waiting for layout.
     */
    private fun showMembers(members: List<GroupMemberInfo>) {
        val showMembers = members.take(if (isManager()) 13 else 14)
        binding.chipFlow.removeAllViews()
        binding.chipFlow.setChildSpacing((binding.chipFlow.width - 48.dpToPx() * 5) / 4)
        for (member in showMembers) {
            val itemView = SimpleUserItemView(this)
            itemView.loadAvatarImages(member.avatar, null)
            itemView.bindAccount(member.userId)
            itemView.setOnClickListener {
                openUserProfile(member.userId)
            }
            binding.chipFlow.addView(itemView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val placeholderView =
            createPlaceholderView(LiveChatDrawables.icon_add, string(LiveChatStrings.add_label))
        placeholderView.setOnClickListener { addMember() }
        binding.chipFlow.addView(placeholderView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // The remove tile needs at least one avatar and manager rights. With no members shown, a
        // manager sees only the add tile.
        if (showMembers.isNotEmpty() && isManager()) {
            val deleteView =
                createPlaceholderView(LiveChatDrawables.icon_remove, string(LiveChatStrings.remove_label))
            deleteView.setOnClickListener { deleteMember() }
            binding.chipFlow.addView(deleteView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The manager row is shown to managers when the group has managers, and to the owner even with
     * none, so the owner can add the first. In every other case the row is hidden.
     */
    private fun showManagers() {
        val managers = groupInfo?.groupManager
        if (isManager() && (!managers.isNullOrEmpty() || isOwner())) {
            binding.rulesLayout.visibility = View.VISIBLE
            binding.ruleFlow.removeAllViews()
            // spacing follows the member flow, which has the same width
            binding.ruleFlow.setChildSpacing((binding.chipFlow.width - 48.dpToPx() * 5) / 4)
            if (managers != null) {
                for (manager in managers) {
                    val itemView = SimpleUserItemView(this)
                    itemView.loadAvatarImages(manager.avatar, null)
                    itemView.bindAccount(manager.userId)
                    itemView.setOnClickListener {
                        openUserProfile(manager.userId)
                    }
                    binding.ruleFlow.addView(itemView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            // Non-owner managers see the list but get no add or remove tiles.
            if (!isOwner()) {
                return
            }
            // at most three managers per group
            if (3 - managers.sizeOrZero() > 0) {
                // Example: with two managers there is room for one more, so the add tile shows;
                // with three it is left out.
                val placeholderView =
                    createPlaceholderView(LiveChatDrawables.icon_add, string(LiveChatStrings.add_label))
                placeholderView.setOnClickListener { addManager() }
                binding.ruleFlow.addView(placeholderView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // The remove tile appears only when there is at least one manager to remove.
            if (managers.isNullOrEmpty()) {
                return
            }
            val deleteView =
                createPlaceholderView(LiveChatDrawables.icon_remove, string(LiveChatStrings.remove_label))
            deleteView.setOnClickListener { deleteManager() }
            binding.ruleFlow.addView(deleteView, 48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
            return
        }
        binding.rulesLayout.visibility = View.GONE
    }

    /**
     * Sends the join-verification flag with the tid. On success it writes the flag into groupInfo
     * and caches that object through the data service. On failure it toasts the server message and
     * logs the code.
     */
    internal fun updateJoinNeedVerify(flag: Boolean) {
        InfoRequest(ApiUrls.buildUrl("/api/v2/group"))
            .putParam("tid", groupTid.nullToEmpty())
            .putParam("group_join_need_verify", flag)
            .setSuccessCallback { _ ->
                ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                groupInfo!!.groupJoinNeedVerify = flag
                ServiceLocator.getService("livechat", LiveChatDataService::class.java).cacheGroupInfo(groupInfo!!)
            }
            .setErrorCallback { code, msg ->
                ToastUtils.showIconToast(msg)
                Logger.w(logTag, "errCode $code, errMsg $msg")
            }
            .send()
    }

    /**
     * Runs the upload chain on IO schedulers, disposed together with the activity's lifecycle.
     * requestUploadToken and uploadImageWithToken feed the emitter, and the URL it emits is then
     * saved as the group icon. A failure at either stage, token or upload, reaches the error
     * handler, which toasts the message.
     */
    private fun uploadAndUpdateIcon(icon: String) {
        LifecycleBinder.autoDisposeWith(
            Observable.create<String> { emitter ->
                requestUploadToken(icon, emitter)
            }.compose(LifecycleBinder.ioSchedulers()),
            this
        ).subscribe({ url ->
            InfoRequest(ApiUrls.buildUrl("/api/v2/group"))
                .putParam("tid", groupTid.nullToEmpty())
                .putParam("icon", url)
                .setSuccessCallback { _ ->
                    ToastUtils.showToastText(string(LiveChatStrings.operation_success))
                    // On success the new URL is written into groupInfo and cached, so local data
                    // matches what the server accepted.
                    groupInfo!!.icon = url
                    ServiceLocator.getService("livechat", LiveChatDataService::class.java).cacheGroupInfo(groupInfo!!)
                }
                .setErrorCallback { code, msg ->
                    ToastUtils.showIconToast(msg)
                    Logger.w(logTag, "errCode $code, errMsg $msg")
                }
                .send()
        }, { error ->
            ToastUtils.showIconToast(error.message)
        })
    }

    /**
     * First stage: fetches an upload token. Success passes it to the uploader; failure signals the
     * emitter with the server message and logs it.
     */
    private fun requestUploadToken(selectedImage: String, emitter: ObservableEmitter<String>) {
        object : SimpleHttp.Request<UploadToken>(ApiUrls.buildUrl("/api/v2/upload-tokens")) {}
            .setSuccessCallback { data ->
                uploadImageWithToken(selectedImage, emitter, data)
            }
            .setErrorCallback { code, msg ->
                emitter.onError(Throwable(msg))
                Logger.w("UploadTask", "get upload token fail, code $code, errMsg $msg")
            }
            .send()
    }

    /**
     * Second stage: uploads the local file with the token, or an empty string if the token is
     * null. It then emits the remote URL, or an empty string if none came back, and completes.
     * Progress is ignored.
     */
    private fun uploadImageWithToken(selectedImage: String, emitter: ObservableEmitter<String>, data: UploadToken) {
        HttpClients.getUploader("cg-image", false)
            .upload(selectedImage, data.token ?: "", object : ImageUploader.UploadCallback {
                override fun onSuccess(path: String?, url: String?) {
                    emitter.onNext(url.nullToEmpty())
                    emitter.onComplete()
                }

                override fun onFailure(path: String?, errorCode: Int, errorMessage: String?) {
                    emitter.onError(Throwable(errorMessage))
                }

                override fun onProgress(path: String?, progress: Int) {}
            })
    }

    /**
     * Detaches or reattaches the switch listener, so setting isChecked from code does not fire a
     * server update. It acts only while the switch is visible, which refreshUserAction limits to
     * the owner.
     */
    private fun setVerifySwitchSilence(silence: Boolean) {
        if (binding.enableSwitch.visibility == View.VISIBLE) {
            if (silence) {
                binding.enableSwitch.setOnCheckedChangeListener(null)
            } else {
                binding.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
                    runIfPermitted {
                        updateJoinNeedVerify(isChecked)
                    }
                }
            }
        }
    }

    /**
     * Debounce: dropping any pending message before posting a new one collapses bursts of member
     * events into one reload. Example: events at 0, 200 and 400 ms give a single reload near 900
     * ms.
     */
    private fun scheduleRefresh() {
        refreshHandler.removeMessages(0)
        refreshHandler.sendEmptyMessageDelayed(0, 500)
    }

    /**
     * Fills the header from group data. The title, and the fallback for an empty intro or
     * announcement, depend on role: managers see an edit prompt, others an empty-content text.
     */
    private fun bindGroupInfo(data: GroupInfo) {
        val title = string(if (isManager()) LiveChatStrings.group_manage_title else LiveChatStrings.group_info_title)
        (getCustomActionBar() as EmptyStateViewHolder).setTitleText(title)
        ImageLoader.glideLoader
            .displayUrlWithPlaceholder(
                this, binding.coverImage, data.icon,
                LiveChatHelper.randomChoice()
            )
        binding.footerText.text = data.tname
        binding.subtitleText.text = if (data.intro.isNullOrEmpty()) {
            if (isManager()) string(LiveChatStrings.click_to_edit) else string(LiveChatStrings.empty_content)
        } else {
            data.intro
        }
        binding.titleText.text = if (data.announcement.isNullOrEmpty()) {
            if (isManager()) string(LiveChatStrings.click_to_edit) else string(LiveChatStrings.empty_content)
        } else {
            data.announcement
        }
        binding.enableText.text = string(
            if (data.groupJoinNeedVerify) LiveChatStrings.join_need_verify else LiveChatStrings.join_no_verify
        )
        // Silence, set, then restore, so binding fresh data is not sent back to the server as a
        // toggle.
        setVerifySwitchSilence(true)
        binding.enableSwitch.isChecked = data.groupJoinNeedVerify
        setVerifySwitchSilence(false)
        // A none tag hides the special tag row. The first and second tags each set their own icon,
        // background and text, and any other value leaves the previous styling in place.
        binding.actionLayout.visibility =
            if (data.specialTag == SpecialTagType.getNoneType()) View.GONE else View.VISIBLE
        binding.actionText.let {
            if (data.specialTag == SpecialTagType.getFirstType()) {
                it.setIcon(drawable(LiveChatDrawables.special_tag_first_icon))
                it.background = drawable(LiveChatDrawables.special_tag_first_bg)
                it.text = string(LiveChatStrings.special_tag_first)
            } else if (data.specialTag == SpecialTagType.getSecondType()) {
                it.setIcon(drawable(LiveChatDrawables.special_tag_second_icon))
                it.background = drawable(LiveChatDrawables.special_tag_second_bg)
                it.text = string(LiveChatStrings.special_tag_second)
            }
        }
        // Primary tag first, then secondary tags; the tag flow is hidden when both are absent.
        val tags = arrayListOf<String>()
        data.primaryTag?.let { tags.add(it) }
        data.secondaryTags?.let { tags.addAll(it) }
        binding.extraFlow.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        showTags(tags)
        // Shown as count/limit, for example 12/500.
        binding.countText.text = "${data.groupMemberCnt}/${data.groupMemberLimit}"
    }

    /**
     * Each tag becomes centred 12sp text on the tag background, 18dp high with 8dp side padding.
     */
    private fun showTags(tags: List<String>) {
        binding.extraFlow.removeAllViews()
        for (tag in tags) {
            val tagView = TextView(this)
            tagView.text = tag
            tagView.includeFontPadding = false
            tagView.gravity = Gravity.CENTER
            tagView.background = drawable(LiveChatDrawables.group_tag_bg)
            tagView.setTextColor(color(LiveChatColors.group_tag_text))
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tagView.setPadding(8.dpToPx(), 0, 8.dpToPx(), 0)
            binding.extraFlow.addView(tagView, ViewGroup.LayoutParams.WRAP_CONTENT, 18.dpToPx())
        }
    }

    /**
     * The tid argument is not read. Group info for this screen's groupTid is re-requested, and a
     * debounced reload of members and mutes is scheduled.
     */
    override fun onMemberUpdated(tid: String) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
        scheduleRefresh()
    }

    /**
     * Team changes only re-request group info; the observer rebuilds the screen from the new data.
     */
    override fun onTeamUpdated(tid: String) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
    }

    /**
     * The group has been removed, so the screen closes.
     */
    override fun onTeamRemoved(tid: String) {
        finish()
    }

    override fun onMemberRemoved(tid: String) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
        scheduleRefresh()
    }

    /**
     * Adds a share icon to the action bar and sets an initial title, which bindGroupInfo later
     * replaces with the role-based one.
     */
    override fun installActionBar(view: View) {
        super.installActionBar(view)
        val shareView = ImageView(this)
        shareView.setImageResource(LiveChatDrawables.icon_share)
        shareView.setOnClickListener {
            ApplicationHolder.getReportService().userV2("share_click", hashMapOf<String, Any>("type" to "group"))
            val nickname = ServiceLocator.get(UserInfoService::class.java).loadAccountString(AccountKey.NICK, "")
            val userId = ServiceLocator.get(UserInfoService::class.java).getAccountName()
            val shareService = ServiceLocator.getService("share", ShareService::class.java)
            // The title joins the user's nickname, a fixed text and the group name. The link
            // carries the page type, the sharer's account name and the group tid, for example
            // shareBaseUrl?page=group&user_id=u1&group_tid=t9. The image is a 200 by 200 thumbnail
            // of the group icon.
            val shareTitle = nickname + "\u9080\u8bf7\u60a8\u52a0\u5165\u7fa4\u7ec4" + (groupInfo?.tname ?: "")
            val shareLink = ApiUrls.shareBaseUrl + "?page=group&user_id=" + userId + "&group_tid=" + groupTid
            val shareImage = ImageUtils.buildThumbnailUrl(groupInfo?.icon, 200, 200)
            shareService.shareToChannels(
                this,
                ShareContent(
                    shareTitle,
                    "\u7545\u804a\u6e38\u620f\u3001\u5927\u4f6c\u5e26\u98de\uff0c\u5feb\u6765\u661f\u6cb3\u4e50\u56ed\uff0c\u7ed3\u8bc6\u5fd7\u540c\u9053\u5408\u7684\u5c0f\u4f19\u4f34\u5427~",
                    shareLink,
                    shareImage
                ),
                listOf("QQSession", "QQZone", "WXSession", "WXTimeline", "CGCopy"),
                object : ShareListener {
                    override fun isSupported(channel: String) = false

                    // Maps each channel identifier to a report event key; an unmatched channel
                    // reports an empty key.
                    override fun onChannel(channel: String) {
                        val eventKey = when (channel) {
                            "WXTimeline" -> "share_moment_click"
                            "QQZone" -> "share_qqzone_click"
                            "QQSession" -> "share_qq_click"
                            "WXSession" -> "share_wechat_click"
                            "CGGroup" -> "share_group_click"
                            "CGCopy" -> "share_copy_click"
                            else -> ""
                        }
                        ApplicationHolder.getReportService()
                            .userV2(eventKey, hashMapOf<String, Any>("type" to "group"))
                    }

                    override fun onResult(result: ShareResult) {}
                }
            )
        }
        val actionBar = getCustomActionBar() as EmptyStateViewHolder
        actionBar.setTitleText(string(LiveChatStrings.group_manage_title))
        actionBar.setRightContent(shareView, null)
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker is logged and ignored. Each branch
     * reads the selection, logs it and calls the matching action only when something remains.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(logTag, "requestCode $requestCode, resultCode $resultCode")
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // First step of the icon change: the picked file is sent to circle crop, which
                // returns under cropImageRequest.
                pickImageRequest -> {
                    val imageInfo = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
                    Logger.i(logTag, "pick image $imageInfo")
                    if (imageInfo != null) {
                        ServiceLocator.getService("image", IViewImageService::class.java).startImageCircleCrop(
                            this,
                            Uri.fromFile(File(imageInfo.path)),
                            cropImageRequest, 0
                        )
                    }
                }
                // Second step: the cropped image is compressed. A null file stops the flow;
                // otherwise the local file is shown at once and then uploaded as the new icon.
                cropImageRequest -> {
                    val uri = ServiceLocator.getService("image", IViewImageService::class.java).getImageUriFromIntent(data)
                    if (uri != null) {
                        ImageUtils.autoCompress(uri.path.nullToEmpty(), done = { file ->
                            file ?: return@autoCompress
                            ImageLoader.glideLoader.displayUrl(this, binding.coverImage, file.absolutePath)
                            uploadAndUpdateIcon(file.absolutePath)
                        })
                    }
                    Logger.i(logTag, "after crop image: $uri")
                }
                addMemberRequest -> {
                    // Drops accounts already in the team, so only new ones are invited. Example:
                    // result [a, b, c] with members [a, b] invites [c]; if every pick was already
                    // a member, nothing is sent.
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    selected?.removeAll(teamMembers.map { it.account })
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        addGroupMembers(selected)
                    }
                }
                kickMemberRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        kickGroupMembers(selected)
                    }
                }
                addManagerRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    // Drops current managers, since the picker pre-selected them, so only newly
                    // chosen ids are added.
                    selected?.removeAll((groupInfo?.groupManager ?: emptyList()).map { it.yunxinAccid })
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        addGroupManagers(selected)
                    }
                }
                deleteManagerRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        removeGroupManagers(selected)
                    }
                }
                addMuteRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    // Already-muted users are removed before the request. The report carries the
                    // group id, the tid and the comma-joined ids, for example u1,u2, and is sent
                    // right after the request is issued rather than on its success.
                    selected?.removeAll(muteMembers.map { it.userId })
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        addGroupMute(selected)
                        ApplicationHolder.getReportService().userV2(
                            "add_group_mute",
                            hashMapOf<String, Any>(
                                "id" to (groupInfo?.id ?: ""),
                                "tid" to (groupTid ?: ""),
                                "users" to TextUtils.join(",", selected)
                            )
                        )
                    }
                }
                deleteMuteRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        deleteGroupMute(selected)
                    }
                }
                addBlockRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    // Same filtering and report as the mute branch, checked against the cached
                    // blacklist.
                    selected?.removeAll(blacklistMembers.map { it.userId })
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        addGroupBlacklist(selected)
                        ApplicationHolder.getReportService().userV2(
                            "add_group_block",
                            hashMapOf<String, Any>(
                                "id" to (groupInfo?.id ?: ""),
                                "tid" to (groupTid ?: ""),
                                "users" to TextUtils.join(",", selected)
                            )
                        )
                    }
                }
                deleteBlacklistRequest -> {
                    val selected = data?.getStringArrayListExtra("RESULT_SELECTED_LIST")
                    Logger.i(logTag, "select result: $selected")
                    if (!selected.isNullOrEmpty()) {
                        deleteGroupBlacklist(selected)
                    }
                }
            }
        }
    }

    /**
     * Setup order matters. The group id is resolved first, then the observer is attached and a
     * fetch is requested. Any group info from the intent is bound at once so the screen is not
     * blank, and the listener is registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveChatSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        groupTid = intent.getStringExtra("Group_Tid")
        groupInfo = intent.getSerializableExtra("Group_Info") as GroupInfo?
        Logger.i(logTag, "groupTid $groupTid, groupInfo ${groupInfo?.id}")
        // Falls back to the tid inside the passed group info. With neither, the activity finishes
        // and returns before any service call.
        if (groupTid.isNullOrEmpty()) {
            if (groupInfo != null) {
                groupTid = groupInfo!!.tid
            }
        }
        if (groupTid.isNullOrEmpty()) {
            finish()
            return
        }
        loadTeamMembers()
        // Tied to binding.root. Every update replaces groupInfo and rebuilds roles, managers,
        // the member grid (its remove tile is the managers'), mutes and the blacklist.
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).observeGroupInfo(
            groupTid ?: "",
            binding.root,
            object : ViewStateUpdater<GroupInfo>() {
                override fun onUpdate(success: Boolean, data: GroupInfo?) {
                    if (data != null) {
                        groupInfo = data
                        bindGroupInfo(groupInfo!!)
                        refreshUserAction()
                        showManagers()
                        loadGroupMembers()
                        loadMuteList()
                        loadBlacklist()
                    }
                }
            })
        // Asks the data service to fetch current group info for this tid.
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid ?: "")
        // Group info from the intent is shown right away. The mute and blacklist loads need it,
        // because they check manager rights first.
        if (groupInfo != null) {
            bindGroupInfo(groupInfo!!)
            loadMuteList()
            loadBlacklist()
        }
        // These calls run even without group data and show the non-manager layout until the
        // observer delivers an update.
        refreshUserAction()
        showManagers()
        loadGroupMembers()
        ServiceLocator.getService("livechat", ILiveChatService::class.java).registerGroupListener(groupTid!!, this)
    }

    override fun onDestroy() {
        // Pending refresh messages are dropped so that no reload runs after destruction. The group
        // listener is removed only when there is a non-empty id it could have been registered
        // with.
        refreshHandler.removeCallbacksAndMessages(null)
        if (!groupTid.isNullOrEmpty()) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).unregisterGroupListener(groupTid!!, this)
        }
        super.onDestroy()
    }

}
