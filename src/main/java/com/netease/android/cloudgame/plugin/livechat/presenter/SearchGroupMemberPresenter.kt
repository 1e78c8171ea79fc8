/*
 * Drives the search screen for a chat group's members. Once the lifecycle owner reaches ON_CREATE,
 * it loads the group's member list, resolves each member to a Contact on an IO thread and sorts
 * them into owner, manager and normal lists according to filterFlags, dropping excluded accounts.
 * A nickname query then filters owners and managers into header views added to the adapter, and
 * normal members into the adapter's item list. Each header is tagged with its account and bound by
 * refreshHeader, which wires it for multi-select, single-select or follow/profile actions
 * depending on actionType. Selection lives in a LiveData list handed in through setSelectionState,
 * and contact-bus updates rebind the affected header or item until ON_DESTROY unregisters.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import app.contract.ContactApi
import app.contract.UserInfoService
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.SearchGroupMemberAdapter
import com.netease.android.cloudgame.utils.PinyinUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.view.AvatarView
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember
import app.login2.SessionToken
import app.social.FollowApi
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger
import app.res2.ServiceLocator
import app.threadpool.ThreadPool

/**
 * Registers itself as a lifecycle observer on construction, so loading starts and stops with
 * lifecycleOwner; actionType is compared against ActionType ordinals and filterFlags against
 * FilterFlag bit values.
 */
