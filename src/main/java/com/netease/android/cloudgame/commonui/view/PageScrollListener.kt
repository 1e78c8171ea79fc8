/*
 * Keeps a paged RecyclerView's page indicator and auto-switch timer in step with user scrolling.
 * When scrolling settles, it takes the page from the first visible item and restarts the wrapper's
 * switch timer, so the next automatic switch counts from where the user stopped.
 */
package com.netease.android.cloudgame.commonui.view

import android.os.Message

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.android.cloudgame.application.CGApp

class PageScrollListener(private val pagerWrapper: CGRecyclerViewPagerWrapper) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val currentPosition = (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()
            // The page is found by integer division, e.g. first visible item 7 with page size 3
            // gives page 2.
            CGRecyclerViewPagerWrapper.accessPointView(pagerWrapper)?.setCurrentPage(currentPosition / pagerWrapper.getPageSize())

            CGApp.apply {
                // Pending callbacks are removed first so that only one switch is scheduled at a
                // time.
                getHandler().removeCallbacks(
                    CGRecyclerViewPagerWrapper.accessSwitchRunnable(pagerWrapper)
                )
                if (CGRecyclerViewPagerWrapper.accessAutoSwitch(pagerWrapper)) {
                    getHandler().sendMessageDelayed(
                        Message.obtain(
                            getHandler(),
                            CGRecyclerViewPagerWrapper.accessSwitchRunnable(pagerWrapper)
                        ),
                        CGRecyclerViewPagerWrapper.accessSwitchInterval(pagerWrapper)
                    )
                }
            }
        }
    }
}
