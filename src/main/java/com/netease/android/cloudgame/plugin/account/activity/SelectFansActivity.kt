/*
 * Lets the user pick fans from a paged list or from keyword search results, and returns the chosen
 * ids to the caller. Both lists share one LiveData of selected ids. Every change to it reaches
 * onChanged, which enforces the maximum count, diffs the change against the last accepted
 * snapshot, and refreshes only the affected rows in both adapters before updating the avatar strip
 * and the confirm button. Typing in the input field switches from the fans list to the search
 * list, and clearing it switches back.
 */
package com.netease.android.cloudgame.plugin.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.adapter.ContactListAdapter
import com.netease.android.cloudgame.plugin.account.presenter.SearchFansPresenter
import com.netease.android.cloudgame.plugin.account.presenter.SelectFansPresenter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import account.binding.RecyclerListBinding
import logging.Logger
import app.toast.ToastUtils

@Route(path = "/account/SelectFansActivity")
class SelectFansActivity : BaseActivity(), Observer<List<String>?> {

    private val TAG = "SelectFansActivity"

    private lateinit var binding: RecyclerListBinding
    private lateinit var selectPresenter: SelectFansPresenter
    private lateinit var searchPresenter: SearchFansPresenter
    /**
     * The current selection, handed to both adapters through setSelectionSource so both lists show
     * the same checked state; the activity itself only writes it when reverting an over-limit
     * selection.
     */
    private val selectedLiveData = MutableLiveData<List<String>>()
    private lateinit var selectAdapter: ContactListAdapter
    private lateinit var searchAdapter: ContactListAdapter
    private val preSelectedList = ArrayList<String>()
    /**
     * Defaults to Int.MAX_VALUE when the caller passes no limit, so the over-limit branch in
     * onChanged can never fire.
     */
    private var maxSelectedCount = Int.MAX_VALUE
    private var maxSelectedTip = ""

    /**
     * Last accepted selection: the old side of the diff and the value restored when a new
     * selection exceeds the limit.
     */
    private var selectedList: List<String>? = null

