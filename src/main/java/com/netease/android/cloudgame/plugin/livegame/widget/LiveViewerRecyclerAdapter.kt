/*
 * Lists the members of a live room, one row each with avatar, name, host tag, follow button and,
 * for the host, an invite-to-mic switch. Pages come from LiveGameRoomApi through loadMembers, are
 * filtered against rows already present and appended after any headers. Row views read their
 * member from view tags, so the shared switch listener and the avatar click handlers act on
 * whichever member the row was last bound to. A failed mic invite and a contact-update event each
 * redraw a single row: the first with a partial update that rebinds only the switch, the second
 * with a full rebind.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGamePlugin
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.login2.AccountToken
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.contract.ContactApi
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.social.FollowApi
import app.toast.ToastUtils

/**
 * 直播房间观众列表适配器
 */
internal class LiveViewerRecyclerAdapter(context: Context)
    : HeaderFooterRecyclerAdapter<LiveViewerRecyclerAdapter.ViewHolder, GetRoomMembersResp.Member>(context) {
    /**
     * Only one row type exists; getItemType returns its ordinal for every position.
     */
    enum class ViewType {
        VIEW_TYPE_CONTENT,
    }

    private val logTag = "LiveViewerRecyclerAdapter"

    /**
     * Page index for the next getRoomMembers call. It goes up by one after each response whose
     * member list is non-null, even when every member was a duplicate, so starting at 0 the third
     * successful request asks for page 2.
     */
    private var memberLoadCount = 0

    /**
     * The index only advances in the response callback, so calls made before a response arrives
     * send the same page index.
     */
    fun loadMembers() {
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).getRoomMembers(memberLoadCount) {
            onMembersLoaded(it.members)
        }
    }

    /**
     * One instance serves every row's invite switch, attached once per holder in
     * onCreateItemHolder; the member comes from the switch's tag, which bindFollowState sets.
     */
    private val switchListener = object : SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(view: View, isChecked: Boolean, setChecked: Boolean) {
            val member = view.tag as? GetRoomMembersResp.Member ?: return
            // The switch is disabled while the invite is pending; the empty success callback below
            // leaves it that way until the row is next bound.
            view.isEnabled = false
            ServiceLocator.getService("livegame", LiveGameService::class.java).inviteToMicro(member.userId.orEmpty(), {
            }, { code, msg ->
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showToastText(msg)
                }
                (view as? SwitchButton)?.apply {
                    setIsOn(false)
                    isEnabled = true
                }
                notifyMemberChanged(member)
            })
        }
    }

    /**
     * A null list changes nothing, not even the page index. Members already present by equals are
     * dropped, so a page of [A, B] on top of existing rows [A] appends only B.
     */
    private fun onMembersLoaded(members: List<GetRoomMembersResp.Member>?) {
        if (members != null) {
            // 去重filter一下
            val needAdd = mutableListOf<GetRoomMembersResp.Member>()
            members.forEach { member ->
                if (!items.contains(member)) {
                    needAdd.add(member)
                }
            }
            Logger.i(logTag, "load members $needAdd")
            addItemsLast(needAdd)
            memberLoadCount++
        }
    }

    /**
     * Finds the first row whose userId matches by equalsNonEmpty and requests a partial redraw of
     * it; if no row matches, nothing is redrawn.
     */
    private fun notifyMemberChanged(member: GetRoomMembersResp.Member) {
        var index = -1
        for ((i, it) in items.withIndex()) {
            if (it.userId.equalsNonEmpty(member.userId)) {
                index = i
                break
            }
        }
        if (index > -1) notifyItemChangedWithPayload(index)
    }

    /**
     * The invite switch appears only when the current user is the room's host and the row is not
     * the host's own. Speakers and already invited users show it on and disabled, speakers also
     * with the speaking label; anyone else shows it off and enabled so the host can invite them.
     */
    private fun bindFollowState(holder: ViewHolder, member: GetRoomMembersResp.Member) {
        val liveRoom = LiveGamePlugin.getPlugin().getLiveRoom()
        if (liveRoom.getRoomStatus() == LiveRoomStatus.HOST && !member.userId.equalsNonEmpty(liveRoom.getRoomInfo()?.hostUserId)) {
            holder.switchButton.visibility = View.VISIBLE
            // switchListener reads this tag, so it must be refreshed on every bind of a recycled
            // holder.
            holder.switchButton.tag = member
            when {
                liveRoom.isSpeaker(member.userId) -> {
                    holder.switchButton.setIsOn(true)
                    holder.switchButton.isEnabled = false
                    holder.switchButton.setText(LiveGameStrings.livegame_speaking)
                }
                liveRoom.isInvitedMicrophoneUser(member.userId) -> {
                    holder.switchButton.setIsOn(true)
                    holder.switchButton.isEnabled = false
                }
                else -> {
                    holder.switchButton.setIsOn(false)
                    holder.switchButton.isEnabled = true
                }
            }
        } else {
            holder.switchButton.visibility = View.GONE
        }
    }

    /**
     * With no payloads the whole row is bound; with payloads only the value 1 is handled,
     * rebinding just the mic switch, and other values are ignored.
     */
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // toDataPosition turns the adapter position into an index of items, skipping headers.
        val member = items[toDataPosition(position)]
        if (payloads.isNullOrEmpty()) {
            ImageLoader.glideLoader.displayUrlWithPlaceholder(
                context,
                holder.avatarView,
                member.avatar,
                LiveDrawableIds.livegame_default_avatar
            )
            holder.nameView.text = member.name
            val info = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
            holder.hostTagView.visibility = if (member.userId.equalsNonEmpty(info?.hostUserId)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The follow button is hidden on the signed-in account's own row, compared against
            // accountName.
            holder.followButton.visibility = if (member.userId != ServiceLocator.getService(UserInfoService::class.java).accountName) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // A new MemberFollowSwitchListener is attached on each full bind, and only while the
            // button is enabled; it reads the member from the tag set here.
            if (holder.followButton.isEnabled) {
                holder.followButton.tag = member
                holder.followButton.setUserRel(member.userRel)
                holder.followButton.setOnSwitchChangeListener(MemberFollowSwitchListener())
            }
            bindFollowState(holder, member)
            // Both click handlers below read the member from this tag rather than capturing it.
            holder.avatarView.tag = member
            // The room status is read at bind time, so a row bound before the user became host
            // keeps the viewer handler until it is rebound.
            if (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomStatus() == LiveRoomStatus.HOST) {
                holder.avatarView.setDebouncedClickListener {
                    val m = it.tag as? GetRoomMembersResp.Member ?: return@setDebouncedClickListener
                    val info = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
                    // The host gets the member action dialog for every row except the host's own.
                    if (m.userId != info?.hostUserId) {
                        it.getActivity()?.run {
                            ServiceLocator.getService("livegame", LiveGameService::class.java).showMemberActionDialog(this, m)
                        }
                    }
                }
            } else {
                holder.avatarView.setDebouncedClickListener {
                    val m = it.tag as? GetRoomMembersResp.Member ?: return@setDebouncedClickListener
                    // Viewers open a profile dialog for any member but themselves; nothing happens
                    // if the view has no activity.
                    if (m.userId != ServiceLocator.getService(UserInfoService::class.java).accountName) {
                        it.getActivity()?.run {
                            ServiceLocator.getService("account", ContactApi::class.java)
                                    .createProfileDialog(
                                            this,
                                            nullToEmpty(m.userId),
                                            DialogOptions().apply { setFromLiveRoom(true) }
                                    )
                                    ?.show()
                        }
                    }
                }
            }
        } else {
            // 部分更新
            payloads.forEach {
                when (it) {
                    1 -> { // 更新界面状态
                        bindFollowState(holder, member)
                    }
                }
            }
        }
    }

    /**
     * The invite listener is set once here at creation, not on every bind; the member it acts on
     * travels in the tag.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(LiveGameLayouts.livegame_viewer_item, parent, false)).apply {
            switchButton.setOnSwitchChangeListener(switchListener)
        }
    }

    override fun getItemType(position: Int): Int {
        return ViewType.VIEW_TYPE_CONTENT.ordinal
    }

    /**
     * Holds the row's views, looked up once from the livegame_viewer_item layout.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(LiveGameResIds.avatar)
        val nameView: TextView = view.findViewById(LiveGameResIds.nickname)
        val hostTagView: View = view.findViewById(LiveGameResIds.host_tag)
        val switchButton: SwitchButton = view.findViewById(LiveGameResIds.invite_switch)
        val followButton: FollowButton = view.findViewById(LiveGameResIds.follow_btn)
    }

    /**
     * An unchecked state calls follow and a checked state calls unFollow for the member in the
     * view tag; the cast throws if the tag is not a Member.
     */
    class MemberFollowSwitchListener: SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(view: View, isChecked: Boolean, setChecked: Boolean) {
            val member = view.tag as GetRoomMembersResp.Member
            if (!isChecked) {
                ServiceLocator.getService("account", FollowApi::class.java)
                    .follow(member.userId.toString(), null)
            } else {
                ServiceLocator.getService("account", FollowApi::class.java)
                    .unFollow(member.userId.toString(), null)
            }
        }

    }

    /**
     * Handles the DetailContactUpdate event: finds the row of the event's account, looks up that
     * account's detailed contact, copies a field of it into the member's userRel and redraws the
     * row. Accounts with no row, or with no contact found, are skipped.
     */
    @Subscribe("DetailContactUpdate")
    fun on(event: AccountToken) {
        var index = -1
        for ((i, item) in items.withIndex()) {
            if (item.userId == event.accountId) {
                index = i
                break
            }
        }
        if (index < 0) {
            return
        }

        val contact = ServiceLocator.getService("account", ContactApi::class.java)
            .findDetailedContactByUserId(event.accountId, false)
        contact?.let {
            items[index].userRel = contact.gender
            // items holds data rows only, so headers.size is added to get the adapter position;
            // with two headers, data index 3 becomes position 5.
            notifyItemChanged(headers.size + index)
        }
    }
}
