/*
 * Turns a tap on a gallery child into a smooth scroll to that child. Each child gets one shared
 * click listener through setDebouncedClickListener when it is attached, and the listener is
 * cleared when the child is detached.
 */
package com.netease.android.cloudgame.commonui.layoutmanager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GalleryChildAttachListener(
    private val recyclerView: RecyclerView,
    private val manager: GalleryLayoutManager
) : RecyclerView.OnChildAttachStateChangeListener {
    private val clickListener = View.OnClickListener { handleItemClick(recyclerView, manager, it) }

    private fun handleItemClick(
        recyclerView: RecyclerView, manager: GalleryLayoutManager,
        view: View
    ) {
        val clickPosition = recyclerView.getChildAdapterPosition(view)
        // A click is ignored when it lands on the child that is already selected, or when the view
        // has no adapter position.
        if (manager.selectedPosition != clickPosition && clickPosition != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(clickPosition)
        }
    }

    override fun onChildViewAttachedToWindow(view: View) {
        view.setDebouncedClickListener(clickListener)
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        view.setOnClickListener(null)
    }
}
