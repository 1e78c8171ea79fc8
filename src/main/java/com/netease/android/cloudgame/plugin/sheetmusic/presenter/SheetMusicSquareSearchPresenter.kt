package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.ServiceLocator
import app.sheetmusic.binding.RefreshListBinding
import app.toast.ToastUtils
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.SheetMusicSquareAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService

/**
 * The square's search: the published sheets whose name holds the search box's keyword, less the
 * filtered ids (those the recommend tab shows). The box goes INIT (empty), PREPARE (focused, no
 * search yet) and SEARCHING (results shown); the state listener hears each change.
 */
class SheetMusicSquareSearchPresenter(lifecycleOwner: LifecycleOwner, val binding: RefreshListBinding) :
    SheetMusicBasePresenter(lifecycleOwner, binding.root) {
    private val adapter = SheetMusicSquareAdapter(context, false, "search")
    private var stateListener: SearchStateListener? = null
    private var filterKeys: Set<String>? = null
    private var state = SearchState.INIT

    fun setStateListener(listener: SearchStateListener?) {
        stateListener = listener
    }

    /** Sets the ids left out of the results and searches the box's keyword again. */
    fun setFilterKeys(keys: Set<String>?) {
        filterKeys = keys
        search()
    }

    private fun changeState(newState: SearchState) {
        if (state != newState) {
            state = newState
            stateListener?.onSearchStateChanged(newState)
        }
    }

    private fun search() {
        val keyword = binding.inputText.text?.toString()?.trim().orEmpty()
        if (keyword.isEmpty()) {
            adapter.setItems(emptyList())
            adapter.notifyDataSetChanged()
            changeState(if (binding.inputText.hasFocus()) SearchState.PREPARE else SearchState.INIT)
            return
        }
        changeState(SearchState.SEARCHING)
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).searchSheetMusic(keyword, 0, 20, { page ->
            if (isAttached() && binding.inputText.text?.toString()?.trim().orEmpty() == keyword) {
                val keys = filterKeys.orEmpty()
                adapter.setItems(page.list.orEmpty().filter { it.musicId !in keys })
                adapter.notifyDataSetChanged()
            }
        }, { _, msg -> ToastUtils.showToast(msg) })
    }

    override fun onAttach() {
        super.onAttach()
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.inputText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && state == SearchState.INIT) changeState(SearchState.PREPARE)
        }
        binding.inputText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
    }

    override fun onPanelShow() {
    }

    override fun onPanelHide() {
    }
}
