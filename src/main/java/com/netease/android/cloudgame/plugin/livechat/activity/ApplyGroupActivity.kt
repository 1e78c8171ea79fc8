/*
 * Shows one chat group's profile and lets the user apply to join it. onCreate reads the group id
 * and log source from the intent, then subscribes to group info. Each non-null update stores the
 * info, draws the name, intro, member count, avatar, special badge and tags, and fetches members
 * for the avatar row. The group listener callbacks only re-request the info, so changes come back
 * through that same observer. Tapping the name text runs the join flow, and the listener
 * registered in onCreate is removed in onDestroy.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import app.report.ReportServiceHolder as ReportProvider
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.livechat.binding.ChatItemBinding
import livechat.LiveChatDataService
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.LiveGroupServiceImpl
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.view.GroupTagView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColorValue as getColor2
import com.netease.android.cloudgame.utils.getDrawableById as getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.view.SimpleUserItemView
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import events.GroupJoinedEvent
import app.download.SpecialTagType
import livechat.LiveChatGroupService
import app.res2.ServiceLocator
import app.toast.ToastUtils

/**
 * Opened by route path; callers pass the group id as "Group_Tid" and may pass "Group_Log_Source".
 */
@Route(path = "/livechat/ApplyGroupActivity")
class ApplyGroupActivity : BaseActivity(), ILiveChatService.LiveChatListener {

    private lateinit var binding: ChatItemBinding

    /**
     * Set only in onCreate; once onCreate gets past its empty check, it is non-empty, which the
     * later `!!` uses depend on.
     */
    private var groupTid: String? = null

    private var logSource: String? = null

    /**
     * Latest info from the observer; it stays null until the first update, so a join click before
     * then reports empty tags.
     */
    private var groupInfo: GroupInfo? = null

