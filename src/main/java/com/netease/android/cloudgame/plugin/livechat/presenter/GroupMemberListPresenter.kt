/*
 * Builds a team's member list for picking members or for browsing it, driven by this presenter's
 * lifecycle owner. On ON_CREATE it queries the team's members, then turns owners, managers and
 * normal members into Contact objects on the IO pool, loading only the roles whose bit is set in
 * filterFlags. Owners and managers become header views in the adapter, with owners inserted at the
 * front and managers appended; normal members are sorted and handed to the adapter's letter index.
 * Selection state is supplied through setSelectionSources, and toggleSelection publishes each
 * change through that LiveData. Contact update events from the contact bus rebind the matching
 * header or are passed to the adapter.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.FilterFlag
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.SelectGroupMemberAdapter
import com.netease.android.cloudgame.utils.PinyinUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember
import app.threadpool.ThreadPool
import app.social.FollowApi
import logging.Logger
import app.login2.SessionToken
import app.contract.ContactApi
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.activityresult.ApplicationHolder
import java.util.Locale

/**
 * Registers itself as a lifecycle observer, so onCreate and onDestroy run on the owner's ON_CREATE
 * and ON_DESTROY events. actionType is compared with ActionType ordinals, and filterFlags is a bit
 * set of FilterFlag values.
 */
