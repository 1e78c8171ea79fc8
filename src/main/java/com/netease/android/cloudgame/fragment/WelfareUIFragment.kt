/*
 * Shows the welfare page: a scrollable tab strip above one vertical list whose header rows each
 * hold one tab's content, plus a top banner icon and a floating pendant. `initTabs` fills
 * `visibleTabs` from the configured order, and `setupRecyclerView` adds one header per entry in
 * that same order, so a tab position, a `visibleTabs` index and an adapter header position all
 * name the same section. Tab selection scrolls the list, and scroll callbacks select tabs back,
 * with the scroll helper's last index preventing a loop. Each section's presenter is attached on
 * first visibility, switched in or out as its tab changes, and detached in `onDestroyView`, which
 * also drops observers and nulls the binding that async callbacks check.
 */
package com.netease.android.cloudgame.fragment

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.api.present.model.GiftPackRemind
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.EmptyContentRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.RecyclerViewScrollHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.Pendant
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.presenter.WelfareActivityPresenter
import com.netease.android.cloudgame.presenter.WelfareGrowthTaskPresenter
import com.netease.android.cloudgame.presenter.WelfareInvitePresenter
import com.netease.android.cloudgame.presenter.WelfarePresentPresenter
import com.netease.android.cloudgame.presenter.WelfareSignLivePresenter
import com.netease.android.cloudgame.presenter.WelfareSignPresenter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.LinkOpener as Link
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDimensionPixelSize3 as getDimensionPixelSize
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setFakeBold
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudpc.R

import app.ui.binding.ImageItemBinding
import app.ui.binding.TabPagerLayoutBinding
import app.ui.binding2.HomeHeaderBinding
import app.ui.binding2.WelfareActivityBinding
import binding2.ActionRowBinding
import binding2.WelfareSignBinding as SignDailyBinding
import app.binding.panel.RecyclerPanelBinding
import broadcast.item.BroadcastItemBinding
import viewmodel.TextStateViewModel
import logging.Logger
import app.res2.ServiceLocator
import app.contract.PendantApi
import app.contract.SearchNavigator
import app.contract.UserInfoService
import app.gift.GiftPackApi
import app.device.CustomizeSettings
import app.report.ReportServiceHolder
import app.activityresult.ApplicationHolder
import app.login.LoginStore
import scroll.ScrollSmoother as PositionScroller
import events.WelfareActivityLoadedEvent

import java.util.ArrayList
import java.util.HashMap

/**
 * Tab index, `visibleTabs` index and adapter header index must stay aligned; `updateNewUserTab`
 * inserts and removes at one index in all three for that reason.
 */