class SearchGroupMemberPresenter(
    private val teamId: String,
    private val actionType: Int,
    private val filterFlags: Int,
    private val adapter: SearchGroupMemberAdapter,
    private val lifecycleOwner: LifecycleOwner,
) : LifecycleObserver {

    private val tag = "SearchGroupMemberPresenter"
    /**
     * The three role lists are CopyOnWriteArrayList because searchByNick iterates them on compute
     * threads while the member-loading callbacks append to them.
     */
    private val owners: MutableList<Contact> = CopyOnWriteArrayList()
    private val managers: MutableList<Contact> = CopyOnWriteArrayList()
    private val members: MutableList<Contact> = CopyOnWriteArrayList()
    /**
     * Incremented by each non-empty search; a header result is applied only if its captured number
     * still equals this, so a slower earlier search cannot add stale headers.
     */
    private var searchSeq = 0
    /**
     * Null until setSelectionState is called; while null, toggleSelection does nothing and a
     * checkbox reads as on only when its account is disabled.
     */
    private var selectedAccounts: MutableLiveData<List<String>>? = null
    /**
     * Disabled accounts are shown checked, dimmed to 0.4 alpha and made unclickable; excluded
     * accounts never enter the role lists at all.
     */
    private val disabledAccounts = mutableListOf<String>()
    private val excludedAccounts = mutableListOf<String>()

    /**
     * Own IM account, read once at construction; the follow button is hidden on the header whose
     * account matches it.
     */
    private val myAccount =
        ServiceLocator.getService(UserInfoService::class.java).loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "")

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Owners come before managers in the result, so owner headers are added first; matching is a
     * case-insensitive substring test, e.g. query "an" matches "Anna" and "Diana", and a null
     * nickname matches nothing because empty queries never reach here.
     */
    private fun filterOwnersAndManagers(query: String): List<Contact> {
        return (owners + managers).filter {
            it.nickName.orEmpty().contains(query, ignoreCase = true)
        }
    }

    /**
     * Same case-insensitive substring rule, applied to normal members only; the result becomes the
     * adapter's item list.
     */
    private fun filterMembers(query: String): List<Contact> {
        return members.filter {
            it.nickName.orEmpty().contains(query, ignoreCase = true)
        }
    }

    // Adds the contact's account to the selection, or removes it if already selected.
    private fun toggleSelection(contact: Contact) {
        // Without a LiveData from setSelectionState there is nothing to update; a contact with a
        // null or empty id is also ignored.
        selectedAccounts ?: return
        val account = contact.yunxinId?.takeIf { it.isNotEmpty() } ?: return
        val current = selectedAccounts!!.value
        // A new list is built rather than mutating the current value. Example: a null value with
        // account c gives [c]; [a, b] with b gives [a]; [a, b] with c gives [a, b, c].
        val updated = if (current == null) {
            mutableListOf(account)
        } else {
            val list = current.toMutableList()
            if (list.contains(account)) {
                list.remove(account)
            } else {
                list.add(account)
            }
            list
        }
        selectedAccounts!!.value = updated
        // Rebinds only a header; normal members shown as adapter items are not refreshed by this
        // call.
        refreshHeader(contact.yunxinId.orEmpty())
    }

    /**
     * Copies the disabled and excluded lists, replacing earlier ones, and keeps the caller's
     * LiveData so selection changes are visible to the caller. Excluded accounts take effect only
     * for contacts loaded afterwards, since filtering happens in the load callbacks.
     */
    fun setSelectionState(
        selectedList: MutableLiveData<List<String>>,
        disabledList: List<String>,
        excludedList: List<String>,
    ) {
        selectedAccounts = selectedList
        disabledAccounts.clear()
        disabledAccounts.addAll(disabledList)
        excludedAccounts.clear()
        excludedAccounts.addAll(excludedList)
    }

    /**
     * Headers are inflated without a parent and tagged with the account, which is the key
     * refreshHeader uses to find the view again; an empty account adds nothing.
     */
    private fun addHeader(account: String) {
        if (account.isEmpty()) return
        val header =
            LayoutInflater.from(adapter.context).inflate(LiveChatLayouts.groupMemberHeader, null)
        header.tag = account
        adapter.addHeader(header)
        refreshHeader(account)
    }

    /**
     * Runs on an IO thread: keeps only members of the given role and builds a Contact for each,
     * taking userId, nickname and relation from the contact store when it knows the account, and
     * falling back to the team nickname otherwise.
     */
    private fun fetchContactsAsync(
        type: TeamMemberType,
        members: List<TeamMember>,
        callback: ThreadPool.Callback<List<Contact>>,
    ) {
        ThreadPool.instance.submitIo(Callable {
            members.mapNotNull {
                if (it.type != type) return@mapNotNull null
                Contact().apply {
                    yunxinId = it.account
                    val contact =
                        ServiceLocator.getService("account", ContactApi::class.java)
                            .findContactByAccount(it.account, false)
                    if (contact == null) {
                        nickName = it.teamNick
                    } else {
                        userId = contact.userId
                        nickName = contact.nickName
                        relation = contact.relation
                    }
                    // remark holds the nickname's pinyin, upper-cased with the default locale and
                    // computed here off the main thread.
                    remark =
                        PinyinUtils.toPinyin(nickName, "")
                            .uppercase(Locale.getDefault())
                }
            }
        }, callback)
    }

    // Rebinds the header view whose tag matches the given account.
    private fun refreshHeader(account: String) {
        // Role is decided by presence in owners, and any other account is looked up in managers.
        // If no header carries the account as its tag, the method only logs and returns.
        if (account.isEmpty()) return
        val isOwner = owners.indexOfFirst { equalsNonEmpty(it.yunxinId, account) } >= 0
        var header: View? = null
        var idx = -1
        for (i in 0 until adapter.headerCount) {
            if (equalsNonEmpty(account, adapter.getHeaderAt(i)?.tag as? String)) {
                header = adapter.getHeaderAt(i)
                idx = i
                break
            }
        }
        Logger.i(tag, "refresh header $idx")

        if (header == null) {
            return
        }
        // The section title is hidden on every header bound here.
        header.findViewById<TextView>(LiveChatIds.headerTitle).visibility = View.GONE
        val contact = (if (isOwner) owners else managers).first { equalsNonEmpty(it.yunxinId, account) }
        Logger.i(tag, "refresh header contact: ${contact.yunxinId}")
        header.findViewById<AvatarView>(LiveChatIds.avatar)
            .loadYunXin(contact.yunxinId)
        header.findViewById<TextView>(LiveChatIds.nickname).text = contact.nickName
        if (isOwner) {
            val tag = header.findViewById<View>(LiveChatIds.roleTag)
            tag.visibility = View.VISIBLE
            tag.setBackgroundResource(LiveChatColors.ownerTagBackground)
            header.findViewById<TextView>(LiveChatIds.roleTagText).text =
                getResString(LiveChatStrings.groupOwner)
        } else {
            val tag = header.findViewById<View>(LiveChatIds.roleTag)
            tag.visibility = View.VISIBLE
            tag.setBackgroundResource(LiveChatColors.managerTagBackground)
            header.findViewById<TextView>(LiveChatIds.roleTagText).text =
                getResString(LiveChatStrings.groupManager)
        }
        header.findViewById<FollowButton>(LiveChatIds.followButton)
            .setUserRel(contact.relation)
        val checkBox = header.findViewById<SwitchImageView>(LiveChatIds.checkBox)
        val btnFollow = header.findViewById<FollowButton>(LiveChatIds.followButton)
        val boxRoot = header.findViewById<View>(LiveChatIds.itemRoot)
        val avatarView = header.findViewById<View>(LiveChatIds.itemContent)

        // Three modes: Select shows a checkbox and toggles membership; SingleSelect hides both the
        // checkbox and the follow button but also toggles; any other action shows the follow
        // button and opens a profile dialog on click.
        if (actionType == ActivityExtra.SelectGroupMemberActivity.ActionType.Select.ordinal) {
            checkBox.visibility = View.VISIBLE
            // Uses the non-short-circuit or, so a disabled account shows checked even when absent
            // from the selection; e.g. disabled [a] and selected [b] check both a and b.
            checkBox.setIsOn(
                disabledAccounts.contains(contact.yunxinId) or
                        (selectedAccounts?.value?.contains(contact.yunxinId) ?: false)
            )
            btnFollow.visibility = View.GONE
            if (!disabledAccounts.contains(contact.yunxinId)) {
                boxRoot.setOnClickListener {
                    onSelectClick(contact, boxRoot)
                }
                avatarView.alpha = 1f
            } else {
                boxRoot.isClickable = false
                avatarView.alpha = 0.4f
            }
        } else if (actionType == ActivityExtra.SelectGroupMemberActivity.ActionType.SingleSelect.ordinal) {
            checkBox.visibility = View.GONE
            btnFollow.visibility = View.GONE
            if (!disabledAccounts.contains(contact.yunxinId)) {
                boxRoot.setOnClickListener {
                    onSingleSelectClick(contact, boxRoot)
                }
                avatarView.alpha = 1f
            } else {
                boxRoot.isClickable = false
                avatarView.alpha = 0.4f
            }
        } else {
            checkBox.visibility = View.GONE
            // No follow control or profile click is attached to the user's own header.
            if (equalsNonEmpty(contact.yunxinId, myAccount)) {
                btnFollow.visibility = View.GONE
            } else {
                btnFollow.visibility = View.VISIBLE
                btnFollow.setUserRel(contact.relation)
                btnFollow.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
                    override fun onSwitchChange(button: View, oldState: Boolean, newState: Boolean) {
                        // oldState false means the switch is turning on, so this follows and
                        // reports from the callback; otherwise it unfollows with no callback. A
                        // null userId is sent as an empty string.
                        if (!oldState) {
                            ServiceLocator.getService("account", FollowApi::class.java)
                                .follow(contact.userId.orEmpty()) { response ->
                                    logFollowEvent(contact, response)
                                }
                        } else {
                            ServiceLocator.getService("account", FollowApi::class.java)
                                .unFollow(contact.userId.orEmpty(), null)
                        }
                    }

                    // Reports whenever the follow call answers; the response itself is not
                    // inspected.
                    private fun logFollowEvent(
                        contact: Contact,
                        response: SimpleHttp.Response?,
                    ) {
                        ApplicationHolder.getReportService()
                            .user(
                                "message_follow",
                                hashMapOf<String, Any>(
                                    "targetUserId" to contact.userId.orEmpty(),
                                    "source" to "group",
                                )
                            )
                    }

                })
                boxRoot.setOnClickListener {
                    onUserClick(contact, boxRoot)
                }
            }
        }
    }

    private fun onSelectClick(contact: Contact, view: View) {
        toggleSelection(contact)
    }

    private fun onSingleSelectClick(contact: Contact, view: View) {
        toggleSelection(contact)
    }


    /**
     * Reports the click, then shows the contact dialog only if the adapter's context resolves to
     * an activity.
     */
    private fun onUserClick(contact: Contact, view: View) {
        ApplicationHolder.getReportService().user("username_click", hashMapOf<String, Any>("type" to "group"))
        adapter.context.getActivity()?.let {
            ServiceLocator.getService("account", ContactApi::class.java)
                .createContactDialog(it, contact.yunxinId.orEmpty(), null)?.show()
        }
    }

    /**
     * Empty queries are ignored and leave the current results in place. Headers are cleared at
     * once and rebuilt from the owner/manager filter, while members go to the item list. Only the
     * header callback checks the sequence number; the member callback applies whatever arrives
     * while the lifecycle is not destroyed.
     */
    fun searchByNick(query: String) {
        Logger.i(tag, "searchByNick $query")
        if (query.isEmpty()) {
            return
        }
        // Example: typing "a" then "ab" captures 1 and then 2; if the "a" headers arrive after the
        // "ab" search has started, 1 != 2 and they are dropped.
        val seq = ++searchSeq
        // The adapter is left untouched once the owner is destroyed, both here and in the two
        // callbacks.
        if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            adapter.clearHeaders()
        }
        ThreadPool.instance.submitCompute(Callable {
            filterOwnersAndManagers(query)
        }, object :
            ThreadPool.MainThreadCallback<List<Contact>> {
            override fun onResult(result: List<Contact>) {
                Logger.i(tag, "search header, size: ${result?.size}, $result")
                result ?: return
                if (seq == searchSeq && lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    for (it in result) {
                        addHeader(it.yunxinId.orEmpty())
                    }
                }
            }
        })
        ThreadPool.instance.submitCompute(Callable {
            filterMembers(query)
        }, object :
            ThreadPool.MainThreadCallback<List<Contact>> {
            override fun onResult(result: List<Contact>) {
                Logger.i(tag, "search result, size: ${result?.size}, $result")
                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    adapter.setItems(result.orEmpty())
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Called by the contact bus for ContactUpdateEvent, with the token used as an IM id. The fresh
     * contact replaces the entry found by Contact equality in the first role list that contains
     * it. Owners and managers then rebind their header, while members are pushed to the adapter;
     * unknown contacts are ignored.
     */
    @Subscribe("ContactUpdateEvent")
    fun on(event: SessionToken) {
        Logger.i(tag, "${event.token} updated")
        val contact = ServiceLocator.getService("account", ContactApi::class.java)
            .findContactByYunXinId(event.token, false) ?: return
        if (owners.contains(contact)) {
            owners[owners.indexOf(contact)] = contact
            refreshHeader(contact.yunxinId.orEmpty())
        } else if (managers.contains(contact)) {
            managers[managers.indexOf(contact)] = contact
            refreshHeader(contact.yunxinId.orEmpty())
        } else if (members.contains(contact)) {
            members[members.indexOf(contact)] = contact
            adapter.notifyMemberContactChanged(contact)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger.i(tag, "onCreate")
        // Each enabled FilterFlag bit starts its own IO lookup over the same member list, and the
        // three callbacks may finish in any order; an empty list loads nothing. Bus registration
        // follows regardless, so updates can arrive before the contacts are loaded.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).queryGroupMemberList(teamId,
            object : ThreadPool.MainThreadCallback<List<TeamMember>> {
                override fun onResult(result: List<TeamMember>) {
                    if (result.isNotEmpty()) {
                        // Example: with only the Owner and Normal bits set, managers stays empty
                        // and searches produce no manager headers.
                        if ((filterFlags and ActivityExtra.SelectGroupMemberActivity.FilterFlag.Owner.getFlag()) != 0) {
                            fetchContactsAsync(TeamMemberType.Owner,
                                result,
                                object : ThreadPool.MainThreadCallback<List<Contact>> {
                                    override fun onResult(result: List<Contact>) {
                                        result ?: return
                                        Logger.i(tag, "owner:$result")
                                        // Excluded accounts are removed here, after the contacts
                                        // have been built.
                                        owners.addAll(
                                            result.filterNot { excludedAccounts.contains(it.yunxinId) })
                                    }

                                })
                        }
                        if ((filterFlags and ActivityExtra.SelectGroupMemberActivity.FilterFlag.Manager.getFlag()) != 0) {
                            fetchContactsAsync(TeamMemberType.Manager,
                                result,
                                object : ThreadPool.MainThreadCallback<List<Contact>> {
                                    override fun onResult(result: List<Contact>) {
                                        result ?: return
                                        Logger.i(tag, "managers:$result")
                                        managers.addAll(
                                            result.filterNot { excludedAccounts.contains(it.yunxinId) })
                                    }

                                })
                        }
                        if ((filterFlags and ActivityExtra.SelectGroupMemberActivity.FilterFlag.Normal.getFlag()) != 0) {
                            fetchContactsAsync(TeamMemberType.Normal,
                                result,
                                object : ThreadPool.MainThreadCallback<List<Contact>> {
                                    override fun onResult(result: List<Contact>) {
                                        result ?: return
                                        Logger.i(tag, "group member list: $result")
                                        members.addAll(result
                                            .filterNot { excludedAccounts.contains(it.yunxinId) })
                                    }

                                })
                        }
                    }
                }
            })
        EventBuses.contactBus.register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.i(tag, "onDestroy")
        // Unregisters from the bus and stops observing, undoing the registrations made in onCreate
        // and init.
        EventBuses.contactBus.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * Searches owners, then managers, then members, returning the first match or null.
     */
    fun findContact(account: String): Contact? {
        return owners.find {
            equalsNonEmpty(it.yunxinId, account)
        } ?: managers.find {
            equalsNonEmpty(it.yunxinId, account)
        } ?: members.find {
            equalsNonEmpty(it.yunxinId, account)
        }
    }

    /**
     * Lets the caller rebind a header after changing the selection itself; accounts without a
     * header are ignored.
     */
    fun notifySelectedChanged(changedAccount: String) {
        Logger.i(tag, "notifySelectedChanged $changedAccount")
        refreshHeader(changedAccount)
    }
}