class GroupMemberListPresenter(
    private val teamId: String,
    private val actionType: Int,
    private val filterFlags: Int,
    private val adapter: SelectGroupMemberAdapter,
    private val lifecycleOwner: LifecycleOwner
) : LifecycleObserver {
    private val logTag = "GroupMemberListPresenter"

    init {
        // Without this registration, neither the member query nor the contact bus subscription
        // would ever start.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    // 群主列表
    private val ownerContacts = ArrayList<Contact>()

    // 管理员列表
    private val managerContacts = ArrayList<Contact>()

    // 不在列表中显示的成员账号
    private val ownerEntries = ArrayList<String>()

    /**
     * The account is read with "" as its default. It is used only in browse mode, to hide the
     * follow button on the viewer's own entry.
     */
    private val selfAccount =
        ServiceLocator.getService(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "")

    /**
     * Stays null until setSelectionSources is called. While it is null, toggleSelection ignores
     * every click.
     */
    private var selectedLiveData: MutableLiveData<List<String>>? = null

    /**
     * These accounts count as already chosen. Their header shows as selected, is drawn at 0.4
     * alpha and cannot be toggled.
     */
    private val selectedAccounts = ArrayList<String>()

    /**
     * The conversion runs on the IO pool. The owner and manager callbacks are MainThreadCallbacks,
     * whereas the normal-member callback posts back to the main handler itself.
     */
    private fun loadContactsAsync(
        type: TeamMemberType,
        memberList: List<TeamMember>,
        callback: ThreadPool.Callback<List<Contact>>
    ) {
        ThreadPool.instance.submitIo(
            { toContactsOfType(memberList, type) },
            callback
        )
    }

    /**
     * Keeps only the members of the requested type, then builds one Contact per member. Data from
     * the local contact store wins over the team nickname when the account is known there.
     */
    private fun toContactsOfType(memberList: List<TeamMember>, type: TeamMemberType): List<Contact> {
        val memberOfType = ArrayList<TeamMember>().apply {
            memberList.forEach { member ->
                if (member.type == type) {
                    add(member)
                }
            }
        }
        return ArrayList<Contact>(memberOfType.size).apply {
            memberOfType.forEach { member ->
                val contact = Contact()
                contact.yunxinId = member.account
                // The second argument is passed as false here and in every other lookup in this
                // presenter.
                val local = ServiceLocator.getService("account", ContactApi::class.java)
                    .findContactByAccount(member.account, false)
                if (local == null) {
                    contact.nickName = member.teamNick
                } else {
                    contact.userId = local.userId
                    contact.nickName = local.nickName
                    contact.relation = local.relation
                }
                // remark holds the nickname converted to pinyin and upper-cased with the default
                // locale, so names have a uniform form for letter indexing.
                contact.remark = PinyinUtils.toPinyin(contact.nickName, "").uppercase(Locale.getDefault())
                add(contact)
            }
        }
    }

    /**
     * Rebinds every owner and manager header. Owner headers are inserted at position 0, which
     * shifts the positions of any manager headers already added, so all headers are re-bound after
     * each batch.
     */
    private fun refreshHeaders() {
        (ownerContacts + managerContacts).forEach {
            refreshHeader(it.yunxinId ?: "")
        }
    }

    /**
     * Maps an account to its header position: owners occupy the first ownerContacts.size slots and
     * managers follow. For example, with 2 owners and 3 managers, the manager at list index 1 is
     * header index 3. Accounts that are empty, or in neither list, are ignored.
     */
    private fun refreshHeader(yunxinId: String) {
        if (yunxinId.isEmpty()) {
            return
        }
        var index = ownerContacts.indexOfFirst {
            equalsNonEmpty(it.yunxinId, yunxinId)
        }
        var isOwner = true
        if (index < 0) {
            isOwner = false
            index = managerContacts.indexOfFirst {
                equalsNonEmpty(it.yunxinId, yunxinId)
            }
        }
        if (index < 0) {
            return
        }
        // Converts a manager's list index into an adapter header index by skipping past all owner
        // headers.
        index = if (isOwner) index else ownerContacts.size + index
        Logger.log(logTag, "refresh header index $index")
        val header = adapter.getHeaderAt(index)
        if (header != null) {
            // Only the topmost header shows the section title, so the owner and manager rows read
            // as a single section.
            if (index == 0) {
                header.findViewById<TextView>(LiveChatIds.section_title)
                    .setText(getResString(LiveChatStrings.group_admin_section_title))
            } else {
                header.findViewById<TextView>(LiveChatIds.section_title).setVisibility(View.GONE)
            }
            val contact = if (isOwner) {
                ownerContacts[index]
            } else {
                // Undoes the offset from above to get back the manager list index, e.g. header 3
                // with 2 owners maps to managerContacts[1].
                managerContacts[index - ownerContacts.size]
            }
            Logger.log(logTag, "refresh header contact: ${contact.yunxinId}")
            header.findViewById<AvatarView>(LiveChatIds.avatar).loadYunXin(contact.yunxinId)
            header.findViewById<NicknameTextView>(LiveChatIds.nickname).bindNicknameRemote(contact.yunxinId, -1)
            if (isOwner) {
                header.findViewById<View>(LiveChatIds.role_name).setVisibility(View.VISIBLE)
                header.findViewById<View>(LiveChatIds.role_name)
                    .setBackgroundResource(LiveChatColors.bg_live_chat_group_admin_tag)
                header.findViewById<TextView>(LiveChatIds.role_name_text)
                    .setText(getResString(LiveChatStrings.group_owner))
            } else {
                header.findViewById<View>(LiveChatIds.role_name).setVisibility(View.VISIBLE)
                header.findViewById<View>(LiveChatIds.role_name)
                    .setBackgroundResource(LiveChatColors.bg_live_chat_group_manager_tag)
                header.findViewById<TextView>(LiveChatIds.role_name_text)
                    .setText(getResString(LiveChatStrings.group_manager))
            }
            header.findViewById<FollowButton>(LiveChatIds.userRelationButton).setUserRel(contact.relation)
            val switchButton = header.findViewById<SwitchImageView>(LiveChatIds.switchButton)
            val userRelationButton = header.findViewById<FollowButton>(LiveChatIds.userRelationButton)
            val btnItemClick = header.findViewById<View>(LiveChatIds.btnItemClick)
            val layoutItem = header.findViewById<View>(LiveChatIds.layoutItem)
            // In multi-select mode the switch is on if the account is in the live selection or in
            // the preselected list. The OR keeps preselected rows shown as on even though they are
            // absent from the LiveData.
            if (actionType == ActionType.Select.ordinal) {
                switchButton.setVisibility(View.VISIBLE)
                var isOn = false
                if (selectedLiveData != null) {
                    isOn = selectedLiveData?.value?.contains(contact.yunxinId) ?: false
                }
                isOn = isOn or selectedAccounts.contains(contact.yunxinId)
                switchButton.setIsOn(isOn)
                userRelationButton.setVisibility(View.GONE)
                // A preselected row gets no toggle listener and is dimmed, so it cannot be
                // deselected from here.
                if (!selectedAccounts.contains(contact.yunxinId)) {
                    btnItemClick.setOnClickListener { toggleSelection(contact) }
                    layoutItem.setAlpha(1.0f)
                } else {
                    btnItemClick.setClickable(false)
                    layoutItem.setAlpha(0.4f)
                }
            } else if (actionType == ActionType.SingleSelect.ordinal) {
                switchButton.setVisibility(View.GONE)
                userRelationButton.setVisibility(View.GONE)
                if (!selectedAccounts.contains(contact.yunxinId)) {
                    btnItemClick.setOnClickListener { toggleSelection(contact) }
                    layoutItem.setAlpha(1.0f)
                } else {
                    btnItemClick.setClickable(false)
                    layoutItem.setAlpha(0.4f)
                }
            } else {
                switchButton.setVisibility(View.GONE)
                if (equalsNonEmpty(contact.yunxinId, selfAccount)) {
                    userRelationButton.setVisibility(View.GONE)
                } else {
                    userRelationButton.setVisibility(View.VISIBLE)
                    userRelationButton.setUserRel(contact.relation)
                    userRelationButton.setOnSwitchChangeListener(ContactSwitchListener(contact))
                    btnItemClick.setOnClickListener {
                        ApplicationHolder.getReportService().user(
                            "username_click",
                            hashMapOf("type" to "group")
                        )
                        adapter.context.getActivity()?.let {
                            ServiceLocator.getService("account", ContactApi::class.java)
                                .createContactDialog(it, contact.yunxinId ?: "", null)?.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips one account in the LiveData selection. A new list is built each time rather than
     * editing the current value, so observers always receive a fresh instance. For example, [a]
     * becomes [a, b] when b is toggled, and [a, b] becomes [b] when a is toggled. A null value
     * starts a new list.
     */
    private fun toggleSelection(contact: Contact) {
        val liveData = selectedLiveData ?: return
        val yunxinId = contact.yunxinId ?: return
        if (yunxinId.isEmpty()) {
            return
        }
        if (liveData.value == null) {
            val selectedList = ArrayList<String>()
            selectedList.add(yunxinId)
            liveData.setValue(selectedList)
        } else if (liveData.value!!.contains(yunxinId)) {
            // 移除
            val selectedList = ArrayList(liveData.value!!)
            selectedList.remove(yunxinId)
            liveData.setValue(selectedList)
        } else {
            // 添加
            val selectedList = ArrayList(liveData.value!!)
            selectedList.add(yunxinId)
            liveData.setValue(selectedList)
        }
        // Rebinds this row so its switch reflects the new state at once.
        refreshHeader(yunxinId)
    }

    /**
     * Searches the owners first, then the managers. It returns null for normal members and for
     * unknown ids.
     */
    fun findContact(contactId: String): Contact? {
        val owner = ownerContacts.find {
            equalsNonEmpty(it.yunxinId, contactId)
        }
        if (owner == null) {
            return managerContacts.find {
                equalsNonEmpty(it.yunxinId, contactId)
            }
        }
        return owner
    }

    /**
     * Starts the member query and subscribes to contact events. The three role loads run
     * independently, so their callbacks can arrive in any order; header placement still comes out
     * with owners first because owners are inserted at position 0.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger.log(logTag, "onCreate")
        ServiceLocator.getService("livechat", ILiveChatService::class.java).queryGroupMemberList(
            teamId,
            object :
                ThreadPool.MainThreadCallback<List<TeamMember>> {
                override fun onResult(memberList: List<TeamMember>) {
                    memberList!!.let { list ->
                        if (list.isNotEmpty()) {
                            if ((filterFlags and FilterFlag.Owner.flag) != 0) {
                                loadContactsAsync(
                                    TeamMemberType.Owner, list,
                                    OwnerResultCallback(this@GroupMemberListPresenter)
                                )
                            }
                            if ((filterFlags and FilterFlag.Manager.flag) != 0) {
                                loadContactsAsync(
                                    TeamMemberType.Manager, list,
                                    ManagerResultCallback(this@GroupMemberListPresenter)
                                )
                            }
                            if ((filterFlags and FilterFlag.Normal.flag) != 0) {
                                loadContactsAsync(
                                    TeamMemberType.Normal, list,
                                    NormalMemberResultCallback(this@GroupMemberListPresenter)
                                )
                            }
                        } else {
                            // An empty team still clears the letter index, so the list shows no
                            // stale members.
                            adapter.updateLetterIndex(kotlin.collections.emptyList())
                        }
                    }
                }
            })
        // Subscribes this presenter to ContactUpdateEvent through its @Subscribe handler, on.
        // onDestroy undoes this subscription.
        EventBuses.contactBus.register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.log(logTag, "onDestroy")
        // Unhooks from the lifecycle and the bus so the destroyed owner no longer delivers events
        // here.
        lifecycleOwner.lifecycle.removeObserver(this)
        EventBuses.contactBus.unregister(this)
    }

    /**
     * Lets outside code that changes the selection make the matching owner or manager header
     * redraw. Other accounts are ignored by refreshHeader.
     */
    fun notifySelectedChanged(yunxinId: String) {
        Logger.log(logTag, "notifySelectedChanged $yunxinId")
        refreshHeader(yunxinId)
    }

    /**
     * Replaces any earlier preselected and excluded accounts instead of merging with them. It
     * should be called before the member callbacks run, because the excluded list is applied when
     * results arrive and the preselected list when headers bind.
     */
    fun setSelectionSources(
        selectedLiveData: MutableLiveData<List<String>>,
        selectedAccounts: List<String>,
        ownerEntries: List<String>
    ) {
        this.selectedLiveData = selectedLiveData
        this.selectedAccounts.clear()
        this.selectedAccounts.addAll(selectedAccounts)

        this.ownerEntries.clear()
        this.ownerEntries.addAll(ownerEntries)
    }

    /**
     * Looks up the updated contact by the event's token. Membership and position in the owner and
     * manager lists use Contact's equals. A match replaces the stored entry and redraws its
     * header; any other contact is forwarded to the adapter as a possible normal member.
     */
    @Subscribe("ContactUpdateEvent")
    fun on(event: SessionToken) {
        Logger.log(logTag, "${event.token} updated")
        ServiceLocator.getService("account", ContactApi::class.java).findContactByYunXinId(event.token, false)?.let {
            if (ownerContacts.contains(it)) {
                val index = ownerContacts.indexOf(it)
                ownerContacts[index] = it
                refreshHeader(it.yunxinId ?: "")
            } else if (managerContacts.contains(it)) {
                val index = managerContacts.indexOf(it)
                managerContacts[index] = it
                refreshHeader(it.yunxinId ?: "")
            } else {
                adapter.notifyMemberContactChanged(it)
            }
        }
    }

    /**
     * Appends the owners that are not excluded, then inflates one header per entry in
     * ownerContacts, each inserted at position 0.
     */
    class OwnerResultCallback(private val presenter: GroupMemberListPresenter) :
        ThreadPool.MainThreadCallback<List<Contact>> {
        override fun onResult(contactList: List<Contact>) {
            contactList?.run {
                Logger.log(presenter.logTag, "owner:$this")
                presenter.ownerContacts.addAll(this.filter { !presenter.ownerEntries.contains(it.yunxinId) })
                presenter.ownerContacts.forEach { _ ->
                    presenter.adapter.addHeaderAt(
                        0,
                        LayoutInflater.from(presenter.adapter.context)
                            .inflate(LiveChatLayouts.layout_live_chat_group_member_header, null)
                    )
                }
                // The bind runs only after all headers are inflated, because refreshHeader reads
                // headers by position.
                presenter.refreshHeaders()
            }
        }
    }

    /**
     * Managers are appended after the existing headers, so they always follow any owner headers.
     */
    class ManagerResultCallback(private val presenter: GroupMemberListPresenter) :
        ThreadPool.MainThreadCallback<List<Contact>> {
        override fun onResult(contactList: List<Contact>) {
            contactList?.run {
                Logger.log(presenter.logTag, "manager:$this")
                presenter.managerContacts.addAll(this.filter { !presenter.ownerEntries.contains(it.yunxinId) })
                presenter.managerContacts.forEach { _ ->
                    presenter.adapter.addHeader(
                        LayoutInflater.from(presenter.adapter.context)
                            .inflate(LiveChatLayouts.layout_live_chat_group_member_header, null)
                    )
                }
                presenter.refreshHeaders()
            }
        }
    }

    /**
     * Delivered through a plain Callback rather than a MainThreadCallback. It filters and sorts on
     * the calling thread, and only the adapter update is posted to the main handler.
     */
    class NormalMemberResultCallback(private val presenter: GroupMemberListPresenter) :
        ThreadPool.Callback<List<Contact>> {
        override fun onResult(contactList: List<Contact>) {
            contactList?.run {
                Logger.log(presenter.logTag, "normal member: $this")
                val remainList = this.filter { !presenter.ownerEntries.contains(it.yunxinId) }
                // Wraps each remaining contact as a ContactItem and sorts by its indexKey, so the
                // adapter receives members in index order.
                val result =
                    remainList.map { SelectGroupMemberAdapter.ContactItem(it) }.sortedWith(
                        ContactComparator()
                    )
                val handler = CGApp.getHandler()
                handler.post { presenter.adapter.updateLetterIndex(result) }
            }
        }

        /**
         * Orders items by indexKey through compareValues, which places a null key before any
         * non-null key.
         */
        class ContactComparator : Comparator<SelectGroupMemberAdapter.ContactItem> {
            override fun compare(
                a: SelectGroupMemberAdapter.ContactItem,
                b: SelectGroupMemberAdapter.ContactItem
            ): Int {
                return compareValues(
                    a.indexKey,
                    b.indexKey
                )
            }
        }
    }

    /**
     * Sends follow or unfollow requests by userId, using "" when the id is null. A follow is sent
     * when the switch reports off and an unfollow when it reports on. userInput is not checked,
     * and no completion callback is passed.
     */
    class ContactSwitchListener(private val contact: Contact) :
        SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(view: View, isOn: Boolean, userInput: Boolean) {
            if (!isOn) {
                ServiceLocator.getService("account", FollowApi::class.java)
                    .follow(contact.userId ?: "", null)
            } else {
                ServiceLocator.getService("account", FollowApi::class.java)
                    .unFollow(contact.userId ?: "", null)
            }
        }
    }
}