internal class WelfareUIFragment : AbstractMainUIFragment(AbstractMainUIFragment.FragmentId.WELFARE), TabLayout.OnTabSelectedListener {
    /**
     * Non-null only between `onContentViewCreated` and `onDestroyView`; async callbacks test this
     * field because `binding` throws outside that window.
     */
    private var _binding: HomeHeaderBinding? = null
    private val binding: HomeHeaderBinding
        get() = _binding!!
    /**
     * Each presenter is created only when its tab is in `visibleTabs` and its row is built, so the
     * safe calls below skip tabs that are not shown.
     */
    private var signPresenter: WelfareSignPresenter? = null
    private var signLivePresenter: WelfareSignLivePresenter? = null
    private var activityPresenter: WelfareActivityPresenter? = null
    private var invitePresenter: WelfareInvitePresenter? = null
    private var growthTaskPresenter: WelfareGrowthTaskPresenter? = null
    private var presentPresenter: WelfarePresentPresenter? = null
    /**
     * Assigned in `setupRecyclerView`, which runs in `onContentViewCreated`; tab callbacks read
     * it, so no tab may be selected before that point.
     */
    private lateinit var nearestScrollHelper: RecyclerViewScrollHelper
    private val tag: String = "WelfareUIFragment"
    /**
     * `title` is mutable: `CONFIG_TABS` writes the configured title into the shared enum constant,
     * and tab headers read it from there.
     */
    private enum class TAB(var title: String) {
        NEW_USER(getResString(R.string.app_welfare_new_user_tab_title)),
        SIGN_DAILY(getResString(R.string.sign_title)),
        ACTIVITY(getResString(R.string.present_activity_title)),
        GROWTH(getResString(R.string.growth_title)),
        PRESENT(getResString(R.string.present_title)),
        INVITE(getResString(R.string.invite_title)),
        SIGN_LIVE(getResString(R.string.sign_live_title))
    }
    /**
     * Built once from the "order" setting, a comma list of "index##title" entries indexed by
     * declaration order. For example, "1##A,4##B" yields SIGN_DAILY titled A, then PRESENT titled
     * B. Entries with fewer than two parts, or with an index of 7 or more, are dropped, and a
     * repeated index puts the same constant in twice. An empty setting falls back to the fixed
     * default order.
     */
    private val CONFIG_TABS by lazy {
        val order = CustomizeSettings.getStringOrDefault("welfare_center", "order", "")
        if (order.isNotEmpty()) {
            order.split(",").mapNotNull {
                val arr = it.split("##")
                if (arr.size >= 2 && arr[0].toInt() < TAB.values().size) {
                    val tab = TAB.values()[arr[0].toInt()]
                    tab.title = arr[1]
                    tab
                } else null
            }
        } else {
            listOf(
                TAB.NEW_USER, TAB.SIGN_DAILY,
                TAB.SIGN_LIVE, TAB.ACTIVITY, TAB.PRESENT,
                TAB.GROWTH, TAB.INVITE
            )
        }
    }
    /**
     * True only when all three checks hold. For example, if `isPlayingGame` is true, the switch is
     * 1 and the stored expiry is a future time in milliseconds, the result is true; an expiry of 0
     * (the default) or any past time gives false.
     */
    private fun isNewUserBenefitActive(): Boolean {
        val isPlayingGame = ServiceLocator.getService(UserInfoService::class.java).isPlayingGame()
        val tabSwitch = CustomizeSettings.getIntOrDefault("new_user", "bonus_tab_switch", 0)
        return isPlayingGame && tabSwitch == 1
                && ServiceLocator.getService(UserInfoService::class.java).loadAccountTimestamp(AccountKey.NEW_USER_BENEFIT_EXPIRED_TIME, 0L) > System.currentTimeMillis()
    }
    /**
     * Read once, when `initTabs` first runs. Later changes in eligibility are applied by
     * `updateNewUserTab` rather than by this value.
     */
    private val initHasNewUserBenefit by lazy { isNewUserBenefitActive() }

