/*
 * Lets the user browse the members of one group in an alphabet list, search them by nickname, and
 * pick one or more accounts, which are returned to the caller as the activity result. Intent
 * extras set the mode, the filter, the pre-selected and excluded accounts and a selection cap. One
 * MutableLiveData of selected account ids is shared with both adapters and both presenters. The
 * activity observes it, diffs each new selection against the last accepted one, and tells all four
 * parties about every added or removed account. It then refreshes the avatar strip and the confirm
 * button. In single-select mode the first selected account closes the activity at once with its
 * Contact.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import app.livechat.binding.AlphabetListBinding
import app.toast.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.FilterFlag
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.SearchGroupMemberAdapter
import com.netease.android.cloudgame.plugin.livechat.adapter.SelectGroupMemberAdapter
import com.netease.android.cloudgame.plugin.livechat.presenter.GroupMemberListPresenter
import com.netease.android.cloudgame.plugin.livechat.presenter.SearchGroupMemberPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

@Route(path = "/livechat/SelectGroupMemberActivtiy")
class SelectGroupMemberActivity : BaseActivity(), Observer<List<String>> {
    private val TAG = "SelectGroupMemberActivity"

    private lateinit var viewBinding: AlphabetListBinding
    private lateinit var groupMemberListPresenter: GroupMemberListPresenter
    private lateinit var searchGroupMemberPresenter: SearchGroupMemberPresenter
    private lateinit var selectAdapter: SelectGroupMemberAdapter
    private lateinit var searchAdapter: SearchGroupMemberAdapter
    private lateinit var selectAdapterObserver: RecyclerView.AdapterDataObserver
    private lateinit var searchAdapterObserver: RecyclerView.AdapterDataObserver
    /**
     * Group id read from GROUP_TID; when it is empty, onCreate shows a toast and finishes.
     */
    private var groupTid = ""
    /**
     * Last selection that was accepted; it serves as the old list in the diff. It stays null until
     * the first observer callback, which sets it to the empty list.
     */
    private var selectedList: List<String>? = null
    /**
     * Stored as an ActionType ordinal and compared against ordinals throughout.
     */
    private var actionType = ActionType.View.ordinal
    private var filterType = FilterFlag.All.ordinal
    /**
     * Current selection shared with both adapters and both presenters. onContactsSelected writes
     * the previous value back into it when the cap is exceeded.
     */
    private val selectedLiveData = MutableLiveData<List<String>>()
    /**
     * Filled from PRE_SELECTED_LIST; onCreate then removes any excluded account from it.
     */
    private val preSelectedList = ArrayList<String>()
    private val excludeList = ArrayList<String>()
    /**
     * Int.MAX_VALUE, the default when MAX_SELECTED_COUNT is absent, means the cap check never
     * fires.
     */
    private var maxSelectedCount = Int.MAX_VALUE
    private var maxSelectedTip = ""

    /**
     * Compares the old selection (selectedList) with the new one (selectedLiveData.value) by
     * account string. Both item and content checks use the same test, so the diff yields only
     * insertions, removals and moves. For example, old [a, b] and new [b, c] give a removal of a
     * and an insertion of c. The diff is only correct if it runs before selectedList is replaced.
     */
    private val diffCallback = object : DiffUtil.Callback() {
        override fun getNewListSize(): Int {
            return selectedLiveData.value?.size ?: 0
        }

        override fun getOldListSize(): Int {
            return selectedList?.size ?: 0
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return selectedList?.get(oldItemPosition).equalsNonEmpty(
                selectedLiveData.value?.get(newItemPosition))
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return selectedList?.get(oldItemPosition).equalsNonEmpty(
                selectedLiveData.value?.get(newItemPosition))
        }
    }

    /**
     * Turns the diff into per-account notifySelectedChanged calls on both adapters and both
     * presenters, so every view redraws that account's checked state. Moves and changes are
     * ignored.
     */
    private val listUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {}

        override fun onMoved(position: Int, count: Int) {}

        // account inserted into the new selection
        override fun onInserted(position: Int, count: Int) {
            // Reads the inserted account from the new selection. The removal callback below reads
            // from selectedList, because a removed account exists only in the old list.
            val account = selectedLiveData.value?.get(position) ?: ""
            selectAdapter.notifySelectedChanged(account)
            searchAdapter.notifySelectedChanged(account)
            groupMemberListPresenter.notifySelectedChanged(account)
            searchGroupMemberPresenter.notifySelectedChanged(account)
        }

        // account removed from the previous selection
        override fun onRemoved(position: Int, count: Int) {
            val account = selectedList?.get(position) ?: ""
            selectAdapter.notifySelectedChanged(account)
            searchAdapter.notifySelectedChanged(account)
            groupMemberListPresenter.notifySelectedChanged(account)
            searchGroupMemberPresenter.notifySelectedChanged(account)
        }
    }

    /**
     * LiveData observer callback, fired on each setValue while the activity is at least started.
     */
    override fun onChanged(list: List<String>) {
        onContactsSelected(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = AlphabetListBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // A TITLE extra overrides the default invite-members title.
        getNormalActionBar()?.setMessage(intent.getStringExtra("TITLE") ?: getResString(LiveChatStrings.live_chat_select_group_members_btn_invite_members))
        actionType = intent.getIntExtra("ACTION_TYPE", ActionType.View.ordinal)
        // In multi-select mode the button starts gray with the plain confirm text; updateTitleBar
        // recolours it and attaches a click listener once something is selected.
        if (actionType == ActionType.Select.ordinal) {
            val actionText = intent.getStringExtra("ACTION_TEXT") ?: getResString(LiveChatStrings.live_chat_confirm)
            getNormalActionBar()?.setButtonText(actionText)
            getNormalActionBar()?.setButtonTextColor(getResColor(LiveChatColors.gray_666666))
        } else if (actionType == ActionType.SingleSelect.ordinal) {
            getNormalActionBar()?.setButtonVisible(false)
            getNormalActionBar()?.setIconResource(LiveChatDrawables.nim_ic_contact_group_chat)
            if (intent.getBooleanExtra(("HAS_ALL_MEMBER"), false)) {
                viewBinding.stubView.inflate().setDebouncedClickListener {
                    val allMembers = Contact()
                    allMembers.yunxinId = "all"
                    allMembers.nickName = getResString(LiveChatStrings.live_chat_all_members)
                    finishWithContact(allMembers)
                }
            }
        } else {
            getNormalActionBar()?.setButtonVisible(false)
        }
        filterType = intent.getIntExtra("FILTER_TYPE", FilterFlag.All.flag)
        intent.getStringArrayListExtra("PRE_SELECTED_LIST")?.let { preSelectedList.addAll(it) }
        intent.getStringArrayListExtra("EXCLUDE_LIST")?.let { excludeList.addAll(it) }
        groupTid = intent.getStringExtra("GROUP_TID") ?: ""
        maxSelectedCount = intent.getIntExtra("MAX_SELECTED_COUNT", Int.MAX_VALUE)
        maxSelectedTip = intent.getStringExtra("MAX_SELECTED_TIP") ?: ""

        Logger.info(TAG, "groupTid:$groupTid, actionType $actionType, filterType $filterType, maxSelected $maxSelectedCount")
        // If no custom tip was supplied, the default one is formatted with the cap, e.g. a cap of
        // 9 gives the tip with 9.
        if (maxSelectedTip.isEmpty()) {
            maxSelectedTip = formatResString(LiveChatStrings.live_chat_select_group_members_max_select_tip, maxSelectedCount)
        }
        // This early return leaves the adapters, presenters and observers uninitialised, which is
        // why onDestroy checks isInitialized.
        if (TextUtils.isEmpty(groupTid)) {
            Logger.warn(TAG, "empty groupTid!")
            ToastUtils.showIconToastRes(LiveChatStrings.live_chat_data_request_failed)
            finish()
            return
        }
        Logger.info(TAG, "preSelected:$preSelectedList, exclude:$excludeList")
        // An account that is both pre-selected and excluded ends up treated only as excluded.
        preSelectedList.removeAll(excludeList)
        // Starting from an empty list makes the first observer callback diff empty against empty,
        // which notifies nothing and sets selectedList.
        selectedLiveData.setValue(ArrayList())

        selectAdapter = SelectGroupMemberAdapter(this)
        selectAdapter.setActionType(actionType)
        viewBinding.alphabetListView.setAlphabetAdapter(selectAdapter)
        groupMemberListPresenter = GroupMemberListPresenter(groupTid, actionType, filterType, selectAdapter, this)
        groupMemberListPresenter.setSelectionSources(selectedLiveData, preSelectedList, excludeList)

        // refreshEmptyState decides which list is active by the search RecyclerView's visibility,
        // so visibility must be set before it runs. A non-empty query shows the search list and
        // runs a search, and clearing the query hides that list and goes back to the alphabet
        // list.
        viewBinding.includeBinding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    viewBinding.includeBinding.title.visibility = View.VISIBLE
                    viewBinding.recyclerView.visibility = View.VISIBLE
                    searchNick(s.toString())
                } else {
                    viewBinding.includeBinding.title.visibility = View.GONE
                    viewBinding.recyclerView.visibility = View.INVISIBLE
                    refreshEmptyState()
                }
            }
        })
        // Tapping the title clears the input, which makes the watcher switch back to the alphabet
        // list.
        viewBinding.includeBinding.title.setDebouncedClickListener {
            viewBinding.includeBinding.inputField.setText(null)
        }

        searchAdapter = SearchGroupMemberAdapter(this)
        searchAdapter.setActionType(actionType)
        viewBinding.recyclerView.adapter = searchAdapter
        viewBinding.recyclerView.itemAnimator = null
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        searchGroupMemberPresenter = SearchGroupMemberPresenter(groupTid, actionType, filterType, searchAdapter, this)
        searchGroupMemberPresenter.setSelectionState(selectedLiveData, preSelectedList, excludeList)

        // Registered only after both adapters and presenters exist, because listUpdateCallback
        // calls all four. The first dispatch comes once the lifecycle reaches started.
        selectedLiveData.observe(this, this)
        selectAdapter.setSelection(selectedLiveData, preSelectedList)
        searchAdapter.setSelection(selectedLiveData, preSelectedList)

        // After each layout pass of the avatar strip, this scrolls it fully to the right so the
        // newest avatar is visible.
        viewBinding.includeBinding.scroller.addOnLayoutChangeListener { _, left, top, right, bottom,
                                                                          oldLeft, oldTop, oldRight, oldBottom ->
            viewBinding.includeBinding.scroller.fullScroll(View.FOCUS_RIGHT)
        }

        // Whenever either adapter's data changes, the empty-state image and text are recomputed.
        selectAdapterObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                refreshEmptyState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                refreshEmptyState()
            }

            override fun onChanged() {
                refreshEmptyState()
            }
        }
        searchAdapterObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                refreshEmptyState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                refreshEmptyState()
            }

            override fun onChanged() {
                refreshEmptyState()
            }

        }
        selectAdapter.registerAdapterDataObserver(selectAdapterObserver)
        searchAdapter.registerAdapterDataObserver(searchAdapterObserver)
    }

    /**
     * Shows the no-results message when the search list is visible but empty. Shows the
     * no-more-members message when the alphabet list is showing and empty, and hides both
     * otherwise.
     */
    private fun refreshEmptyState() {
        if (viewBinding.recyclerView.visibility == View.VISIBLE) {
            if (searchAdapter.itemCount > 0) {
                viewBinding.imageView.visibility = View.GONE
                viewBinding.titleView.visibility = View.GONE
            } else {
                viewBinding.imageView.visibility = View.VISIBLE
                viewBinding.titleView.visibility = View.VISIBLE
                viewBinding.titleView.text = getResString(LiveChatStrings.live_chat_no_relative_results)
            }
        } else {
            // alphabet list
            if (selectAdapter.itemCount > 0) {
                viewBinding.imageView.visibility = View.GONE
                viewBinding.titleView.visibility = View.GONE
            } else {
                viewBinding.imageView.visibility = View.VISIBLE
                viewBinding.titleView.visibility = View.VISIBLE
                viewBinding.titleView.text = getResString(LiveChatStrings.live_chat_no_more_group_members)
            }
        }
    }

    /**
     * With 3 selected, the button turns blue, shows the numbered confirm text for 3, and returns
     * the current selection on click. With 0 selected, the listener is removed, so the gray button
     * does nothing.
     */
    private fun updateTitleBar() {
        val size = selectedLiveData.value?.size ?: 0
        if (size > 0) {
            getNormalActionBar()?.setButtonTextColor(getResColor(LiveChatColors.blue_0888FF))
            getNormalActionBar()?.setButtonText(formatResString(LiveChatStrings.live_chat_confirm_with_num, size))
            getNormalActionBar()?.setButtonClickListener { onConfirmClicked(selectedLiveData.value) }
        } else {
            getNormalActionBar()?.setButtonTextColor(getResColor(LiveChatColors.gray_666666))
            getNormalActionBar()?.setButtonText(getResString(LiveChatStrings.live_chat_confirm))
            getNormalActionBar()?.setButtonClickListener(null)
        }
    }

    private fun onConfirmClicked(list: List<String>?) {
        // The selection is copied into an ArrayList, as the extra requires. A null list is
        // returned as an empty one.
        setResult(RESULT_OK, Intent().putStringArrayListExtra("RESULT_SELECTED_LIST", ArrayList(list ?: listOf())))
        finish()
    }

    private fun searchNick(nick: String) {
        Logger.info(TAG, "search nick $nick")
        searchGroupMemberPresenter.searchByNick(nick)
    }

    private fun finishWithContact(contact: Contact?) {
        setResult(
            RESULT_OK, Intent().putExtra("RESULT_SELECTED_ITEM", contact)
        )
        finish()
    }

    /**
     * Every selection change passes through here, in the order of the steps below.
     */
    private fun onContactsSelected(list: List<String>?) {
        Logger.info(TAG, "selected contact, size: ${list?.size}, list: $list")
        if (actionType == ActionType.SingleSelect.ordinal) {
            // Looks for the account in the alphabet adapter, then the search adapter, then the
            // list presenter, then the search presenter. The activity finishes even when none of
            // them finds it, in which case a null contact is returned.
            list?.getOrNull(0)?.let { account ->
                (selectAdapter.findContactByAccount(account) ?: searchAdapter.findMemberByAccount(account)
                ?: (groupMemberListPresenter.findContact(account) ?: searchGroupMemberPresenter.findContact(account))).let {
                    finishWithContact(it)
                }
            }
            return
        }
        // Over the cap, the previous selection is written back. For example, with a cap of 5, a
        // sixth pick restores the earlier 5. That write calls back here with the old list, which
        // diffs against an unchanged selectedList and notifies nothing.
        if ((list?.size ?: 0) > maxSelectedCount) {
            ToastUtils.showIconToast(maxSelectedTip)
            selectedLiveData.setValue(selectedList)
            return
        }
        // Runs before selectedList is reassigned, so the diff still sees the old list.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listUpdateCallback)
        selectedList = selectedLiveData.value
        viewBinding.includeBinding.avatars.setUserIdList(list ?: listOf())
        updateTitleBar()
    }

    /**
     * Detaches the observers that onCreate registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        selectedLiveData.removeObserver(this)
        // onCreate may have finished early, before the adapters were set up
        if (::selectAdapterObserver.isInitialized) {
            selectAdapter.unregisterAdapterDataObserver(selectAdapterObserver)
        }
        if (::searchAdapterObserver.isInitialized) {
            searchAdapter.unregisterAdapterDataObserver(searchAdapterObserver)
        }
    }

}