    private val joinListener = View.OnClickListener {
        // If saveAccountFlag with room_black_phone and false returns true, only the failure toast
        // is shown: no report is sent and no request is made.
        if (ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.room_black_phone, false)) {
            ToastUtils.showIconToast(LiveChatStrings.plugin_livechat_group_join_failed.getResString())
        } else {
            // A null source or id is reported as an empty string, and tags are joined with commas,
            // e.g. ["a", "b"] gives "a,b".
            ReportProvider.getReporter().userV2("group_join_click", hashMapOf(
                "type" to (logSource ?: ""),
                "tid" to (groupTid ?: ""),
                "tags" to (groupInfo?.getAllTags()?.joinToString(",") ?: "")
            ))
            // The second argument is null, so this code reacts only to success. After the apply
            // succeeds, the member identity is fetched again. Identity 0 shows the need-agree
            // error toast. Any other value posts GroupJoinedEvent and opens the group chat with
            // the same log source. In both cases the screen finishes, but only after the identity
            // answer arrives.
            ServiceLocator.getService("livechat", LiveChatGroupService::class.java).userApplyJoinGroup(groupTid!!, { resp ->
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java).getMemberIdentity(groupTid!!) { identity ->
                    if (identity.identity == 0) {
                        ToastUtils.showErrorToast(LiveChatStrings.plugin_livechat_group_join_need_agree.getResString())
                    } else {
                        EventBuses.globalBus.post(GroupJoinedEvent(groupTid!!))
                        ServiceLocator.get(IPluginLiveChat::class.java).startGroupChat(this@ApplyGroupActivity, groupTid!!, logSource)
                    }
                    finish()
                }
            }, null)
        }
    }

    /**
     * All three callbacks ignore tid and re-request info for groupTid. The result reaches the
     * observer set up in onCreate, which redraws the screen.
     */
    override fun onTeamUpdated(tid: String?) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
    }

    override fun onMemberUpdated(tid: String?) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
    }

    override fun onMemberRemoved(tid: String?) {
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupTid = intent.getStringExtra("Group_Tid")
        logSource = intent.getStringExtra("Group_Log_Source")
        // Returns before the binding is inflated or any listener is registered; onDestroy guards
        // on the same condition.
        if (groupTid.isNullOrEmpty()) {
            finish()
            return
        }
        getNormalActionBar()?.setMessage("")

        binding = ChatItemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The join flow is attached to nameText, not to a separate button.
        binding.nameText.setOnClickListener(joinListener)

        // The observer is tied to binding.root. Loading updates without a result are skipped, and
        // every non-null result both redraws the info and reloads the members.
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).observeGroupInfo(
            groupTid!!, binding.root, object :
                ViewStateUpdater<GroupInfo>() {
                override fun onUpdate(loading: Boolean, result: GroupInfo?) {
                    result?.let {
                        groupInfo = it
                        // 显示群信息
                        showGroupInfo(it)
                        // 加载群成员
                        loadMembers(it)
                    }
                }
            }
        )

        // The observer is attached first, so the info this request fetches is drawn through it.
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).requestUserGroupInfo(groupTid!!)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).registerGroupListener(groupTid!!, this)
    }

    override fun onDestroy() {
        // onCreate may have finished early with a null or empty id; in that case nothing was
        // registered, so nothing is unregistered.
        groupTid?.takeIf { it.isNotEmpty() }?.let {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).unregisterGroupListener(it, this)
        }
        super.onDestroy()
    }

    private fun showGroupInfo(info: GroupInfo) {
        binding.contentText.text = info.tname
        // A null intro leaves the text null, while an empty intro falls back to the default intro
        // string.
        binding.timeText.text = info.intro?.let { it.ifEmpty(LiveChatStrings.plugin_livechat_group_intro_default.getResString()) }
        // The count is formatted inline, e.g. 12 gives 共12名成员.
        binding.levelText.text = "共${info.groupMemberCnt}名成员"
        ImageLoader.glideLoader.displayCircleUrl(
            this, binding.avatarImage,
            info.icon, LiveChatDrawables.ic_loading_default_avatar
        )
        // noneTag hides the badge. firstTag and secondTag each set their own icon, background and
        // text. Any other value shows the badge with whatever it already held.
        binding.iconText.visibility = if (info.specialTag == SpecialTagType.noneTag) View.GONE else View.VISIBLE
        if (info.specialTag == SpecialTagType.firstTag) {
            binding.iconText.setIcon(LiveChatDrawables.ic_first_feed.getDrawable2())
            binding.iconText.setBackgroundDrawable(LiveChatDrawables.bg_room_tag_primary.getDrawable2())
            binding.iconText.setText(LiveChatStrings.plugin_livechat_group_special_first.getResString())
        } else if (info.specialTag == SpecialTagType.secondTag) {
            binding.iconText.setIcon(LiveChatDrawables.ic_creme_deux.getDrawable2())
            binding.iconText.setBackgroundDrawable(LiveChatDrawables.bg_room_tag_secondary.getDrawable2())
            binding.iconText.setText(LiveChatStrings.plugin_livechat_group_special_second.getResString())
        }

        // 先展示一遍主标签
        binding.flowLayout.removeAllViews()
        // Type 0 uses the fixed none-tag icon and bg_group_tag. Type 1 uses the group's own
        // primary icon on the unselected background. Any other type adds no primary tag, but the
        // secondary tags below are still added.
        when (info.tagType) {
            0 -> {
                binding.flowLayout.addView(GroupTagView(this).apply {
                    setIcon(LiveChatDrawables.ic_group_none_tag)
                    setIconSize(20.dpToPx(), 20.dpToPx())
                    setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, 12f)
                    setTextColor(LiveChatColors.group_tag_text_selected.getColor2())
                    setBackground(LiveChatDrawables.bg_group_tag.getDrawable2())
                    setPadding(2.dpToPx(), 0, 8.dpToPx(), 0)
                    setTagName(info.primaryTag ?: "")
                }, ViewGroup.LayoutParams.WRAP_CONTENT, 24.dpToPx())
            }
            1 -> {
                binding.flowLayout.addView(GroupTagView(this).apply {
                    setIcon(info.primaryTagIcon)
                    setIconSize(20.dpToPx(), 20.dpToPx())
                    setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, 12f)
                    setTextColor(LiveChatColors.group_tag_text_selected.getColor2())
                    setBackground(LiveChatDrawables.bg_group_tag_unselected.getDrawable2())
                    setPadding(2.dpToPx(), 0, 8.dpToPx(), 0)
                    setTagName(info.primaryTag ?: "")
                }, ViewGroup.LayoutParams.WRAP_CONTENT, 24.dpToPx())
            }
        }

        // 再展示一遍副标签
        info.secondaryTags?.forEach { tag ->
            binding.flowLayout.addView(createTagView(info.tagType, tag),
                ViewGroup.LayoutParams.WRAP_CONTENT, 24.dpToPx())
        }
    }

    /**
     * Only tagType 0 gets the selected sub-tag color and background; every other type gets the
     * unselected pair.
     */
    private fun createTagView(tagType: Int, tag: String): TextView {
        val tagTextColor = if (tagType == 0) LiveChatColors.group_sub_tag_text_selected
        else LiveChatColors.group_tag_text_unselected
        val tagBackground = if (tagType == 0) LiveChatDrawables.bg_group_sub_tag_selected
        else LiveChatDrawables.bg_group_sub_tag_unselected
        return TextView(this).apply {
            setTextColor(tagTextColor.getColor2())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setPadding(8.dpToPx(), 0, 8.dpToPx(), 0)
            setBackground(tagBackground.getDrawable2())
            // Font padding is off and the gravity is centered, so the text sits in the middle of
            // the fixed 24dp height the caller gives.
            includeFontPadding = false
            gravity = Gravity.CENTER
            text = tag
        }
    }

    private fun loadMembers(info: GroupInfo) {
        // A null tid is sent as an empty string. The call passes 0 and 5, matching the five avatar
        // slots in showMembers. There is no failure callback, so an error never redraws the row.
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java).getGroupMemberList(
            info.tid  ?:"", 0, 5, { result ->
                showMembers(result.data)
            }, null
        )
    }

    private fun showMembers(members: List<GroupMemberInfo>) {
        // 一行放下5个头像
        val padding = (binding.tagLayout.width - 48.dpToPx() * 5) / 4
        binding.tagLayout.removeAllViews()
        members.forEachIndexed { index, info ->
            binding.tagLayout.addView(SimpleUserItemView(this).apply {
                loadAvatarImages(info.avatar, null)
                bindAccount(info.userId)
            }, LinearLayout.LayoutParams(48.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The first avatar gets no start margin, so five avatars and four gaps span the
                // row.
                if (index != 0) marginStart = padding
            })
        }
    }
}
