/*
 * Lists past search terms as tappable tags while the shared search text is empty, and hides them
 * otherwise. Every change of the observed title goes through updateVisibility. When the text
 * becomes empty, it rebuilds the tags from SearchService, so the list matches the current history.
 * Tapping a tag writes its text into the view model's message. The clear icon wipes the history
 * and hides the section.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import app.binding4.TagsBinding
import searchres.R
import searchservice.SearchService
import app.viewmodel.TextStateViewModel
import app.res2.ServiceLocator

class SearchHistoryPresenter(lifecycleOwner: LifecycleOwner, val binding: TagsBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val tag = "SearchHistoryPresenter"

    private lateinit var searchContentViewModel: TextStateViewModel

    private val searchTextObserver = Observer { value: String? ->
        updateVisibility(value)
    }

    private fun updateVisibility(content: String?) {
        // Both null and empty text rebuild the tags from a fresh history read.
        if (content.isNullOrEmpty()) {
            showSearchHistory()
        } else {
            binding.root.visibility = View.GONE
        }
    }

    private fun showSearchHistory() {
        val history = ServiceLocator.get("search", SearchService::class.java).getHistory()
        Logger.d(tag, "search history: $history")
        // With an empty history, the tags and visibility are left as they were.
        if (history.isNotEmpty()) {
            // Clearing first keeps repeated empty-text events from duplicating tags.
            binding.tagLayout.removeAllViews()
            binding.root.visibility = View.VISIBLE
            // init tags

            history.forEach { text ->
                val tagLayout = binding.tagLayout
                val view = LayoutInflater.from(getActivity(context)).inflate(R.layout.search_history_item, null)
                view.findViewById<TextView>(R.id.history_text).apply {
                    setText(text)
                }

                setDebouncedClickListener(view) {
                    // Writes to message, not to the title this presenter observes.
                    searchContentViewModel.message.value = text
                }

                tagLayout.addView(view)
            }
        }
        // The listener is set again on each call, replacing the previous one.
        setDebouncedClickListener(binding.icon) {
            ServiceLocator.get("search", SearchService::class.java).clearHistory()
            // The tag views stay in the layout until the next rebuild, so only the visibility
            // hides them.
            binding.root.visibility = View.GONE
        }
    }

    override fun onAttach() {
        super.onAttach()
        // Activity scope shares this instance with the hot-search and banner presenters.
        searchContentViewModel =
            ViewModelProvider(getActivity(context) as ViewModelStoreOwner)[TextStateViewModel::class.java]
        searchContentViewModel.title.observe(lifecycleOwner, searchTextObserver)
    }

    override fun onDetach() {
        super.onDetach()
    }

}
