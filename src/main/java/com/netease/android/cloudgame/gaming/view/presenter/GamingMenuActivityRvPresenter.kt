/*
 * Fills the in-game menu's activity list from one game's welfare info and lets the user fold or
 * unfold the overflow entries. setGameCode must supply a non-blank code before refresh does
 * anything, and refresh also needs current user info and no request already in flight. The success
 * callback posts an unread-count tip event, builds the visible items, and keeps the items beyond
 * the visible limit in menuItems. The control below the list switches between the short list and
 * the short list plus those items. onChanged keeps the control's label and icon in step with the
 * list size, and the two comparison overrides decide how header and activity items are diffed.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import android.view.View
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.data.HotActivityInfo
import com.netease.android.cloudgame.gaming.data.MenuWelfareTipEvent
import com.netease.android.cloudgame.gaming.service.GamingWelfareService
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuActivityAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding3.RecyclerPageBinding
import item.ItemData
import logging.Logger
import app.resources.DrawableIds
import res.StringIds
import app.res2.ServiceLocator
import app.gameevent.GamingMenuRefreshEvent
import app.gameevent.WelfareCenterState

class GamingMenuActivityRvPresenter(private val adapter3: GamingMenuActivityAdapter,
                                    private val binding: RecyclerPageBinding)
    : RefreshLoadListDataPresenter<ItemData>(adapter3) {

    companion object {
        private const val TAG = "GamingMenuGiftRvPresenter"
        /**
         * Visible limit for hot activities when the welfare item is hidden. When it is shown, one
         * slot goes to the welfare item, so only 2 activities fit.
         */
        private const val MAX_HOT_ACTIVITIES = 3

        fun getMaxVisibleActivities(): Int {
            return MAX_HOT_ACTIVITIES
        }
    }

    /**
     * Set before the welfare request and cleared in both callbacks, so a refresh made while a
     * request is pending is dropped until a reply arrives.
     */
    private var requesting: Boolean = false
    private var gameCode: String? = null
    /**
     * Hot activities beyond the visible limit. They are rebuilt on each successful reply and
     * appended to the list only when the user unfolds it.
     */
    private var menuItems = ArrayList<ItemData>()

    override fun refresh() {
        // Without user info the refresh stops silently.
        val userInfo = ServiceLocator.get("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.value ?: return
        if (requesting) return
        val gameCode = this.gameCode
        if (gameCode.isNullOrBlank()) {
            return
        }
        requesting = true
        ServiceLocator.get("gaming", GamingWelfareService::class.java).requestWelfareInfo(gameCode, { welfareInfo ->
            requesting = false

            menuItems.clear()

            // An unread count of 0 posts an empty string; any other count is formatted into the
            // welfare count string.
            EventBuses.globalBus.post(MenuWelfareTipEvent(MenuWelfareTipEvent.Type.joinActivity,
                if (welfareInfo.unReadActivityCount == 0) "" else formatResString(StringIds.gamingMenuIconTermWelfareCount, welfareInfo.unReadActivityCount)))

            // Writes gameFree onto the user info object taken from the account live data, without
            // posting a new value.
            userInfo.gameFree = welfareInfo.gameFree
            val hotActivityList = ArrayList<HotActivityInfo>()
            hotActivityList.addAll(welfareInfo.hotActivityList)
            // When present, the daka activity is converted and put first, so it counts toward
            // hotCount and is the first to stay visible.
            welfareInfo.dakaActivity?.let { daka ->
                val info = HotActivityInfo()
                info.icon = daka.icon
                info.title = daka.title
                info.desc = daka.desc
                info.btnTxt = daka.btnTxt
                info.jumpLink = daka.jumpLink
                info.isDakaActivity = true
                hotActivityList.add(0, info)
            }
            // Mobile qualifies through user VIP or mobile-free status, and PC through an active
            // pcVipForGame or isPcFree in the reply. Either of these, a user free interval, or any
            // of the free flags shows the welfare item.
            val isMobileMarket = adapter3.isMobile && (userInfo.isVip || userInfo.isMobileFree)
            val isPCMarket = !adapter3.isMobile && (welfareInfo.pcVipForGame?.isActive == true || welfareInfo.isPcFree)
            val showWelfare = isMobileMarket
                    || isPCMarket
                    || userInfo.userFreeInterval != null
                    || userInfo.isGameFree || welfareInfo.isNextGameFree
            val hotCount = hotActivityList.size

            val newItems = ArrayList<ItemData>()
            Logger.d(TAG, "showExtra $showWelfare, hot activity $hotCount")
            if (showWelfare) {
                // With welfare shown the threshold is 2. For 1 activity the list is a welfare item
                // (type 3 when neither market applies, otherwise type 2) followed by that activity
                // as type 0.
                if (hotCount < MAX_HOT_ACTIVITIES - 1) {
                    newItems.add(if (!isMobileMarket && !isPCMarket) {
                        ItemData(3,
                            welfareInfo)
                    } else {
                        ItemData(2,
                            welfareInfo)
                    })
                    hotActivityList.forEach { activity ->
                        newItems.add(ItemData(0,
                            activity))
                    }
                } else {
                    // For 4 activities, the type 1 header holds welfareInfo and the first 2
                    // activities, and the other 2 go to menuItems as type 0 items.
                    var headerContent = WelfareCenterState()
                    headerContent.isVisible = true
                    headerContent.welfareCenterInfo = welfareInfo
                    headerContent.hotActivities = hotActivityList.take(MAX_HOT_ACTIVITIES - 1)
                    newItems.add(ItemData(1,
                        headerContent))
                    val extraItems = hotActivityList.drop(MAX_HOT_ACTIVITIES - 1)
                    if (extraItems.isNotEmpty()) {
                        menuItems.addAll(extraItems.map { ItemData(0, it) })
                    }
                }
            } else { // 隐藏福利中心
                // Without welfare the threshold is 3, so up to 2 activities are listed directly.
                // With 5 activities the header takes the first 3 and 2 are folded. isVisible is
                // left at its default in this branch.
                if (hotCount < MAX_HOT_ACTIVITIES) {
                    hotActivityList.forEach { activity ->
                        newItems.add(ItemData(0,
                            activity))
                    }
                } else {
                    val headerContent = WelfareCenterState()
                    headerContent.welfareCenterInfo = welfareInfo
                    headerContent.hotActivities = hotActivityList.take(MAX_HOT_ACTIVITIES)

                    newItems.add(ItemData(1,
                        headerContent))
                    val extraItems = hotActivityList.drop(MAX_HOT_ACTIVITIES)
                    if (extraItems.isNotEmpty()) {
                        menuItems.addAll(extraItems.map { ItemData(0, it) })
                    }
                }
            }
            Logger.d(TAG, "fold list size, ${menuItems.size}")
            setData(newItems)
            // The fold control is shown only when folded items exist.
            binding.itemBinding.root.visibility =   if (menuItems.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }, { _, _ ->
            requesting = false
        })

        // Set on every refresh that passes the guards, replacing the previous listener. A list of
        // at most one item gets menuItems appended, and a longer list is cut back to its first
        // item. Either way a GamingMenuRefreshEvent is posted.
        binding.itemBinding.root.setDebouncedClickListener {
            if (menuItems.isNotEmpty()) {
                if (items.size <= 1) {
                    setData(ArrayList<ItemData>().apply {
                        addAll(items)
                        addAll(menuItems)
                    })
                } else {
                    setData(ArrayList<ItemData>().apply {
                        add(items.first())
                    })
                }
                EventBuses.globalBus.post(GamingMenuRefreshEvent())

            }
        }
    }

    /**
     * Uses the same size rule as the click listener: more than one item shows the TitleFolded
     * string with the up icon, and one item or none shows TitleOpened with the down icon.
     */
    override fun onChanged(data: List<ItemData>?) {
        super.onChanged(data)
        if (data?.size.intOrZero() > 1) {
            binding.itemBinding.labelText.text = getResString(StringIds.gamingMenuActivityTitleFolded)
            binding.itemBinding.iconImage.setImageResource(DrawableIds.gamingMenuIconUp)
        } else {
            binding.itemBinding.labelText.text = getResString(StringIds.gamingMenuActivityTitleOpened)
            binding.itemBinding.iconImage.setImageResource(DrawableIds.gamingMenuIconDown)
        }
    }

    /**
     * Only HotActivityInfo items can have equal content, compared with equals. Header items always
     * report a change, so they rebind on every update, and nulls or mismatched types never match.
     */
    override fun isContentSame(oldItem: ItemData?, newItem: ItemData?): Boolean {
        if (oldItem == null
            || newItem == null
        ) {
            return false
        }
        return if (oldItem.type != newItem.type) {
            false
        } else {
            if (oldItem.data == null
                || newItem.data == null
            ) {
                false
            } else {
                if (oldItem.data is WelfareCenterState) {
                    false
                } else {
                    if (oldItem.data is HotActivityInfo) {
                        oldItem.data == newItem.data
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * Two headers of the same type count as one item, so the diff updates the header in place. An
     * activity is the same item only when its content is equal, so a changed activity is replaced
     * rather than updated. Any other data type never matches.
     */
    override fun isItemSame(oldItem: ItemData?, newItem: ItemData?): Boolean {
        if (oldItem == null
            || newItem == null
        ) {
            return false
        }
        return if (oldItem.type != newItem.type) {
            false
        } else {
            if (oldItem.data is WelfareCenterState) {
                true
            } else {
                if (oldItem.data is HotActivityInfo) {
                    isContentSame(oldItem, newItem)
                } else {
                    false
                }
            }
        }
    }

    /**
     * Must be set to a non-blank code before refresh can start a request; a new code takes effect
     * on the next refresh.
     */
    fun setGameCode(gameCode: String?) {
        this.gameCode = gameCode
    }
}
