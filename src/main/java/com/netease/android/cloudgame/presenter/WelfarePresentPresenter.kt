/*
 * Runs a welfare page with two gift-pack tabs: position 0 lists all gift packs and position 1
 * lists the user's own. onAttach builds both pages and their child presenters, then wires the
 * header button, the new-gift notification toggle and the reminder badges. The toggle is driven by
 * the account user-info LiveData and the badges by the gift-pack remind LiveData, both observed
 * with observeForever. onDetach undoes every registration. The needRefresh flag is set by onShow
 * and by page-change events and consumed by onSwitchIn, so a list reloads only when the page is
 * entered after one of those.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.gift.GiftPackApi
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.contract.UserInfoService
import app.event.PageChangedEvent
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding.TabPagerLayoutBinding
import app.ui.binding2.PresentListBinding
import com.netease.android.cloudgame.api.present.model.GiftPackRemind
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.game.dialog.GameOpenWechatNotifyDialog
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.show
import com.netease.android.cloudpc.R
import router.Router
import logging.Logger

/**
 * Receives onSelected/onUnselected from MultiTabHelper and is registered with LifecycleBinder
 * between onAttach and onDetach.
 */
class WelfarePresentPresenter(
    lifecycleOwner: LifecycleOwner,
    private val views: TabPagerLayoutBinding,
) : AbstractViewPresenter(lifecycleOwner, views.root), MultiTabHelper.TabListener,
    LifecycleListener {

    private val tag = "WelfarePresentPresenter"

    /**
     * Both child presenters stay null until onAttach creates them, which is why every call on them
     * uses a safe call.
     */
    private var giftPackPresenter: WelfareGiftPackListPresenter? = null
    private var myGiftPackPresenter: WelfareMyGiftPackPresenter? = null

    /**
     * Starts true so the first onSwitchIn loads the selected list; cleared there and set again by
     * onShow and by page changes away from welfare.
     */
    private var needRefresh = true
    /**
     * Pairs the view pager with the tab layout; onAttach adds the two pages in order, so tab
     * positions match pager positions 0 and 1.
     */
    private val tabs = MultiTabHelper(views.viewPager, views.tabLayout)

    /**
     * Looked up once at construction; onSwitchIn and onGiftTabClicked read its current value
     * directly, and remindObserver renders it as badges.
     */
    private val remindLiveData = ServiceLocator.get(
        "present",
        GiftPackApi::class.java
    ).getGiftPackStore().getRemindData()

    override fun onAttach() {
        super.onAttach()
        // Needed for the @Subscribe handler below to receive MainUIPageChange events.
        EventBuses.globalBus.register(this)
        views.actionButton.setDebouncedClickListener {
            ReportServiceHolder.get().userV2(
                "click_to_giftpack",
                HashMap<String, Any>().apply { put("from", "fuli") }
            )
            // The web page's tab follows the native one: with position 1 selected the URL carries
            // tab=mygift, otherwise the plain gift route is used.
            getActivity(context)?.let { activity ->
                val url = if (tabs.getSelectedPosition() == 1) {
                    ApiUrls.buildUrl("#/gift?tab=%s", "mygift")
                } else {
                    ApiUrls.buildUrl("#/gift")
                }
                // Navigation happens only inside the login-verified callback; if the context
                // yields no activity, the click does nothing beyond the report.
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(activity) {
                    Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", url)
                        .navigation(activity)
                }
            }
        }

        tabs.run {
            // Both tab headers inflate the same layout and differ only in the title string set on
            // tab_title.
            val tabAView = LayoutInflater.from(context)
                .inflate(R.layout.main_ui_welfare_gift_pack_tab, null).apply {
                    findViewById<TextView>(R.id.tab_title)!!.text =
                        getResString(R.string.present_title)
                }
            val listAView = LayoutInflater.from(context)
                .inflate(R.layout.main_ui_welfare_gift_pack_tab_content, null)
            // Each child presenter is bound to its content view before addPage, so the presenter
            // drives exactly the page the pager shows.
            giftPackPresenter = WelfareGiftPackListPresenter(
                lifecycleOwner, PresentListBinding.bind(listAView)
            )
            addPage(tabAView, listAView)

            val tabBView = LayoutInflater.from(context)
                .inflate(R.layout.main_ui_welfare_gift_pack_tab, null)
                .apply {
                    findViewById<TextView>(R.id.tab_title)!!.text =
                        getResString(R.string.present_mine_gift_pack)
                }
            val listBView = LayoutInflater.from(context)
                .inflate(R.layout.main_ui_welfare_gift_pack_tab_content, null)
            myGiftPackPresenter = WelfareMyGiftPackPresenter(
                lifecycleOwner,
                PresentListBinding.bind(listBView)
            )
            addPage(tabBView, listBView)

            // Must follow both addPage calls, because bindTabClicks walks the current tabCount and
            // would miss tabs added later.
            bindTabClicks()

            setTabMode(false)
            setPagingEnabled(false)
            setSmoothScroll(false)
            // Set last, after the pages and click handlers exist, so selection callbacks reach
            // onSelected/onUnselected here.
            setListener(this@WelfarePresentPresenter)
        }
        // Children are attached only after their pages have been added to the pager.
        giftPackPresenter?.onAttach()
        myGiftPackPresenter?.onAttach()

        LifecycleBinder.register(this)
        // observeForever is not tied to any lifecycle, so the matching removeObserver calls in
        // onDetach are required to stop updates after detach.
        ServiceLocator.get("account", IAccountService::class.java)
            .getUserInfoViewModel().userInfoLiveData.observeForever(userInfoObserver)
        remindLiveData.observeForever(remindObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // Mirrors onAttach, releasing the bus, the children, the lifecycle listener and both
        // observers.
        EventBuses.globalBus.unregister(this)
        giftPackPresenter?.onDetach()
        myGiftPackPresenter?.onDetach()

        LifecycleBinder.unregister(this)
        ServiceLocator.get("account", IAccountService::class.java)
            .getUserInfoViewModel().userInfoLiveData.removeObserver(userInfoObserver)
        ServiceLocator.get("present", GiftPackApi::class.java)
            .getGiftPackStore().getRemindData().removeObserver(remindObserver)
    }

    // Lists are reloaded on the next switch-in.
    override fun onShow() {
        needRefresh = true
    }

    /**
     * Leaving welfare for any other main fragment marks the lists stale, so the next onSwitchIn
     * reloads the selected tab.
     */
    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.WELFARE) {
            needRefresh = true
        }
    }

    /**
     * Styles the newly selected tab, then loads its list: position 0 calls refreshGiftPacks and
     * position 1 calls loadGiftPacks.
     */
    override fun onSelected(position: Int, isActive: Boolean) {
        super.onSelected(position, isActive)
        updateTabSelected(position, true)
        when (position) {
            0 -> {
                giftPackPresenter?.refreshGiftPacks()
            }

            1 -> {
                myGiftPackPresenter?.loadGiftPacks()
            }

            else -> {
                // 不会到这里
            }
        }
    }

    /**
     * Restores the unselected title state and a transparent background.
     */
    override fun onUnselected(position: Int) {
        super.onUnselected(position)
        updateTabSelected(position, false)
    }

    /**
     * Picks the tab from the first remind only. For example, [expire, new] selects tab 1 and [new,
     * expire] selects tab 0; an empty or null list selects tab 0.
     */
    fun onSwitchIn() {
        Logger.i(tag, "onSwitchIn, needRefresh $needRefresh")
        val remind = remindLiveData.value?.firstOrNull()
        tabs.selectTab(if (remind?.type == GiftPackRemind.Type.expire.name) 1 else 0)
        if (!needRefresh) {
            return
        }
        // Cleared before loading, so repeated switch-ins with no show or page change in between
        // skip the reload.
        needRefresh = false
        // Reloads whichever tab is selected after selectTab above, with the same mapping as
        // onSelected.
        when (tabs.getSelectedPosition()) {
            0 -> {
                giftPackPresenter?.refreshGiftPacks()
            }

            1 -> {
                myGiftPackPresenter?.loadGiftPacks()
            }

            else -> {
                // 不会到这里
            }
        }
    }

    fun onSwitchOut() {
        Logger.i(tag, "onSwitchOut")
    }

    /**
     * A null user info leaves detailText untouched. Otherwise text, colour and icon follow
     * isNotifyNewGift: grey "opened" when it is on and green "notify me" when it is off. Each
     * emission replaces the click listener, so a tap acts on the latest state.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> { userInfo ->
        if (userInfo != null) {
            views.detailText.show()
            views.detailText.text = getResString(
                if (userInfo.isNotifyNewGift) {
                    R.string.present_gift_pack_notify_opened_short
                } else {
                    R.string.present_gift_pack_notify_me_short
                }
            )
            views.detailText.setTextColor(
                getColor(
                    if (userInfo.isNotifyNewGift) {
                        R.color.color_8b969f
                    } else R.color.cloud_game_green
                )
            )
            views.detailText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (userInfo.isNotifyNewGift) {
                    getDrawableById(R.drawable.icon_notify_12_grey)
                } else {
                    getDrawableById(R.drawable.icon_notify_12_green)
                },
                null
            )
            views.detailText.setDebouncedClickListener {
                if (userInfo.isNotifyNewGift) {
                    ReportServiceHolder.get().userV2(
                        "click_giftpack_push_cancel",
                        HashMap<String, Any>().apply { put("from", "fuli") }
                    )
                    // Turning notifications off asks for confirmation first; only the confirm
                    // button sends updateRemindSetting(false).
                    getActivity(context)?.also { activity ->
                        DialogHelper.createConfirmDialog(
                            activity,
                            R.string.present_gift_pack_cancel_notify_tip,
                            R.string.present_gift_pack_cancel_notify_yes,
                            R.string.present_gift_pack_cancel_notify_no,
                            {
                                ServiceLocator.get(
                                    "present",
                                    GiftPackApi::class.java
                                ).updateRemindSetting(
                                    false,
                                    { response ->
                                        ReportServiceHolder.get().userV2(
                                            "giftpack_push_subscribe_cancel",
                                            HashMap<String, Any>().apply { put("from", "fuli") }
                                        )
                                        ToastUtils.showToastRes(R.string.present_gift_pack_notify_cancel_success)
                                        // Re-fetches user info so the LiveData emits again and
                                        // this observer flips the label to match the new setting.
                                        ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo(null, null)
                                    },
                                    { _, message ->
                                        ToastUtils.showIconToast(message)
                                    }
                                )
                            },
                            null
                        ).show()
                    }
                } else {
                    ReportServiceHolder.get().userV2(
                        "click_giftpack_push",
                        HashMap<String, Any>().apply { put("from", "fuli") }
                    )

                    // Subscribing needs system notifications enabled; otherwise the notification
                    // settings open and nothing is subscribed, so the user has to tap again
                    // afterwards.
                    if (NotifyHandler.areNotificationsEnabled()) {
                        ServiceLocator.get(
                            "present",
                            GiftPackApi::class.java
                        ).updateRemindSetting(
                            true,
                            { response ->
                                ReportServiceHolder.get().userV2(
                                    "giftpack_push_subscribe",
                                    HashMap<String, Any>().apply { put("from", "fuli") }
                                )
                                // After a successful subscription, a follow-up notify dialog opens
                                // if an activity is available, and then user info is refreshed as
                                // in the cancel path.
                                getActivity(context)?.also { activity ->
                                    GameOpenWechatNotifyDialog(
                                        activity,
                                        GameOpenWechatNotifyDialog.Source.giftpack_fuli
                                    ).show()
                                }
                                ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo(null, null)
                            },
                            { _, message ->
                                ToastUtils.showIconToast(message)
                            }
                        )
                    } else {
                        getActivity(context)?.also { activity ->
                            NotifyHandler.openNotificationSettings(activity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first "new" remind drives titleText and only the first "expire" remind drives
     * subtitleText. A missing type hides its view, and every emission that contains a type sends
     * that exposure report again.
     */
    private val remindObserver =
        Observer<List<GiftPackRemind>> { remindList ->
            val remind =
                remindList.firstOrNull { it.type == GiftPackRemind.Type.new_.name }
            if (remind != null) {
                views.titleText.setTextOrHide(remind.tip)
                ReportServiceHolder.get().report(
                    "exp_new_badge_bot"
                )
            } else {
                views.titleText.setVisibility(View.GONE)
            }

            val expireRemind =
                remindList.firstOrNull { it.type == GiftPackRemind.Type.expire.name }
            if (expireRemind != null) {
                views.subtitleText.setTextOrHide(expireRemind.tip)
                ReportServiceHolder.get().report(
                    "exp_expire_badge_bot"
                )
            } else {
                views.subtitleText.setVisibility(View.GONE)
            }
        }

    /**
     * Called after tab.select() from bindTabClicks. It hides the badge for the selected tab, tells
     * the server that tab's remind was viewed, and reports whether a badge was there.
     */
    fun onGiftTabClicked() {
        val selectedPosition = tabs.getSelectedPosition()
        var hasRemind = false
        // Position 0 pairs with the "new" badge in titleText; any other position pairs with the
        // "expire" badge in subtitleText.
        if (selectedPosition == 0) {
            views.titleText.setVisibility(View.GONE)
            remindLiveData.value?.firstOrNull {
                it.type == GiftPackRemind.Type.new_.name
            }
                ?.let {
                    ServiceLocator.get(
                        "present",
                        GiftPackApi::class.java
                    ).postViewGiftPackRemind(0, GiftPackRemind.Type.new_.name, null, null)
                    // badge_type is 1 only when a matching remind existed and a view was posted,
                    // otherwise 0.
                    hasRemind = true
                }
            ReportServiceHolder.get().userV2(
                "click_gamegift_tab_bot",
                HashMap<String, Any>().apply { put("badge_type", if (hasRemind) 1 else 0) }
            )
            return
        } else {
            // The badge is hidden locally even when the LiveData has no matching remind.
            views.subtitleText.setVisibility(View.GONE)
            remindLiveData.value?.firstOrNull {
                it.type == GiftPackRemind.Type.expire.name
            }
                ?.let {
                    ServiceLocator.get(
                        "present",
                        GiftPackApi::class.java
                    ).postViewGiftPackRemind(0, GiftPackRemind.Type.expire.name, null, null)
                    hasRemind = true
                }
            ReportServiceHolder.get().userV2(
                "click_mygift_tab_bot",
                HashMap<String, Any>().apply { put("badge_type", if (hasRemind) 1 else 0) }
            )
        }
    }

    /**
     * Replaces each tab's own click handling so every tap first selects the tab and then clears
     * its badge.
     */
    private fun bindTabClicks() {
        repeat(tabs.getTabLayout().tabCount) { i ->
            tabs.getTab(i)?.let { tab ->
                tab.view.setOnClickListener {
                    tab.select()
                    onGiftTabClicked()
                }
            }
        }
    }

    /**
     * tab_title must exist in the tab view because of the non-null assertion; the selected state
     * and the background drawable are switched together.
     */
    private fun updateTabSelected(index: Int, selected: Boolean) {
        tabs.getTab(index)?.let { tab ->
            tab.view.findViewById<TextView>(R.id.tab_title)!!.isSelected = selected
            tab.view.setBackgroundResource(
                if (selected) R.drawable.present_gift_pack_selected_tab_bg else R.drawable.transparent_drawable
            )
        }
    }
}