    private val visibleTabs = ArrayList<TAB>()
    private val viewModel: TextStateViewModel by activityViewModels()
    /**
     * Moves the pendant up when the bottom bar would cover it. For example, a root height of 800
     * and a pendant bottom of 760 give iconBottom 40; with a bar height of 100 the pendant shifts
     * by -60 px. When the gap is at least the bar height, nothing moves.
     */
    private val iconHeightObserver = Observer<Int> { height ->
        val iconBottom = binding.welfareFragment.root.height - binding.welfareFragment.tipsView.bottom
        Logger.debug(tag, "height $height, iconBottom $iconBottom")
        // 如果按钮离底部不够，上移
        if (iconBottom < height) {
            binding.welfareFragment.tipsView.offsetTopAndBottom(iconBottom - height)
        }
    }
    /**
     * Updates the badge on the PRESENT tab from the first remind entry only; this does nothing if
     * that tab is not visible.
     */
    private val giftPackObserver = Observer<List<GiftPackRemind>> { list ->
        val index = visibleTabs.indexOf(TAB.PRESENT)
        if (index >= 0) {
            val tab = binding.tabLayout.getTabAt(index)
            if (tab != null) {
                // The outer `tip` is null exactly when the list is empty; its value is only tested
                // for null. The badge text itself is the inner `tip`: empty for a type other than
                // expire or new_.
                val tip = list.firstOrNull()?.let {
                    // 设置 Badge View
                    val tip = if (it.type == GiftPackRemind.Type.expire.name) {
                        "快过期"
                    } else if (it.type == GiftPackRemind.Type.new_.name) {
                        "新"
                    } else ""
                    // The badge sits outside the tab view's bounds, so the parent must not clip
                    // it.
                    val parent = tab.view.parent as? ViewGroup
                    // 允许越界，作为 Badge 显示
                    parent?.clipChildren = false
                    tab.view.findViewById<TextView>(R.id.right_tip)!!.setTextOrHide(tip)
                    if (it.type == GiftPackRemind.Type.new_.name) {
                        ReportServiceHolder.getService().userV2("exp_new_badge_top")
                    } else if (it.type == GiftPackRemind.Type.expire.name) {
                        ReportServiceHolder.getService().userV2("exp_expire_badge_top")
                    }
                }
                // An empty remind list hides the badge.
                if (tip == null) {
                    tab.view.findViewById<View>(R.id.right_tip)!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A null count is shown as 0.
     */
    private var unreadCountObserver = Observer<Int?> {
        binding.messageUnread.setUnreadCount(it ?: 0)
    }

    /**
     * `initTabs` must run before `setupRecyclerView`, because the list rows are built from
     * `visibleTabs`.
     */
    override fun onContentViewCreated(contentView: View) {
        Logger.info(tag, "onCreateContentView")
        _binding = HomeHeaderBinding.bind(contentView)
        // Keeps the header below the status bar with a further 16 dp resource gap; all values are
        // in pixels.
        val topPadding = ScreenUtils.getStatusBarHeight(activity) + getDimensionPixelSize(R.dimen.padding_16)
        contentView.setPadding( contentView.paddingLeft, topPadding, contentView.paddingRight, contentView.paddingBottom)
        initTabs()
        if (isFeatureEnabled()) {
            binding.messageIcon.visibility = View.VISIBLE
        } else {
            binding.messageIcon.visibility = View.GONE
            binding.messageUnread.visibility = View.GONE
        }
        binding.messageIcon.setDebouncedClickListener {
            ServiceLocator.getService(IPluginLiveChat::class.java).startMessageActivity(requireContext(), "main_welfare")
        }
        binding.searchIcon.setDebouncedClickListener { view ->
            ServiceLocator.getService(SearchNavigator::class.java).jumpSearchUI(view.context, null, null)
            ApplicationHolder.getReportService().userV2("cgsearch")
        }
        // Pushes the pendant container 64 dp down from its constraint anchor.
        binding.welfareFragment.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = dpToPx(64)
        }
        setupRecyclerView()
    }
    /**
     * Only the daily-sign path is handled, and only once the view exists; any other path just
     * leaves the current tab in place.
     */
    override fun handleNewIntent(intent: Intent) {
        super.handleNewIntent(intent)
        val fragmentPath = intent.getStringExtra("fragment_path")
        Logger.info(tag, "fragmentPath $fragmentPath")
        if (_binding == null) return
        if (!fragmentPath.isNullOrEmpty()) {
            if (fragmentPath == Link.Fragments.FRAGMENT_WELFARE_SIGN) {
                selectTabInLayout(TAB.SIGN_DAILY)
            }
        }
    }

    /**
     * Called both for user taps and for `selectTabInLayout`. The scroll happens only when the
     * scroll helper's last nearest index differs, so a selection that came from scrolling does not
     * scroll the list again.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.apply {
            setFakeBold(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val position = tab.position
        // Positions outside `visibleTabs`, such as those of a stale tab, are ignored.
        if (position in visibleTabs.indices) {
            Logger.info(tag, "select tab ${visibleTabs[position]}")
            onTabShown(visibleTabs[position])
            if (nearestScrollHelper.getLastIndex() != position) {
                Logger.debug(tag, "smooth scroll to $position")
                smoothScrollToPosition(position)
            }
            if (visibleTabs[position] == TAB.PRESENT) {
                // Reads the current first remind entry to report which badge was showing when the
                // tab was tapped; the elvis falls back to "none" when the chain yields null.
                val remind = ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackStore().getRemindData().value?.firstOrNull()
                ReportServiceHolder.getService().userV2("click_gamegift_tab_top", HashMap<String, Any>().apply {
                    put("badge_type", remind?.type.ifEmpty("none") ?: "none")
                })
                // Tapping the tab clears its badge at once, and the presenter is told two seconds
                // later.
                binding.tabLayout.getTabAt(position)?.view?.findViewById<View>(R.id.right_tip)?.visibility = View.GONE
                binding.welfareRecyclerView.postDelayed({
                    presentPresenter?.onGiftTabClicked()
                }, 2000L)
            }
        }
    }
    /**
     * When activity content finishes loading while the ACTIVITY tab is selected, this issues the
     * scroll to its header again; it returns if another tab is selected.
     */
    @Subscribe("welfare_activity_loaded")
    fun on(event: WelfareActivityLoadedEvent) {
        val tab = getVisibleTab(binding.tabLayout.selectedTabPosition)
        if (tab != TAB.ACTIVITY) {
            return
        }
        Logger.info(tag, "scroll to START of activity")
        smoothScrollToPosition(visibleTabs.indexOf(TAB.ACTIVITY))
    }

    /**
     * Reverses the selected style and lets the section's presenter switch out. NEW_USER has no
     * presenter, so it falls to the empty branch.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.apply {
            setFakeBold(false)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val position = tab.position
        if (position in visibleTabs.indices) {
            Logger.info(tag, "unselect tab ${visibleTabs[position]}")
            when (visibleTabs[position]) {
                TAB.SIGN_DAILY -> signPresenter?.onSwitchOut()
                TAB.SIGN_LIVE -> signLivePresenter?.onSwitchOut()
                TAB.ACTIVITY -> activityPresenter?.onSwitchOut()
                TAB.INVITE -> invitePresenter?.onSwitchOut()
                TAB.GROWTH -> growthTaskPresenter?.onSwitchOut()
                TAB.PRESENT -> presentPresenter?.onSwitchOut()
                else -> {}
            }
        }
    }

    /**
     * Re-sends the exposure for the tab and scrolls back to its header if the list has moved away;
     * unlike `onTabSelected`, it sends no gift-tab report.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        val position = tab?.position ?: return
        if (position in visibleTabs.indices) {
            Logger.info(tag, "reselect tab ${visibleTabs[position]}")
            onTabShown(visibleTabs[position])
            if (nearestScrollHelper.getLastIndex() != position) {
                smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Undoes `onFirstVisible` and `setupRecyclerView`. The gift-pack observer was added with
     * `observeForever`, so it stays registered until removed here. `_binding` is nulled last,
     * after the steps that still use the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBuses.globalBus.unregister(this)
        signPresenter?.onDetach()
        signLivePresenter?.onDetach()
        activityPresenter?.onDetach()
        invitePresenter?.onDetach()
        growthTaskPresenter?.onDetach()
        presentPresenter?.onDetach()
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().unreadCount.removeObserver(unreadCountObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackStore().getRemindData().removeObserver(giftPackObserver)
        viewModel.bottomBarHeight.removeObserver(iconHeightObserver)
        _binding?.root?.removeFromParent()
        _binding = null
    }

    /**
     * Runs the attach-side setup once: bus registration, presenter attach and observers bound to
     * the view lifecycle. `updateNearest` is posted so it runs after work already queued on the
     * handler.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()
        EventBuses.globalBus.register(this)
        signPresenter?.onAttach()
        signLivePresenter?.onAttach()
        activityPresenter?.onAttach()
        invitePresenter?.onAttach()
        growthTaskPresenter?.onAttach()
        presentPresenter?.onAttach()
        viewModel.bottomBarHeight.observe(viewLifecycleOwner, iconHeightObserver)
        // The unread count and gift-pack badges are only wired when `isFeatureEnabled` is true,
        // matching the message icon's visibility set in `onContentViewCreated`.
        if (isFeatureEnabled()) {
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().unreadCount.observe(viewLifecycleOwner, unreadCountObserver)
            ServiceLocator.getService("present", GiftPackApi::class.java).removeGiftPack(PayRecommendation.Type.WelfareTab.type)
            ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackStore().getRemindData().observeForever(giftPackObserver)
        }
        CGApp.getHandler().post {
            nearestScrollHelper.updateNearest()
        }
    }

    /**
     * Re-checks new-user eligibility on each resume, so an expired benefit removes the tab and a
     * new one adds it.
     */
    override fun onResume() {
        super.onResume()
        if (isFeatureEnabled()) {
            updateNewUserTab()
        }
    }

    /**
     * Each switch-in returns the list and tab strip to the first section and refreshes the banner
     * and pendant. Both callbacks return early if the view was destroyed before they arrive.
     */
    override fun onSwitchIn() {
        super.onSwitchIn()
        Logger.info(tag, "onSwitchIn")
        if (isFeatureEnabled()) {
            updateNewUserTab()
            ServiceLocator.getService("present", GiftPackApi::class.java).refreshGiftPacks()
        }
        if (visibleTabs.isNotEmpty()) {
            binding.welfareRecyclerView.scrollToPosition(0)
            selectTabInLayout(visibleTabs.first())
        }
        ServiceLocator.getService("banner", PendantApi::class.java).getResourceBanner(
            "welfare_page",
            SimpleHttp.ResponseCallback<List<BannerInfo>> {
            if (_binding == null) {
                return@ResponseCallback
            }
            refreshResourceBanner(it)
        }, null)
        ServiceLocator.getService("banner", PendantApi::class.java).fetchPendant("welfare_search") { pendant ->
            if (_binding == null) {
                return@fetchPendant
            }
            refreshPendant(pendant)
        }
    }

    /**
     * Serves as both a tab-selection and a scroll-exposure hook. It can run many times for one
     * tab, because `onVisibleRangeChanged` calls it for every visible row.
     */
    private fun onTabShown(tab: TAB) {
        when (tab) {
            TAB.NEW_USER -> {
                ReportServiceHolder.getService().userV2("new_user_bonus_show", mapOf(
                    "new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType()
                ))
            }
            TAB.SIGN_DAILY -> signPresenter?.onSwitchIn()
            TAB.SIGN_LIVE -> signLivePresenter?.subscribeTasks()
            TAB.ACTIVITY -> activityPresenter?.onSwitchIn()
            TAB.INVITE -> invitePresenter?.onSwitchIn()
            TAB.GROWTH -> {
                growthTaskPresenter?.onSwitchIn()
                ApplicationHolder.getReportService().userV2("click_welfare_growth")
            }
            TAB.PRESENT -> presentPresenter?.onSwitchIn()
        }
    }

    /**
     * Rows are headers added in `visibleTabs` order, so header i belongs to tab i; the footer
     * comes after them and maps to no tab.
     */
    private fun setupRecyclerView() {
        val adapter = EmptyContentRecyclerAdapter(requireActivity())
        binding.welfareRecyclerView.adapter = adapter
        binding.welfareRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Item animations are turned off on the list.
        binding.welfareRecyclerView.itemAnimator = null

        visibleTabs.forEach {
            val item = buildTabContentView(it)
            adapter.addHeader(item)
        }
        // The helper reports the nearest row, the visible range and top or bottom reach; each
        // callback maps rows back to tabs through `getVisibleTab`.
        nearestScrollHelper = RecyclerViewScrollHelper(binding.welfareRecyclerView, 0.3f)
        nearestScrollHelper.setCallback( object : RecyclerViewScrollHelper.ScrollCallback {
            override fun onNearestChanged(nearest: Int) {
                Logger.info(tag, "scroll to nearest position $nearest")
                getVisibleTab(nearest)?.let {
                    selectTabInLayout(it)
                }
            }

            override fun onVisibleRangeChanged(firstIndex: Int, lastIndex: Int) {
                Logger.info(tag, "scroll visible [$firstIndex - $lastIndex]")
                // 曝光
                for (i in firstIndex..lastIndex) {
                    getVisibleTab(i)?.let {
                        onTabShown(it)
                    }
                }
            }

            // Reaching either end selects the first or last tab directly.
            override fun onReachTop() {
                if (visibleTabs.isEmpty()) return
                selectTabInLayout(visibleTabs.first())
            }

            override fun onReachBottom() {
                if (visibleTabs.isEmpty()) return
                selectTabInLayout(visibleTabs.last())
            }
        })
        // 空 FrameLayout 预留底部空间
        val footerView = FrameLayout(requireActivity()).apply {
            val spaceV = dpToPx(80)
            this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, spaceV)
        }
        adapter.addFooter(footerView)
    }

    /**
     * Inflates one section row and, for most tabs, stores a new presenter in its field, replacing
     * any previous one. Most rows get 16 dp margins on the bottom, left and right; the NEW_USER
     * image row gets only a bottom margin. `updateNewUserTab` also calls this, for NEW_USER.
     */
    private fun buildTabContentView(tab: TAB): View {
        return when (tab) {
            TAB.SIGN_DAILY -> {
                val itemBinding = SignDailyBinding.inflate(layoutInflater)
                signPresenter = WelfareSignPresenter(viewLifecycleOwner, itemBinding)
                itemBinding.root.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }
            TAB.SIGN_LIVE -> {
                val itemBinding = ActionRowBinding.inflate(layoutInflater)
                signLivePresenter = WelfareSignLivePresenter(viewLifecycleOwner, itemBinding)
                itemBinding.rootView.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }
            TAB.NEW_USER -> {
                val itemBinding = ImageItemBinding.inflate(layoutInflater)
                // Once the image loads, the view's ratio is set from the drawable's intrinsic
                // size. For example, 1080×360 gives "1080:360", which keeps the image's
                // proportions at full width.
                ImageLoader.glideLoader.displayWithListener(requireContext(), itemBinding.imageView, ImageRequestOptions(ServiceLocator.getService("present", GiftPackApi::class.java).getAppId()).apply { resetSize() }) { drawable ->
                    itemBinding.imageView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        dimensionRatio = "${drawable.intrinsicWidth}:${drawable.intrinsicHeight}"
                    }
                    itemBinding.imageView.setImageDrawable(drawable)
                }
                itemBinding.imageView.setDebouncedClickListener { view ->
                    ReportServiceHolder.getService().userV2("new_user_bonus_click", mapOf(
                        "new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType()
                    ))
                    ServiceLocator.getService(IPluginLink::class.java).openLink(
                        requireActivity(), ServiceLocator.getService("present", GiftPackApi::class.java).getUserId()
                    )
                }
                itemBinding.root.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                    })
                }
            }
            TAB.ACTIVITY -> {
                val itemBinding = WelfareActivityBinding.inflate(layoutInflater)
                activityPresenter = WelfareActivityPresenter(viewLifecycleOwner, itemBinding)
                itemBinding.root.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }

