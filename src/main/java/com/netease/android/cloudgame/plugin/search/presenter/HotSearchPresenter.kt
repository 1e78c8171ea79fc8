/*
 * Shows a ranked grid of hot-search games while the shared search text is empty, and hides it once
 * text is entered. onAttach takes the activity-scoped TextStateViewModel and watches its title to
 * toggle visibility. It also subscribes to SearchService, and each delivered list goes through
 * onHotSearchLoaded into initHotGrid. Tapping a cell sends a report and writes the game name into
 * the view model's subtitle. The view model is assigned in onAttach, so it must run before any
 * click or load callback reads it.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.netease.android.cloudgame.plugin.search.model.HotSearchResponse
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import app.report.ReportServiceHolder
import app.binding4.GridBinding
import searchres.R
import searchservice.SearchService
import app.viewmodel.TextStateViewModel
import app.res2.ServiceLocator

class HotSearchPresenter(lifecycleOwner: LifecycleOwner, val binding: GridBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val tag = "HotSearchPresenter"

    private lateinit var searchContentViewModel: TextStateViewModel

    private val hotSearchObserver = Observer { value: String? ->
        updateVisibility(value)
    }

    /**
     * Maps a zero-based position to a rank colour: the first three positions each get their own
     * colour and every later one shares a colour, e.g. index 4 (shown as rank 5) uses
     * search_rank_other.
     */
    private fun getRankColor(index: Int): Int {
        return when (index) {
            0 -> getColor(R.color.search_rank_first)
            1 -> getColor(R.color.search_rank_second)
            2 -> getColor(R.color.search_rank_third)
            else -> getColor(R.color.search_rank_other)
        }
    }

    /**
     * Rebuilds the grid from scratch and places item i at row i / columnCount, column i %
     * columnCount; with 2 columns, item 3 goes to row 1, column 1.
     */
    private fun initHotGrid(data: List<HotSearchResponse.HotSearch>) {
        binding.gridLayout.removeAllViews()
        data.forEachIndexed { i, item ->
            val isHot = item.tags.contains("hot")
            val isNew = item.tags.contains("new")
            val row = i / binding.gridLayout.columnCount
            val col = (i % binding.gridLayout.columnCount)
            val tagLayout = binding.gridLayout
            val view = LayoutInflater.from(context).inflate(R.layout.search_hot_item, null)
            view.findViewById<TextView>(R.id.rank).apply {
                text = "${i + 1}"
                setTextColor(getRankColor(i))
            }
            view.findViewById<TextView>(R.id.game_name).apply {
                text = item.gameName ?: ""
            }
            // The divider is hidden on the first cell of each row, so it only separates columns;
            // with 2 columns, items 0 and 2 have none.
            view.findViewById<View>(R.id.divider).visibility =
                if (i % binding.gridLayout.columnCount == 0) View.GONE else View.VISIBLE
            view.findViewById<ImageView>(R.id.tag_icon).apply {
                when {
                    isHot -> {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.search_tag_hot)
                    }
                    isNew -> {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.search_tag_new)
                    }
                    else -> visibility = View.GONE
                }
            }

            // Reports the 1-based rank and the game code, with an empty string for a null code,
            // then pushes the name into the shared subtitle.
            setDebouncedClickListener(view) {
                ReportServiceHolder.service.userV2("cgsearchot",
                    mapOf("hot_index" to (i + 1), "game_code" to (item.gameCode ?: "")))
                searchContentViewModel.subtitle.value = item.gameName ?: ""
            }

            // Explicit row and column specs pin each view to its computed cell instead of leaving
            // GridLayout to place it in order.
            tagLayout.addView(view, GridLayout.LayoutParams(
                GridLayout.spec(row, 1, GridLayout.CENTER),
                GridLayout.spec(col, 1)))
        }
    }

    private fun onHotSearchLoaded(data: List<HotSearchResponse.HotSearch>) {
        Logger.d(tag, "hot search: $data")
        // The load callback can arrive after detach, and the grid is not touched then.
        if (!isAttached) {
            return
        }
        // An empty list leaves any earlier grid as it is.
        if (data.isEmpty()) {
            return
        }
        initHotGrid(ArrayList(data))

        // The exposure report goes out only when the grid is visible, that is, when the search
        // text is empty; null names become "null" in the comma-joined string.
        if (binding.root.visibility == View.VISIBLE) {
            ReportServiceHolder.service.userV2("cgsearchots",
                mapOf("hots" to data.map { it.gameName }.joinToString(",")))
        }
    }

    private fun updateVisibility(content: String?) {
        binding.root.visibility = if (content.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onAttach() {
        super.onAttach()
        // Scoping to the activity gives all three search presenters the same TextStateViewModel
        // instance.
        searchContentViewModel =
            ViewModelProvider(getActivity(context) as ViewModelStoreOwner)[TextStateViewModel::class.java]
        searchContentViewModel.title.observe(lifecycleOwner, hotSearchObserver)
        ServiceLocator.get("search", SearchService::class.java).subscribe {
            onHotSearchLoaded(it)
        }
    }

    /**
     * The title observer is bound to lifecycleOwner, so LiveData drops it when that owner is
     * destroyed.
     */
    override fun onDetach() {
        super.onDetach()
    }
}
