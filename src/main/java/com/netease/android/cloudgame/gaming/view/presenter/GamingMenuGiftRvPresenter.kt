/*
 * Loads the gift packs available for a game into the gaming menu's gift list, showing at first
 * only two with a footer to expand. refresh needs a non-blank present id and skips while a request
 * is in flight. The result goes through handleGiftList, which posts a welfare-tip event with the
 * acquirable count and reports the first result size on the global bus. It then sets the list data
 * and footer state and switches the loader layout between content and empty. The collapsed flag
 * survives refreshes, so after expansion later loads show the full list.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import app.binding3.FrameLayoutBinding
import app.gift.GiftPackApi
import app.res2.ServiceLocator
import app.resources.ResourceIdsPrimary
import app.resources.ViewIds
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.data.MenuWelfareTipEvent
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuGiftAdapter
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import logging.Logger

class GamingMenuGiftRvPresenter(
    val adapter: GamingMenuGiftAdapter,
    private val recyclerView: RecyclerView,
    private val loaderLayout: LoaderLayout
) : RefreshLoadListDataPresenter<GameGiftPack>(adapter) {

    /**
     * Must be non-blank before refresh sends any request.
     */
    private var presentId: String? = null
    /**
     * Set while a request is pending and cleared by both the success and error handlers, so a
     * failed load does not block later refreshes.
     */
    private var loading: Boolean = false
    private var footerView: View? = null
    /**
     * Only the first successful load posts a GiftResult.
     */
    private var firstLoad = true
    /**
     * Starts true. A footer click or setCollapsed clears it, and it then stays cleared across
     * refreshes.
     */
    private var collapsed = true

    override fun refresh() {
        if (loading) {
            return
        }
        if (presentId.isNullOrBlank()) {
            return
        }
        loading = true
        // The two lambdas route success and failure to the handlers below, and both handlers reset
        // the loading flag.
        ServiceLocator.getService("present", GiftPackApi::class.java).getGameGiftPackList(1, presentId, null, null, false, { list ->
            handleGiftList(list)
        }, { errorCode, errorMsg ->
            handleGiftListError(errorCode, errorMsg)
        })
    }

    private fun handleGiftList(list: MutableList<GameGiftPack>) {
        loading = false
        postWelfareTip(list)
        if (firstLoad) {
            firstLoad = false
            // GiftResult carries the list size and true here, while the my-gift presenter posts
            // the same event with false.
            EventBuses.globalBus.post(GamingMenuGiftPresenter.GiftResult(list.size, true))
        }
        // The footer is inflated once and reused on every later load.
        if (footerView == null) {
            footerView = FrameLayoutBinding.inflate(
                LayoutInflater.from(recyclerView.context),
                recyclerView,
                false
            ).root
        }
        // The listener is replaced on each load so it captures the latest list. Once the show-more
        // view is gone, clicks do nothing; otherwise a click shows the full list and hides both
        // footer views.
        footerView?.setDebouncedClickListener {
            if (it.findViewById<View>(ViewIds.showMore).isGone) {
                return@setDebouncedClickListener
            }
            collapsed = false
            setData(list)
            it.findViewById<View>(ViewIds.showMore).hideView()
            it.findViewById<View>(ViewIds.viewAll).hideView()
            updateMoreState()
        }
        // An empty list shows the loader's empty state and leaves the adapter data unchanged.
        if (list.isNotEmpty()) {
            footerView?.let { adapter.addFooter(it) }
            // Example: with 5 packs while collapsed, packs 0 and 1 show and show more is visible.
            // With 2 packs or fewer, or when expanded, the whole list shows and both footer views
            // are hidden.
            if (list.size > 2) {
                // Only the first two packs are shown until the footer is clicked
                if (collapsed) {
                    setData(list.subList(0, 2))
                    footerView?.let {
                        it.findViewById<View>(ViewIds.showMore).show()
                        it.findViewById<View>(ViewIds.viewAll).hideView()
                    }
                } else {
                    setData(list)
                    footerView?.let {
                        it.findViewById<View>(ViewIds.showMore).hideView()
                        it.findViewById<View>(ViewIds.viewAll).hideView()
                    }
                }
            } else {
                setData(list)
                footerView?.let {
                    it.findViewById<View>(ViewIds.showMore).hideView()
                    it.findViewById<View>(ViewIds.viewAll).hideView()
                }
            }
            updateMoreState()
            loaderLayout.showContent()
        } else {
            loaderLayout.showEmpty()
        }
    }

    /**
     * Re-binds the item at position 1, with no payload, whenever the adapter reports at least two
     * items.
     */
    private fun updateMoreState() {
        if (adapter.itemsCount >= 2) {
            adapter.notifyItemContentChanged(1, null)
        }
    }

    /**
     * Only resets the loading flag and logs. The list and loader layout keep their current state,
     * and firstLoad stays true so the next success still posts GiftResult.
     */
    private fun handleGiftListError(errorCode: Int, errorMsg: String?) {
        loading = false
        Logger.w(
            "GamingMenuGiftRvPresenter",
            "gaming menu sync gift list fail, errorCode = $errorCode, errorMsg = $errorMsg"
        )
    }

    /**
     * Counts packs whose viewStatus equals the ACQUIRABLE status. For example, 3 such packs gives
     * the tip formatted with 3, while 0 passes an empty string instead of formatted text.
     */
    private fun postWelfareTip(list: List<GameGiftPack>) {
        EventBuses.globalBus.post(
            MenuWelfareTipEvent(
                type = MenuWelfareTipEvent.Type.acquireGiftPack,
                showContent = list.count { it.viewStatus == GameGiftPack.ViewStatus.ACQUIRABLE.status }.let {
                    if (it == 0) {
                        ""
                    } else {
                        formatResString(ResourceIdsPrimary.gaming_welfare_entry_tip_gift_content, it)
                    }
                }
            )
        )
    }

    /**
     * Returns true only when both ids and both names are non-null and equal and the type, view
     * status and description also match. A null id or name on the old item always yields false.
     */
    override fun isItemSame(data: GameGiftPack?, newData: GameGiftPack?): Boolean {
        return data?.packageId != null
                && data.packageId == newData?.packageId
                && data.giftPackType == newData?.giftPackType
                && data.packageName != null
                && data.packageName == newData?.packageName
                && data.viewStatus == newData?.viewStatus
                && data.packageDesc == newData?.packageDesc
    }

    /**
     * Compares only the package id and requires the old id to be non-null.
     */
    override fun isContentSame(data: GameGiftPack?, newData: GameGiftPack?): Boolean {
        return data?.packageId != null
                && data.packageId == newData?.packageId
    }

    /**
     * Takes effect on the next refresh and does not start a load itself.
     */
    fun setPresentId(presentId: String?) {
        this.presentId = presentId
    }

    /**
     * Read at the next handleGiftList and does not redraw the current list.
     */
    fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed
    }
}
