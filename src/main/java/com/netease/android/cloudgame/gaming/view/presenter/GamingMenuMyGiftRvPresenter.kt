/*
 * Loads the user's own gift packs for a present id and shows them in the gaming menu list,
 * collapsed to two entries behind a footer until expanded. refresh requires a non-blank present
 * id, skips while loading, and routes the result to handleGiftList. That handler drops results
 * once the recycler has left the window and posts GiftResult with false on the first load. It also
 * switches the footer between show more and view all, together with the adapter's last-divider
 * flag. After expansion, a footer click calls retryAction, and isCollapsed exposes the state to
 * callers.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding3.FrameLayoutBinding
import app.gift.GiftPackApi
import app.res2.ServiceLocator
import app.resources.ViewIds
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuGiftAdapter
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import logging.Logger

class GamingMenuMyGiftRvPresenter(
    val adapter: GamingMenuGiftAdapter,
    private val recyclerView: RecyclerView,
    private val loaderLayout: LoaderLayout,
    val retryAction: (() -> Unit)?
) : RefreshLoadListDataPresenter<GameGiftPack>(adapter) {

    private var presentId: String? = null
    private var loading: Boolean = false
    /**
     * Read-only from outside. It stays null until the first load that arrives while the recycler
     * is attached.
     */
    var footerView: View? = null
        private set
    private var firstLoad = true
    private var collapsed = true

    override fun refresh() {
        if (loading) {
            return
        }
        if (presentId.isNullOrBlank()) {
            return
        }
        loading = true
        ServiceLocator.getService("present", GiftPackApi::class.java).getMyGiftPackList(presentId, null, null, 1, false, { list ->
            handleGiftList(list)
        }, { errorCode, errorMsg ->
            handleGiftListError(errorCode, errorMsg)
        })
    }

    private fun handleGiftList(list: MutableList<GameGiftPack>) {
        loading = false
        // A late result only clears the loading flag. firstLoad stays true and no views are
        // touched.
        if (!recyclerView.isAttachedToWindow) {
            return
        }
        if (firstLoad) {
            firstLoad = false
            EventBuses.globalBus.post(GamingMenuGiftPresenter.GiftResult(list.size, false))
        }
        if (footerView == null) {
            footerView = FrameLayoutBinding.inflate(
                LayoutInflater.from(recyclerView.context),
                recyclerView,
                false
            ).root
        }
        // The first click shows the full list with the last divider kept and swaps show more for
        // view all. It then replaces its own listener, so later clicks invoke retryAction instead.
        footerView?.setDebouncedClickListener {
            collapsed = false
            adapter.setHideLastDivider(false)
            setData(list)
            footerView?.let {
                it.findViewById<View>(ViewIds.showMore).hideView()
                it.findViewById<View>(ViewIds.viewAll).show()
            }
            updateMoreState()
            // Once expanded, the footer hands over to the outer action
            if (!collapsed) {
                footerView?.setDebouncedClickListener {
                    retryAction?.invoke()
                }
            }
        }
        if (list.isNotEmpty()) {
            footerView?.let { adapter.addFooter(it) }
            // Example with 4 packs: when collapsed, 2 show with the last divider hidden and show
            // more visible. When expanded, or with 2 packs or fewer, all show with the divider
            // kept and view all visible.
            if (list.size > 2) {
                if (collapsed) {
                    adapter.setHideLastDivider(true)
                    setData(list.subList(0, 2))
                    footerView?.let {
                        it.findViewById<View>(ViewIds.showMore).show()
                        it.findViewById<View>(ViewIds.viewAll).hideView()
                    }
                } else {
                    adapter.setHideLastDivider(false)
                    setData(list)
                    footerView?.let {
                        it.findViewById<View>(ViewIds.showMore).hideView()
                        it.findViewById<View>(ViewIds.viewAll).show()
                    }
                }
            } else {
                adapter.setHideLastDivider(false)
                setData(list)
                footerView?.let {
                    it.findViewById<View>(ViewIds.showMore).hideView()
                    it.findViewById<View>(ViewIds.viewAll).show()
                }
            }
            updateMoreState()
            loaderLayout.showContent()
        } else {
            loaderLayout.showEmpty()
        }
    }

    /**
     * Re-binds the last adapter position, whereas the gift list presenter re-binds position 1.
     */
    private fun updateMoreState() {
        if (adapter.itemsCount >= 2) {
            adapter.notifyItemContentChanged(adapter.itemsCount - 1, null)
        }
    }

    /**
     * Resets the loading flag and only logs, so the displayed list is left as it is.
     */
    private fun handleGiftListError(errorCode: Int, errorMsg: String?) {
        loading = false
        Logger.w(
            "GamingMenuGiftRvPresenter",
            "gaming menu sync gift list fail, errorCode = $errorCode, errorMsg = $errorMsg"
        )
    }

    /**
     * Items also count as the same only with equal content, usage intro, exchanged key code and
     * exchange window, so a change to any of these makes them differ.
     */
    override fun isItemSame(data: GameGiftPack?, newData: GameGiftPack?): Boolean {
        return data?.packageId != null
                && data.packageId == newData?.packageId
                && data.giftPackType == newData?.giftPackType
                && data.packageName != null
                && data.packageName == newData?.packageName
                && data.viewStatus == newData?.viewStatus
                && data.giftPackContent == newData?.giftPackContent
                && data.giftUseIntro == newData?.giftUseIntro
                && data.giftKeyCodeExchanged == newData?.giftKeyCodeExchanged
                && data.exchangeBeginTime == newData?.exchangeBeginTime
                && data.exchangeEndTime == newData?.exchangeEndTime
    }

    /**
     * Compares only the package id and requires the old id to be non-null.
     */
    override fun isContentSame(data: GameGiftPack?, newData: GameGiftPack?): Boolean {
        return data?.packageId != null
                && data.packageId == newData?.packageId
    }

    fun isCollapsed(): Boolean {
        return collapsed
    }

    /**
     * Takes effect on the next refresh.
     */
    fun setPresentId(presentId: String?) {
        this.presentId = presentId
    }

    /**
     * Applied at the next handleGiftList, which also reinstalls the expanding footer listener.
     */
    fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed
    }
}
