/*
 * Builds a fixed-height vertical list as the dialog's custom view and hands its adapter to a
 * LiveMemberListPresenter, which fills it page by page. The dialog itself only triggers the loads:
 * one refresh when it is created, then a loadMore each time scrolling stops at the bottom.
 */
package com.netease.android.cloudgame.plugin.livegame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.adapter.LiveMemberListPresenter
import com.netease.android.cloudgame.plugin.livegame.widget.LiveViewerRecyclerAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString

/**
 * The room's member list, one page of members at a time: the first page loads when the dialog
 * opens and the next one when the list is scrolled to its end.
 */
class LiveMemberListDialog(activity: Activity) : CommonDialog(activity) {

    private lateinit var presenter: LiveMemberListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // The height is fixed at 400dp, so a long list scrolls inside the dialog instead of
        // growing it, and only then can the end-of-list check below be reached by scrolling.
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400.dpToPx())
        val adapter = LiveViewerRecyclerAdapter(context)
        list.adapter = adapter
        setCustomView(list)
        super.onCreate(savedInstanceState)
        setMessage(getResString(R.string.livegame_member_list_title))

        presenter = LiveMemberListPresenter(adapter)
        presenter.attach(this)
        presenter.refresh()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false once the last item is fully in view. Testing
                // only on IDLE gives one call per finished scroll rather than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    presenter.loadMore()
                }
            }
        })
    }
}