    // Compares the previous selection (old list) with the current selection (new list)
    private val diffCallback = object : DiffUtil.Callback() {
        // New list size; a null selection counts as empty, so the diff sees no items.
        override fun getNewListSize(): Int {
            return selectedLiveData.value?.size ?: 0
        }

        override fun getOldListSize(): Int {
            return selectedList?.size ?: 0
        }

        // areContentsTheSame and areItemsTheSame apply the same test, so any item that matches also counts as unchanged in
        // content.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return equalsNonEmpty(selectedList?.get(oldItemPosition),
                    selectedLiveData.value?.get(newItemPosition))
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return equalsNonEmpty(selectedList?.get(oldItemPosition),
                    selectedLiveData.value?.get(newItemPosition))
        }
    }

    /**
     * Receives the diff result and redraws only the rows whose contact was added or removed.
     */
    private val listUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            Logger.debug(TAG, "onInsert $position, $count")
            // Position indexes the new list, so the inserted id is read from the LiveData.
            selectAdapter.notifyContactChanged(selectedLiveData.value?.get(position) ?: "")
            searchAdapter.notifyContactChanged(selectedLiveData.value?.get(position) ?: "")
        }

        override fun onRemoved(position: Int, count: Int) {
            Logger.debug(TAG, "onRemoved $position, $count")
            // Position indexes the old list, and the removed id only exists in selectedList, which
            // still holds the previous snapshot during dispatch.
            selectAdapter.notifyContactChanged(selectedList?.get(position) ?: "")
            searchAdapter.notifyContactChanged(selectedList?.get(position) ?: "")
        }

        // Because areContentsTheSame and areItemsTheSame agree, a matched item never needs a content refresh.
        override fun onChanged(position: Int, count: Int, payload: Any?) {}

        override fun onMoved(fromPosition: Int, toPosition: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecyclerListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Caller-supplied title and button text fall back to resource strings when the extras are
        // missing.
        val title = intent.getStringExtra("TITLE") ?: getResString(AccountStrings.select_fans_title)
        normalActionBar?.setMessage(title)
        val actionName = intent.getStringExtra("ACTION_TEXT") ?: getResString(AccountStrings.select_fans_confirm)
        normalActionBar?.setButtonText(actionName)
        // The button starts in the disabled colour with no click listener; updateTitleBar changes
        // both once a selection exists.
        normalActionBar?.setButtonTextColor(getResColor(AccountColorRes.action_disabled))

        preSelectedList.addAll(intent.getStringArrayListExtra("PRE_SELECTED_LIST") ?: emptyList())
        maxSelectedCount = intent.getIntExtra("MAX_SELECTED_COUNT", Int.MAX_VALUE)
        maxSelectedTip = intent.getStringExtra("MAX_SELECTED_TIP") ?: ""
        Logger.info(TAG, "title:$title, actionText:$actionName, preSelected:$preSelectedList, maxSelected:$maxSelectedCount")
        if (maxSelectedTip.isEmpty()) {
            // With no caller tip, the default message embeds the limit, e.g. a limit of 5 is
            // formatted into select_fans_max_tip.
            maxSelectedTip = formatResString(AccountStrings.select_fans_max_tip, maxSelectedCount)
        }
        selectAdapter = ContactListAdapter(this, true)
        searchAdapter = ContactListAdapter(this, true)

        // With no item animator, rows that are notified redraw in place without change animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = selectAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        binding.secondRecyclerView.itemAnimator = null
        binding.secondRecyclerView.adapter = searchAdapter
        binding.secondRecyclerView.layoutManager = LinearLayoutManager(this)

        selectPresenter = SelectFansPresenter(selectAdapter)
        searchPresenter = SearchFansPresenter(searchAdapter)

        // The activity is both lifecycle owner and observer, so onChanged runs only while it is at
        // least started.
        selectedLiveData.observe(this, this)
        selectAdapter.setSelectionSource(selectedLiveData, preSelectedList)
        searchAdapter.setSelectionSource(selectedLiveData, preSelectedList)

        // Events whose key code is ENTER are consumed by returning true; all other editor actions
        // are left to the default handling.
        binding.emptyBinding.inputField.setOnEditorActionListener { v, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        binding.emptyBinding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Non-empty text enters search mode: it hides the fans list, shows the search list and
            // the loading view, and passes the keyword on. Empty text restores the fans list and
            // recomputes the empty state.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    binding.emptyBinding.title.visibility = View.VISIBLE
                    binding.refreshLayout.visibility = View.GONE
                    binding.loadMoreLayout.visibility = View.VISIBLE
                    binding.listBinding.root.visibility = View.VISIBLE
                    searchPresenter.setKeyword(s.toString())
                } else {
                    binding.emptyBinding.title.visibility = View.GONE
                    binding.refreshLayout.visibility = View.VISIBLE
                    binding.loadMoreLayout.visibility = View.GONE
                    updateEmptyState()
                }
            }
        })
        binding.emptyBinding.title.setDebouncedClickListener {
            // Clearing the field goes through afterTextChanged with empty text, which is what
            // switches back to the fans list.
            binding.emptyBinding.inputField.setText(null)
        }
        // Keeps the scroller scrolled to its right end after every layout change.
        binding.emptyBinding.scroller.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            binding.emptyBinding.scroller.fullScroll(View.FOCUS_RIGHT)
        }

        binding.refreshLayout.setRefreshView(RefreshLoadingView(this))
        binding.refreshLayout.setLoadView(RefreshLoadingView(this))
        // Pull-to-refresh and load-more on the fans list go straight to selectPresenter; returning
        // true accepts each request.
        binding.refreshLayout.setRefreshLoadListener(object : RecyclerRefreshLoadLayout.RefreshLoadListener {
            override fun refresh(): Boolean {
                selectPresenter.refresh()
                return true
            }

            override fun loadMore(): Boolean {
                selectPresenter.loadMore()
                return true
            }
        })
        selectPresenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
            override fun finishRefresh(hasMore: Boolean, isEmpty: Boolean) {
                // Hides the loading view shown before the first refresh and passes hasMore so the
                // layout knows whether to allow further loads.
                binding.listBinding.root.visibility = View.GONE
                binding.refreshLayout.finishRefresh(hasMore)
                updateEmptyState()
            }

            override fun finishLoadMore(hasMore: Boolean) {
                binding.refreshLayout.finishLoad(hasMore)
            }
        })

        binding.loadMoreLayout.setRefreshView(RefreshLoadingView(this))
        binding.loadMoreLayout.setLoadView(RefreshLoadingView(this))
        binding.loadMoreLayout.setRefreshLoadListener(object : RecyclerRefreshLoadLayout.RefreshLoadListener {
            override fun refresh(): Boolean {
                searchPresenter.refresh()
                return true
            }

            override fun loadMore(): Boolean {
                searchPresenter.loadMore()
                return true
            }
        })
        // Unlike the fans-list listener, this one does not pass hasMore to the search layout's
        // finish calls.
        searchPresenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
            override fun finishRefresh(hasMore: Boolean, isEmpty: Boolean) {
                binding.listBinding.root.visibility = View.GONE
                binding.loadMoreLayout.finishRefresh()
                updateEmptyState()
            }

            override fun finishLoadMore(hasMore: Boolean) {
                binding.loadMoreLayout.finishLoad()
            }
        })
        // Attach comes before the first refresh, and the loading view stays visible until
        // finishRefresh hides it. searchPresenter is only attached here; it gets its keyword from
        // the text watcher.
        selectPresenter.attach(this)
        selectPresenter.refresh()
        binding.listBinding.root.visibility = View.VISIBLE
        searchPresenter.attach(this)
    }

    /**
     * The visibility of loadMoreLayout marks search mode, so the empty message reflects whichever
     * list is showing: search_fans_empty for no search hits, and fans_list_empty for no fans.
     */
    private fun updateEmptyState() {
        if (binding.loadMoreLayout.visibility == View.VISIBLE) {
            if (searchAdapter.itemsCount > 0) {
                binding.emptyIcon.visibility = View.GONE
                binding.emptyText.visibility = View.GONE
            } else {
                binding.emptyIcon.visibility = View.VISIBLE
                binding.emptyText.visibility = View.VISIBLE
                binding.emptyText.text = getResString(AccountStrings.search_fans_empty)
            }
        } else {
            if (selectAdapter.itemsCount > 0) {
                binding.emptyIcon.visibility = View.GONE
                binding.emptyText.visibility = View.GONE
            } else {
                binding.emptyIcon.visibility = View.VISIBLE
                binding.emptyText.visibility = View.VISIBLE
                binding.emptyText.text = getResString(AccountStrings.fans_list_empty)
            }
        }
    }

    /**
     * With, say, 2 selected, the button turns enabled, shows select_fans_confirm_count formatted
     * with 2, and gets the confirm handler. With 0 selected, the listener is cleared, so taps do
     * nothing.
     */
    private fun updateTitleBar() {
        val selected = selectedLiveData.value?.size ?: 0
        if (selected > 0) {
            normalActionBar?.setButtonTextColor(getResColor(AccountColorRes.action_enabled))
            normalActionBar?.setButtonText(formatResString(AccountStrings.select_fans_confirm_count, selected))
            normalActionBar?.setButtonClickListener(this::onConfirmClicked)
        } else {
            normalActionBar?.setButtonTextColor(getResColor(AccountColorRes.action_disabled))
            normalActionBar?.setButtonText(getResString(AccountStrings.select_fans_confirm))
            normalActionBar?.setButtonClickListener(null)
        }
    }

    /**
     * The selection is copied into an ArrayList because the extra requires one; a null selection
     * is returned as an empty list.
     */
    private fun onConfirmClicked(v: View) {
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("RESULT_SELECTED_LIST",
                ArrayList(selectedLiveData.value ?: emptyList())))
        finish()
    }

    /**
     * Example with a limit of 3: a 4-item list shows the tip and sets the LiveData back to the
     * previous snapshot, which calls this method again with that snapshot.
     */
    override fun onChanged(list: List<String>?) {
        Logger.info(TAG, "selected contact, size: ${list?.size}, list: $list")
        if ((list?.size ?: 0) > maxSelectedCount) {
            ToastUtils.showIconToast(maxSelectedTip)
            // Too many selected: restore the previous selection
            selectedLiveData.setValue(selectedList!!)
        } else {
            // The diff must run before selectedList is reassigned. Assigning first would make the
            // old and new lists identical and dispatch nothing. For example, [a,b] becoming
            // [a,b,c] dispatches onInserted(2,1) for c, and [a,b,c] becoming [a,c] dispatches
            // onRemoved(1,1) for b.
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listUpdateCallback)
            selectedList = selectedLiveData.value
            binding.emptyBinding.avatars.setUserIdList(list ?: emptyList())
            updateTitleBar()
        }
    }
}