            TAB.PRESENT -> {
                val itemBinding = TabPagerLayoutBinding.inflate(layoutInflater)
                presentPresenter = WelfarePresentPresenter(viewLifecycleOwner, itemBinding)
                itemBinding.root.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }

            TAB.INVITE -> {
                val itemBinding = BroadcastItemBinding.inflate(layoutInflater)
                invitePresenter = WelfareInvitePresenter(viewLifecycleOwner, itemBinding)
                itemBinding.rootView.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {

                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }
            TAB.GROWTH -> {
                val itemBinding = RecyclerPanelBinding.inflate(layoutInflater)
                growthTaskPresenter = WelfareGrowthTaskPresenter(viewLifecycleOwner, itemBinding)
                itemBinding.root.apply {
                    this.layoutParams = RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dpToPx(16)
                        leftMargin = dpToPx(16)
                        rightMargin = dpToPx(16)
                    })
                }
            }
        }
    }

    /**
     * Builds `visibleTabs` and the tab strip in the same order. The listener is added last, so
     * adding tabs here fires no selection callback.
     */
    private fun initTabs() {
        val tabLayout = binding.tabLayout
        visibleTabs.clear()
        visibleTabs.addAll(CONFIG_TABS)
        // NEW_USER stays only if the feature is enabled and the benefit was active when this first
        // ran.
        if (!isFeatureEnabled() || !initHasNewUserBenefit) {
            visibleTabs.remove(TAB.NEW_USER)
        }
        Logger.info(tag, "init tabs $visibleTabs")
        // With no tabs, the tab strip stays empty, no listener is added and the list gets only the
        // footer.
        if (visibleTabs.isEmpty()) {
            return
        }
        // PRESENT goes through `addTab(tabItem)`, which selects it only if it is the first tab;
        // every other tab is added unselected. Its tab view also stops clipping, so the badge can
        // draw past its edges.
        visibleTabs.forEach { tab ->
            if (tab == TAB.PRESENT) {
                val tabItem = tabLayout.newTab()
                val tabView = LayoutInflater.from(context).inflate(
                    R.layout.main_ui_tab_header_new,
                    tabItem.view,
                    false
                )
                val titleView = tabView.findViewById<TextView>(R.id.tab_title)
                titleView!!.text = tab.title
                tabItem.setCustomView(tabView)
                tabItem.view.clipChildren = false
                tabItem.view.clipToPadding = false
                tabLayout.addTab(tabItem)
            } else {
                val tabItem = tabLayout.newTab()
                val tabView = LayoutInflater.from(context).inflate(
                    R.layout.main_ui_tab_header_new,
                    tabItem.view,
                    false
                )
                val titleView = tabView.findViewById<TextView>(R.id.tab_title)
                titleView!!.text = tab.title
                tabItem.setCustomView(tabView)
                tabLayout.addTab(tabItem, false)
            }
        }

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * 新用户福利
     */
    private fun updateNewUserTab() {
        // Keeps NEW_USER in step with eligibility after `initTabs`, changing `visibleTabs`, the
        // tab strip and the adapter headers at one index.
        val bindingLocal = _binding ?: return
        val hasTab = visibleTabs.contains(TAB.NEW_USER)
        val hasNewUserBenefitNow = isNewUserBenefitActive()
        // Only adds the tab if the configuration lists it. For example, with the default order
        // NEW_USER's configured index is 0, so it goes first in all three places.
        if (hasNewUserBenefitNow && !hasTab && CONFIG_TABS.contains(TAB.NEW_USER)) {
            // 需要手动添加，但要保证顺序不变
            val index = CONFIG_TABS.indexOf(TAB.NEW_USER)
            visibleTabs.add(index, CONFIG_TABS[index])
            // add tab
            val tabLayout = bindingLocal.tabLayout
            val tabItem = tabLayout.newTab()
            val tabView = LayoutInflater.from(context).inflate(
                R.layout.main_ui_tab_header_new,
                tabItem.view,
                false
            )
            val titleView = tabView.findViewById<TextView>(R.id.tab_title)
            titleView!!.text = CONFIG_TABS[index].title
            tabItem.setCustomView(tabView)
            tabLayout.addTab(tabItem, index, false)

            // add header
            val adapter = bindingLocal.welfareRecyclerView.adapter as? EmptyContentRecyclerAdapter
                ?: return
            adapter.addHeaderAt(index, buildTabContentView(TAB.NEW_USER))
        } else if (!hasNewUserBenefitNow && hasTab) {
            // The index is read before removal, so the tab and the header at that same position
            // are the ones removed.
            val index = visibleTabs.indexOf(TAB.NEW_USER)
            visibleTabs.remove(TAB.NEW_USER)
            // remove tab
            bindingLocal.tabLayout.removeTabAt(index)
            // remove header
            val adapter = bindingLocal.welfareRecyclerView.adapter as? EmptyContentRecyclerAdapter
            adapter?.removeHeaderAt(index)
        }
    }

    /**
     * Out-of-range indices, such as the footer's position, give null.
     */
    private fun getVisibleTab(index: Int): TAB? {
        return visibleTabs.getOrNull(index)
    }
    /**
     * This does nothing until the first-visible dispatch has happened, or if the tab is not shown.
     * Selecting a tab goes through `onTabSelected`, which may scroll the list.
     */
    private fun selectTabInLayout(tab: TAB) {
        if (!isFirstVisibleDispatched()) {
            return
        }
        if (!visibleTabs.contains(tab)) {
            return
        }
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(visibleTabs.indexOf(tab)))
    }

    /**
     * Starts an animated scroll to the header at `position`, passing -1 as `snapPreference`; this
     * does nothing if the list has no layout manager.
     */
    private fun smoothScrollToPosition(position: Int) {
        val layoutManager = binding.welfareRecyclerView.layoutManager
        if (layoutManager != null) {
            val scroller = PositionScroller(
                requireContext(),
                snapPreference = -1
            )
            scroller.targetPosition = position
            layoutManager.startSmoothScroll(scroller)
        }
    }
    /**
     * Only the first banner is shown; an empty list hides the icon.
     */
    private fun refreshResourceBanner(list: List<BannerInfo>) {
        if (list.isEmpty()) {
            binding.topBannerIcon.visibility = View.GONE
            return
        }
        binding.topBannerIcon.visibility = View.VISIBLE
        val banner = list.first()
        ImageLoader.glideLoader.displayUrl(requireContext(), binding.topBannerIcon, banner.image)
        binding.topBannerIcon.setDebouncedClickListener {
            ApplicationHolder.getReportService().userV2("bonus_topbar_click", mapOf(
                "user_id" to LoginStore.getInstance().getUid(),
                "topbar_id" to (banner.id ?: "")
            ))
            ServiceLocator.getService("banner", PendantApi::class.java).clickBanner(requireActivity() as AppCompatActivity, banner)
        }
    }

    /**
     * A null pendant hides its whole container. Otherwise the pendant is shown with a bottom
     * margin equal to the current bottom bar height, or 0 if none has been reported yet.
     */
    private fun refreshPendant(pendant: Pendant?) {
        if (pendant == null) {
            binding.welfareFragment.root.visibility = View.GONE
        } else {
            ApplicationHolder.getReportService().userV2("tags_expose", HashMap<String, Any>().apply {
                put("tags_id", pendant.id ?: "")
                put("tags_page", pendant.type ?: "")
            })
            binding.welfareFragment.root.visibility = View.VISIBLE
            ImageLoader.glideLoader.displayUrl(requireContext(), binding.welfareFragment.tipsView, pendant.image)
            binding.welfareFragment.tipsView.setDebouncedClickListener {
                ServiceLocator.getService("banner", PendantApi::class.java).clickPendant(requireContext(), pendant, null)
            }
            binding.welfareFragment.tipsView.updateLayoutParams<FrameLayout.LayoutParams> {
                this.bottomMargin = viewModel.bottomBarHeight.value ?: 0
            }
        }
    }

    /**
     * The base class inflates this layout, and `onContentViewCreated` then binds it as
     * `HomeHeaderBinding`.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.main_ui_fragment_welfare
    }
}
