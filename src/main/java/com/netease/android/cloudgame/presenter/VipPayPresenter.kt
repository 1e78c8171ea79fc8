/*
 * Drives a pay view with a mobile tab and a PC tab. The constructor builds the tabs from a config
 * check and restores the last selected tab from shared preferences. onAttach subscribes
 * forever-observers to the account and gift-pack live data, and onDetach removes them. Each
 * user-info, daily-status or ultimate-info emission is cached in a field and goes through
 * updateMobileTabOrPc, which waits for user info and then redraws both the mobile rights area and
 * the PC rights area. Recommendation emissions fill each tab's icon, rotating text and link, and
 * tab selection reports an event, removes the matching gift pack and saves the tab alias.
 */
package com.netease.android.cloudgame.presenter

import android.content.Context
import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner

import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.AutoSwitcher
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.gaming.data.CloudPcInfo
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.account.view.DailyCardCalendarDialog
import com.netease.android.cloudgame.plugin.account.view.DailyCardListDialog
import com.netease.android.cloudgame.plugin.account.view.MobileRightsDialog
import com.netease.android.cloudgame.plugin.export.data.DailyCardStatus
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.UserUltimateGameInfo
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.spToPx

import com.netease.android.cloudpc.R

import app.ui.binding2.PayTabBinding
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import kotlin.math.abs
import logging.Logger
import app.gift.GiftPackApi
import app.activityresult.ApplicationHolder
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import app.ui.marquee.MarqueeTextPagerAdapter
import app.contract.UserInfoService

/**
 * @Description: 支付中心 vip tab presenter
 */
class VipPayPresenter(lifecycleOwner: LifecycleOwner, binding: PayTabBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val viewBinding = binding
    /**
     * Latest user info. It stays null until the first emission, and updateMobileTabOrPc skips
     * every redraw while it is null, which is what the later `!!` uses in the rights methods rely
     * on.
     */
    private var userInfo: UserInfoResponse? = null
    /**
     * Latest daily card status. Null or a status of 0 or below counts as having no daily card in
     * updateMobileRights.
     */
    private var vipDailyStatus: VipDailyStatus? = null
    /**
     * Latest ultimate game info. While it is null, isPlusVip evaluates to false.
     */
    private var ultimateGameInfo: UserUltimateGameInfo? = null

    /**
     * Both carousels are created on the first non-null recommendation for their tab and reused
     * afterwards, so later updates only replace the items and call start again.
     */
    private var mobileCarousel: AutoSwitcher<String>? = null
    private var pcCarousel: AutoSwitcher<String>? = null
    private val tag = "VipPayPresenter"
    /**
     * Time between carousel text switches, in milliseconds (10 seconds).
     */
    private val carouselIntervalMs = 10000L
    /**
     * The order of this list is the tab order. Tab and page indices are looked up with
     * tabList.indexOf, and onSelected maps positions back through it. If PAY_MOBILE is removed,
     * PAY_PC moves to index 0.
     */
    private val tabList = arrayListOf(Tab.PAY_MOBILE, Tab.PAY_PC)

    /**
     * Substrings that addMobilePlusVipView deletes from the plus-VIP name, each one wherever it
     * occurs.
     */
    private val filterString by lazy { listOf("日卡", "周卡", "月卡", "季卡", "年卡") }

    /**
     * Read once from the live-game service on first access and kept for the presenter's lifetime.
     */
    private val needRoomPrivilege by lazy {
        ServiceLocator.getService("livegame", ILiveGameService::class.java).isRoomLimitEnabled()
    }

    /**
     * The mobile page content. mobileTabRoot holds the mobile tab header's custom view, while
     * pcTabRoot holds the PC page content (from getPageAt), not a header.
     */
    private var mobilePayView: View? = null
    private var mobileTabRoot: View? = null
    private var pcTabRoot: View? = null

    /**
     * The observers are kept in fields so that the same instances registered in onAttach can be
     * passed to removeObserver in onDetach; a fresh lambda there would not match.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> { onUserInfoUpdated(it) }
    private val dailyStatusObserver = Observer<VipDailyStatus?> { onDailyStatusUpdated(it) }
    private val ultimateInfoObserver = Observer<UserUltimateGameInfo> { onUltimateInfoUpdated(it) }
    private val mobileRecommendationObserver = Observer<PayRecommendation?> { onMobileRecommendationUpdated(it) }
    private val pcRecommendationObserver = Observer<PayRecommendation?> { onPcRecommendationUpdated(it) }

    init {
        // 根据配置显示支付tab
        val limitMobileShow = CustomizeSettingsConfig.alwaysAllowed("limit_mobilegame_show", "recharge_new", DeviceBrandList.INSTANCE.getBrandListTertiary())
        // When the config check returns true, the mobile tab is dropped before any tab is added,
        // so only the PC tab is built.
        if (limitMobileShow) {
            tabList.remove(Tab.PAY_MOBILE)
        }
        // Tabs are added in tabList order, and each page and header is then fetched by its tabList
        // index. This relies on the tab view numbering tabs in the order they were added.
        if (tabList.contains(Tab.PAY_MOBILE)) {
            viewBinding.payTabView.addTabWithHeader(View.inflate(context, R.layout.mine_ui_vip_pay_tab_header, null), View.inflate(context, R.layout.pay_tab_mobile, null))
            mobilePayView = viewBinding.payTabView.getPageAt(tabList.indexOf(Tab.PAY_MOBILE))
            mobileTabRoot = viewBinding.payTabView.getTab(tabList.indexOf(Tab.PAY_MOBILE))?.customView
            mobileTabRoot?.let { it.findViewById<TextView>(R.id.title_tv)!!.text = getStringRes(R.string.app_vip_tab_mobile_title) }
        }
        if (tabList.contains(Tab.PAY_PC)) {
            viewBinding.payTabView.addTabWithHeader(View.inflate(context, R.layout.mine_ui_vip_pay_tab_header, null), View.inflate(context, R.layout.pay_tab_pc, null))
            pcTabRoot = viewBinding.payTabView.getPageAt(tabList.indexOf(Tab.PAY_PC))
            // The room privilege icon and label appear only when the live-game service reports
            // room limits as enabled.
            pcTabRoot?.findViewById<ImageView>(R.id.room_privilege_icon)?.visibility = if (needRoomPrivilegeEnabled()) View.VISIBLE else View.GONE
            pcTabRoot?.findViewById<TextView>(R.id.room_privilege)?.visibility = if (needRoomPrivilegeEnabled()) View.VISIBLE else View.GONE
            viewBinding.payTabView.getTab(tabList.indexOf(Tab.PAY_PC))?.customView?.apply {
                if (limitMobileShow) {
                    // With the PC tab alone, its header is sized to half the screen width minus 16
                    // dp.
                    layoutParams.width = ScreenUtils.getScreenSize(context).x / 2 - dpToPx(16)
                }
                findViewById<TextView>(R.id.title_tv).text = getStringRes(R.string.app_vip_tab_pc_title)
            }
        }
        viewBinding.payTabView.apply {
            // -1 is the color int 0xFFFFFFFF (opaque white), used for both normal and selected
            // text, so the text color does not mark the selection.
            this.tabHeader.setTabTextColors(-1, -1)

            // The indicator is made transparent; onSelected shows the selection by swapping the
            // tab view background instead.
            this.tabHeader.setSelectedTabIndicator(getDrawable(R.drawable.transparent_drawable))
            this.setSwipeEnabled(false)
            if (limitMobileShow) {
                this.setFixedMode(true)
            }
            this.setDividerVisible(false)
            this.setOnTabChangeListener(this@VipPayPresenter)
        }

        // Restores the saved tab by matching its alias against tabList. An empty or unknown alias
        // gives -1 from indexOfFirst, which is coerced to 0. For example, a saved "mobile" with
        // the mobile tab removed yields -1, and index 0, the PC tab, is selected.
        if (tabList.isNotEmpty()) {
            val paySelectedTab = getSelectedTab()
            val selectedTabIndex = tabList.indexOfFirst { it.alias == paySelectedTab }.coerceAtLeast(0)
            Logger.i(tag, "paySelectedTab=$paySelectedTab, selectedTabIndex=$selectedTabIndex")
            viewBinding.payTabView.selectTab(selectedTabIndex)
        }
    }

    override fun onAttach() {
        super.onAttach()
        // observeForever is not tied to a lifecycle, so these registrations stay active until
        // onDetach removes them. A LiveData that already holds a value delivers it right away, so
        // the handlers can run during onAttach.
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.observeForever(userInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().vipDailyStatus.observeForever(dailyStatusObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().gameInfoViewModel.getInfo().observeForever(ultimateInfoObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackRepo().getMobileCouponData().observeForever(mobileRecommendationObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackRepo().getPcCouponData().observeForever(pcRecommendationObserver)
    }

    /**
     * Fills the mobile page's recommendation strip. A null recommendation leaves the strip
     * unchanged. The carousel gets carouselList, or a one-item list holding text (empty string if
     * null), so it never receives an empty list. The click listener is replaced on each update and
     * opens the latest link.
     */
    private fun onMobileRecommendationUpdated(recommendation: PayRecommendation?) {
        mobilePayView?.apply {
            recommendation ?: return@apply
            ImageLoader.load(this@VipPayPresenter.context, findViewById<ImageView>(R.id.left_icon), recommendation.icon)
            val texts = ArrayList<String>().apply {
                addAll(recommendation.carouselList.ifEmpty { listOf(recommendation.text ?: "") })
            }
            val textViewSwitch = findViewById<TextSwitcher>(R.id.text_switcher)
            if (mobileCarousel == null) {
                mobileCarousel = MarqueeTextPagerAdapter(textViewSwitch)
            }
            textViewSwitch!!.setInAnimation(this@VipPayPresenter.context, R.anim.fade_in)
            textViewSwitch!!.setOutAnimation(this@VipPayPresenter.context, R.anim.fade_out)
            mobileCarousel?.setItems(texts)
            mobileCarousel?.start(carouselIntervalMs)
            findViewById<View>(R.id.pay_bottom_container)!!.setDebouncedClickListener {
                ServiceLocator.get(IPluginLink::class.java).openLink(this@VipPayPresenter.context, recommendation.link)
            }
        }
    }

    /**
     * Same as the mobile version, but it works on pcTabRoot, which is the PC page view, and uses
     * pcCarousel.
     */
    private fun onPcRecommendationUpdated(recommendation: PayRecommendation?) {
        pcTabRoot?.apply {
            recommendation ?: return@apply
            ImageLoader.load(this@VipPayPresenter.context, findViewById<ImageView>(R.id.left_icon), recommendation.icon)
            val texts = recommendation.carouselList.ifEmpty { listOf(recommendation.text ?: "") }
            val textViewSwitch = findViewById<TextSwitcher>(R.id.text_switcher)
            if (pcCarousel == null) {
                pcCarousel = MarqueeTextPagerAdapter(textViewSwitch)
            }
            textViewSwitch!!.setInAnimation(this@VipPayPresenter.context, R.anim.fade_in)
            textViewSwitch!!.setOutAnimation(this@VipPayPresenter.context, R.anim.fade_out)
            pcCarousel?.setItems(texts)
            pcCarousel?.start(carouselIntervalMs)
            findViewById<View>(R.id.pay_bottom_container)!!.setDebouncedClickListener {
                ServiceLocator.get(IPluginLink::class.java).openLink(this@VipPayPresenter.context, recommendation.link)
            }
        }
    }

    /**
     * Must mirror onAttach one for one. Otherwise a forever-observer keeps a reference to this
     * presenter after detach.
     */
    override fun onDetach() {
        super.onDetach()
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.removeObserver(userInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().vipDailyStatus.removeObserver(dailyStatusObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().gameInfoViewModel.getInfo().removeObserver(ultimateInfoObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackRepo().getMobileCouponData().removeObserver(mobileRecommendationObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).getGiftPackRepo().getPcCouponData().removeObserver(pcRecommendationObserver)
    }

    /**
     * This and the two handlers below only cache their value and share one redraw, so the draw
     * always uses the latest of all three sources.
     */
    private fun onUserInfoUpdated(userInfoResponse: UserInfoResponse?) {
        this.userInfo = userInfoResponse
        updateMobileTabOrPc()
    }

    private fun onDailyStatusUpdated(vipDailyStatus: VipDailyStatus?) {
        this.vipDailyStatus = vipDailyStatus
        updateMobileTabOrPc()
    }

    private fun onUltimateInfoUpdated(gameLimitRights: UserUltimateGameInfo?) {
        this.ultimateGameInfo = gameLimitRights
        updateMobileTabOrPc()
    }

    /**
     * Until user info arrives, daily-status and ultimate-info emissions are only stored. The first
     * user info then draws both tabs using whatever was cached.
     */
    private fun updateMobileTabOrPc() {
        if (userInfo == null) {
            return
        }
        updateMobileRights()
        updatePcRights()
    }

    /**
     * Fallback layout for a user with no mobile rights: it shows the discount flag and a compact
     * pay button, shows the rights container, and hides the big container and its arrow. The
     * container's children are replaced with the free-VIP or the VIP rights layout only when
     * mobileCooperation is false; otherwise its current content is left as it is.
     */
    private fun updateMobileTab() {
        mobileTabRoot?.findViewById<TextView>(R.id.flag_tv)?.apply {
            text = getStringRes(R.string.app_vip_mobile_pay_discount_tip)
            visibility = View.VISIBLE
        }
        mobilePayView?.apply {
            val payBtn = findViewById<Button>(R.id.pay_btn)
            payBtn!!.minWidth = 0
            payBtn!!.text = getStringRes(R.string.app_vip_mobile_pay)

            val parent = findViewById<FrameLayout>(R.id.mobile_rights_container)
            parent!!.visibility = View.VISIBLE
            findViewById<View>(R.id.pay_big_container)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.pay_container_arrow)!!.visibility = View.GONE
            if (!userInfo!!.mobileCooperation) {
                parent!!.removeAllViews()
                if (userInfo!!.isMobileFree) {
                    parent!!.addView(LayoutInflater.from(this@VipPayPresenter.context).inflate(R.layout.pay_tab_mobile_free_vip_rights, parent, false))
                } else {
                    parent!!.addView(LayoutInflater.from(this@VipPayPresenter.context).inflate(R.layout.pay_tab_mobile_vip_rights, parent, false))
                }
            }
        }
    }

    private fun updateMobileRights() {
        // Plus VIP is active while the plus end time is at or after currentTime. Missing ultimate
        // info counts as not plus.
        val isPlusVip = ultimateGameInfo?.run {
            gameLimitMobileVip.userGameUltimateVipEndTime >= currentTime
        } ?: false

        val isVip = userInfo!!.isVip
        // The plus and normal VIP periods count as the same when their end times differ by less
        // than 60. For example, end times of 1000 and 1030 differ by 30, so normal VIP is not
        // shown as a separate right.
        val isPlusVipEqualsVip = isPlusVip && isVip && (abs(ultimateGameInfo!!.gameLimitMobileVip.userGameUltimateVipEndTime - userInfo!!.vip!!.endTime) < 60)
        // Any positive status counts as owning a daily card, whether it is waiting for a date,
        // pending or active.
        val isDailyVip = vipDailyStatus != null && vipDailyStatus!!.status > 0
        val isDailyVipWaitSelect = isDailyVip && vipDailyStatus!!.status == DailyCardStatus.WAIT_TO_SELECT_DATE.status
        val isNowDailyVip = userInfo!!.isNowDailyVip
        // A pending daily card is one that is owned, not waiting for a date and not active now.
        val isDailyVipToBeEffective = isDailyVip && !isDailyVipWaitSelect && !isNowDailyVip
        // Normal VIP is shown only when neither an active daily card nor a coinciding plus period
        // already covers it.
        val isNormalVip = isVip && !isNowDailyVip && !isPlusVipEqualsVip
        val isIntervalInEffective = userInfo!!.userFreeInterval != null
        // Interval rights count when a free interval is active now or one is waiting to take
        // effect.
        val isInterval = isIntervalInEffective || userInfo!!.isUserIntervalToBeEffective

        Logger.i(tag, "onUserInfoUpdatedMobile, " +
                "isVip: $isVip, isPlusVipEqualsVip: $isPlusVipEqualsVip, " +
                "isDailyVip: $isDailyVip, isDailyVipWaitSelect: $isDailyVipWaitSelect, " +
                "isDailyVipInEffective: $isNowDailyVip, isDailyVipToBeEffective: $isDailyVipToBeEffective, " +
                "isNormalVip: $isNormalVip, isIntervalInEffective: $isIntervalInEffective, " +
                "isInterval: $isInterval, isIntervalToBeEffective: ${userInfo!!.isUserIntervalToBeEffective}")


        mobilePayView?.let { payView ->
            payView.findViewById<View>(R.id.pay_btn)!!.setDebouncedClickListener {
                context.getActivity()?.run {
                    val type = "mobile"
                    WebViewLauncher.openFormattedUrl(this, "#/pay?paytype=%s", type)
                }
                ApplicationHolder.getReportService().userV2("click_to_paycenter", hashMapOf("gametype" to "mobile"))
            }
        }

        // With none of the four kinds of rights, the fallback layout is drawn and the rights list
        // is skipped.
        if (!isPlusVip && !isNormalVip && !isDailyVip && !isInterval) {
            updateMobileTab()
            return
        }

        // 权益view数量
        var rightCounts = 0

        // Switches to the rights layout. The personal rights container is cleared first so that
        // repeated redraws do not pile up views.
        mobilePayView?.apply {
            findViewById<View>(R.id.mobile_rights_container)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.pay_big_container)!!.visibility = View.VISIBLE
            val container = findViewById<LinearLayout>(R.id.mobile_personal_rights_container)
            container!!.visibility = View.VISIBLE
            container!!.removeAllViews()
            val payBtn = findViewById<Button>(R.id.pay_btn)
            payBtn!!.minWidth = dpToPx(88)
            payBtn!!.text = getStringRes(R.string.app_vip_mobile_pay_more)

            // 等待选择日期 > plusVip > VIP > 生效日卡 > 生效时段 > 待生效日卡 > 待生效时段
            if (isDailyVipWaitSelect && rightCounts < 2) {
                addDailyView(container, DailyCardStatus.WAIT_TO_SELECT_DATE)
                rightCounts += 1
            }
            if (isPlusVip && rightCounts < 2) {
                addMobilePlusVipView(container, ultimateGameInfo)
                rightCounts += 1
            }
            if (isNormalVip && rightCounts < 2) {
                addMobileVipView(container)
                rightCounts += 1
            }
            if (isNowDailyVip && rightCounts < 2) {
                // 日卡生效中
                addDailyView(container, DailyCardStatus.IN_EFFECTIVE)
                rightCounts += 1
            }
            if (isIntervalInEffective && rightCounts < 2) {
                // 时段权益生效中
                addMobileIntervalView(container, isPlusVip || isNormalVip)
                rightCounts += 1
            }
            if (isDailyVipToBeEffective && rightCounts < 2) {
                // 日卡待生效
                addDailyView(container, DailyCardStatus.TO_BE_EFFECTIVE)
                rightCounts += 1
            }
            if (userInfo!!.isUserIntervalToBeEffective && rightCounts < 2) {
                // 时段权益待生效
                addIntervalRewards(container, rightCounts, isPlusVip || isNormalVip) {
                    rightCounts += it
                }
            }

            Logger.i(this@VipPayPresenter.tag, "onUserInfoUpdatedMobile, rightCounts: $rightCounts")

            // 权益达到两个时显示更多
            if (rightCounts >= 2) {
                findViewById<View>(R.id.pay_big_container)!!.setDebouncedClickListener {
                    this@VipPayPresenter.context.getActivity()?.run {
                        MobileRightsDialog(ultimateGameInfo, userInfo, vipDailyStatus, this)
                            .show()
                    }
                }
                findViewById<ImageView>(R.id.pay_container_arrow)!!.visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.pay_container_arrow)!!.visibility = View.GONE
                findViewById<View>(R.id.pay_big_container)!!.setDebouncedClickListener {}
            }
        }
    }

    /**
     * Redraws the PC page. It counts as having PC rights when coins are positive or pcVipEndTime
     * is positive, and this switches between the no-rights container and the VIP container. Each
     * of the two lines is shown and filled only when its own value is positive.
     */
    private fun updatePcRights() {
        pcTabRoot?.apply {
            val hasPcRights = userInfo!!.coins > 0 || userInfo!!.pcVipEndTime > 0
            findViewById<View>(R.id.pc_rights_container)!!.visibility = if (!hasPcRights) View.VISIBLE else View.GONE
            findViewById<View>(R.id.pc_vip_container)!!.visibility = if (hasPcRights) View.VISIBLE else View.GONE

            val cornVisibility = findViewById<View>(R.id.cloud_corn_remain)
            cornVisibility!!.visibility = if (userInfo!!.coins > 0) View.VISIBLE else View.GONE
            val vipTimeVisibility = findViewById<View>(R.id.vip_time_today_remain)
            vipTimeVisibility!!.visibility = if(userInfo!!.pcVipEndTime > 0) View.VISIBLE else View.GONE

            if (userInfo!!.coins > 0) {
                val tv = findViewById<TextView>(R.id.cloud_corn_remain)
                val spannable = SpannableStringBuilder()
                // The image span covers exactly the placeholder string appended first, because the
                // span range is taken before the coin text is appended. The 20 dp icon therefore
                // replaces that placeholder.
                spannable.append(getStringRes(R.string.common_unicode_obj))
                val drawable = getDrawable(R.drawable.icon_vip_pcgame)
                drawable.setBounds(0, 0, dpToPx(20), dpToPx(20))
                spannable.setSpan(CenteredImageSpan(drawable), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.append(formatResString(R.string.account_pc_corn_remain, userInfo!!.coins))
                tv!!.text = spannable
            }
            if (userInfo!!.pcVipEndTime > 0) {
                val tv = findViewById<TextView>(R.id.vip_time_today_remain)
                val spannable = SpannableStringBuilder()
                spannable.append(getStringRes(R.string.common_unicode_obj))
                val drawable = getDrawable(R.drawable.icon_vip_pc_pay_user_20)
                drawable.setBounds(0, 0, dpToPx(20), dpToPx(20))
                spannable.setSpan(CenteredImageSpan(drawable), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.append(getStringRes(R.string.account_pc_vip_time_remain_today))
                // subStart1 marks where the remaining-time text begins, so only that part gets 12
                // sp. The second part begins with a newline and carries the expiry date at 12 sp
                // with the percent_70_white color. The end time is converted from seconds to
                // milliseconds.
                val subStart1 = spannable.length
                spannable.append(TimeUtils.formatDuration(userInfo!!.pcVipTimeLeft))
                spannable.setSpan(AbsoluteSizeSpan(spToPx(12)), subStart1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val subStart2 = spannable.length
                spannable.append("\n" + formatResString(R.string.account_pc_vip_time_expire_tip, TimeUtils.formatDateTime(userInfo!!.pcVipEndTime * 1000L)))
                spannable.setSpan(AbsoluteSizeSpan(spToPx(12)), subStart2, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(getColor(R.color.percent_70_white)), subStart2, spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv!!.text = spannable
            }

            // Cloud PC info for index 0 is passed as vipCloudPcInfo with cloudPcInfo null.
            // isCloudPcExpiredCombined then returns false, so the tip always shows this VIP info
            // with the non-"high" strings.
            val vipCloudPcInfo = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().getCloudPcInfo(0)
            updatePcExpireTip(null, vipCloudPcInfo, this)

            // Rebound on every redraw. It opens the pay page with paytype pc and reports the
            // click.
            findViewById<View>(R.id.pay_pc_btn)!!.setDebouncedClickListener {
                this@VipPayPresenter.context.getActivity()?.run {
                    val type = "pc"
                    WebViewLauncher.openFormattedUrl(this, "#/pay?paytype=%s", type)
                }
                ApplicationHolder.getReportService().userV2("click_to_paycenter", hashMapOf("gametype" to "pc"))
            }
        }
    }

    /**
     * Adds one view for the active free interval, or nothing when userFreeInterval is null. The
     * title uses typeName, or an empty string if it is null. The tip is the fixed VIP text for VIP
     * users, and otherwise the valid days with the start and end hours.
     */
    private fun addMobileIntervalView(parent: ViewGroup, isVip: Boolean) {
        userInfo!!.userFreeInterval?.run {
            val view = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_interval, parent, false)
            view.findViewById<TextView>(R.id.mobile_interval_title)!!.text =
                formatResString(R.string.account_mobile_interval_title_in_effective, this.typeName ?: "")
            val start = getFreeStartHour()
            val end = getFreeEndHour()
            val validDays = this.freeValidDays
            if (isVip) {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    getStringRes(R.string.account_mobile_interval_vip_effective_tip)
            } else {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    formatResString(R.string.account_mobile_interval_effective_tip, validDays, start, end)
            }
            parent.addView(view)
        }
    }

    /**
     * Fills the slots left under the cap of two with pending interval rewards. With 0 rights
     * already shown it takes rewards[0] and, if present, rewards[1]. With 1 it takes only
     * rewards[0]. With any other count it adds nothing. For example, 3 rewards and 0 existing
     * rights add 2 views and report 2 through plus.
     */
    private fun addIntervalRewards(parent: ViewGroup, alreadyRightCount: Int, isVip: Boolean, plus: (Int) -> Unit) {
        var toBeEffectRewardItem: UserInfoResponse.FreeInterval? = null
        var toBeEffectRewardItem2: UserInfoResponse.FreeInterval? = null
        val rewards = userInfo!!.userFreeIntervalRewards
        if (alreadyRightCount == 0) {
            if (!rewards.isNullOrEmpty()) {
                toBeEffectRewardItem = rewards[0]
                if (rewards.size >= 2) {
                    toBeEffectRewardItem2 = rewards[1]
                }
            }
        } else if (alreadyRightCount == 1) {
            if (!rewards.isNullOrEmpty()) {
                toBeEffectRewardItem2 = rewards[0]
            }
        }
        var count = 0
        toBeEffectRewardItem?.run {
            count += 1
            val view = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_interval, parent, false)
            view.findViewById<TextView>(R.id.mobile_interval_title)!!.text =
                formatResString(R.string.account_mobile_interval_title_to_be_effective, this.typeName ?: "")
            val start = getFreeStartHour()
            val end = getFreeEndHour()
            val validDays = this.freeValidDays
            if (isVip) {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    getStringRes(R.string.account_mobile_interval_vip_effective_tip)
            } else {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    formatResString(R.string.account_mobile_interval_effective_tip, validDays, start, end)
            }
            parent.addView(view)
        }
        toBeEffectRewardItem2?.run {
            count += 1
            val view = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_interval, parent, false)
            view.findViewById<TextView>(R.id.mobile_interval_title)!!.text =
                formatResString(R.string.account_mobile_interval_title_to_be_effective, this.typeName ?: "")
            val start = getFreeStartHour()
            val end = getFreeEndHour()
            val validDays = this.freeValidDays
            if (isVip) {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    getStringRes(R.string.account_mobile_interval_vip_effective_tip)
            } else {
                view.findViewById<TextView>(R.id.mobile_interval_tip_tv)!!.text =
                    formatResString(R.string.account_mobile_interval_effective_tip, validDays, start, end)
            }
            parent.addView(view)
        }
        plus.invoke(count)
    }

    /**
     * Hides the discount flag on the mobile header and adds the normal VIP expiry view, converting
     * the end time from seconds to milliseconds. If building the view throws, for instance from a
     * `!!` on user info or vip, no view is added. Instead a metric records which of user_info, vip
     * and end_time are null, and a user log pull is triggered.
     */
    private fun addMobileVipView(parent: ViewGroup) {
        mobileTabRoot?.findViewById<TextView>(R.id.flag_tv)?.apply {
            visibility = View.GONE
        }
        try {
            val view = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_vip, parent, false)
            view.findViewById<TextView>(R.id.mobile_vip_tips)!!.text =
                formatResString(R.string.account_mobile_vip_expire_tip, TimeUtils.formatDateTime(this.userInfo!!.vip!!.endTime * 1000L))
            parent.addView(view)
        } catch (ex: Exception) {
            val endTime = userInfo?.vip?.endTime
            ApplicationHolder.getReportService().metricStop(100000, mapOf("user_info" to (userInfo == null), "vip" to (userInfo?.vip == null), "end_time" to (endTime == null)))
            ServiceLocator.get(UserInfoService::class.java).triggerPullUserLogs(0L)
        }
    }

    /**
     * Adds nothing when gameLimitRights is null. Otherwise every filterString entry is removed
     * from the name before it is shown, so a name that ends with one of those strings shows only
     * the remainder.
     */
    private fun addMobilePlusVipView(parent: ViewGroup, gameLimitRights: UserUltimateGameInfo?) {
        if (gameLimitRights != null) {
            val plusVipView = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_plus_vip, parent, false)
            val nameTv = plusVipView.findViewById<TextView>(R.id.mobile_plus_vip_title)
            var name = gameLimitRights.gameLimitMobileVip.name
            filterString.forEach {
                name = name.replace(it, "")
            }
            nameTv!!.text = name
            val iconIv = plusVipView.findViewById<ImageView>(R.id.mobile_plus_vip_icon)
            ImageLoader.load(iconIv!!.context, iconIv, gameLimitRights.gameLimitMobileVip.icon)
            plusVipView.findViewById<TextView>(R.id.mobile_plus_vip_tv)!!.text =
                formatResString(R.string.account_mobile_vip_expire_tip,
                    TimeUtils.formatDateTime(gameLimitRights.gameLimitMobileVip.userGameUltimateVipEndTime * 1000L))
            parent.addView(plusVipView)
        }
    }

    /**
     * Trace: a null cloudPcInfo gives false. An expired cloudPcInfo with a non-null vipCloudPcInfo
     * gives the VIP info's expired flag. Any other case, meaning cloudPcInfo not expired or no VIP
     * info, gives true.
     */
    private fun isCloudPcExpiredCombined(cloudPcInfo: CloudPcInfo?, vipCloudPcInfo: CloudPcInfo?): Boolean {
        if (cloudPcInfo == null) {
            return false
        }
        if (vipCloudPcInfo != null && cloudPcInfo.isCloudPcExpired) {
            return vipCloudPcInfo.isCloudPcExpired
        }
        return true
    }

    /**
     * Shows the VIP info when the combined result is not expired, and the other info when it is.
     * If the chosen info is null, nothing is changed. Expired info dims the tip to half alpha and
     * hides the fast-expire badge. Otherwise the badge shows when the time left is under the
     * threshold, which is 15 times larger for type 2.
     */
    private fun updatePcExpireTip(cloudPcInfo: CloudPcInfo?, vipCloudPcInfo: CloudPcInfo?, view: View) {
        val tipTv = view.findViewById<TextView>(R.id.pay_pc_tip_tv)
        val fastExpireTip = view.findViewById<View>(R.id.pay_pc_fast_expire_tip)
        val tipContainer = view.findViewById<View>(R.id.pay_pc_tip_container)
        val isCombinedExpired = isCloudPcExpiredCombined(cloudPcInfo, vipCloudPcInfo)
        val cloudPcInfoShown = if (!isCombinedExpired) vipCloudPcInfo else cloudPcInfo
        if (cloudPcInfoShown != null) {
            var alpha = 1f
            if (cloudPcInfoShown.isCloudPcExpired) {
                alpha = 0.5f
                tipTv!!.text = formatResString(
                    if (isCombinedExpired) R.string.account_pc_high_data_expired_tip else R.string.account_pc_data_expired_tip,
                    TimeUtils.formatDate(cloudPcInfoShown.expireTime * 1000L)
                )
                fastExpireTip!!.visibility = View.GONE
            } else {
                tipTv!!.text = formatResString(
                    if (isCombinedExpired) R.string.account_pc_high_data_remain_time else R.string.account_pc_data_remain_time,
                    TimeUtils.formatDate(cloudPcInfoShown.expireTime * 1000L)
                )
                val threshold =
                    if (cloudPcInfoShown.type == 2) 15 * TimeUtils.getMinRemainThreshold() else TimeUtils.getMinRemainThreshold()
                // expireTime is in seconds and is converted to milliseconds before now is
                // subtracted. A past expiry gives a negative value, which is always below the
                // threshold.
                val shouldShow = cloudPcInfoShown.expireTime * 1000L - System.currentTimeMillis() < threshold
                fastExpireTip!!.visibility = if (shouldShow) View.VISIBLE else View.GONE
            }
            if (tipContainer != null) {
                tipContainer.visibility = View.VISIBLE
                tipContainer.alpha = alpha
            }
        }
    }

    private fun needRoomPrivilegeEnabled(): Boolean {
        return needRoomPrivilege
    }

    /**
     * Builds one daily card row for the given state. A waiting-for-date row opens the calendar
     * dialog and is inserted at index 0 so it comes before the other rights. Pending and active
     * rows open the card list dialog and are appended. Any other state appends the layout with its
     * default content.
     */
    private fun addDailyView(parent: ViewGroup, state: DailyCardStatus) {
        val view = LayoutInflater.from(context).inflate(R.layout.pay_tab_mobile_daily, parent, false)
        var addFirst = false
        if (state.status == DailyCardStatus.TO_BE_EFFECTIVE.status) {
            view.findViewById<View>(R.id.vip_daily_select_container)!!.visibility = View.GONE
            val tip = view.findViewById<View>(R.id.vip_daily_tip_container)
            tip!!.visibility = View.VISIBLE
            tip!!.setDebouncedClickListener {
                DailyCardListDialog(view.context.getActivity()!!).show()
            }
            view.findViewById<TextView>(R.id.mobile_daily_title)!!.text = getStringRes(R.string.app_mine_tab_vip_daily_status_to_valid)
        } else if (state.status == DailyCardStatus.WAIT_TO_SELECT_DATE.status) {
            addFirst = true
            // 拉起日历弹窗
            view.findViewById<View>(R.id.vip_daily_tip_container)!!.visibility = View.GONE
            val select = view.findViewById<View>(R.id.vip_daily_select_container)
            select!!.visibility = View.VISIBLE
            select!!.setDebouncedClickListener {
                DailyCardCalendarDialog(view.context.getActivity()!!).show()
            }
            view.findViewById<TextView>(R.id.mobile_daily_title)!!.text = getStringRes(R.string.app_mine_tab_vip_daily_status_wait_select_date)
        } else if (state.status == DailyCardStatus.IN_EFFECTIVE.status) {
            view.findViewById<TextView>(R.id.mobile_daily_title)!!.text = getStringRes(R.string.app_mine_tab_vip_daily_status_is_valid)
            view.findViewById<View>(R.id.vip_daily_select_container)!!.visibility = View.GONE
            val tip = view.findViewById<View>(R.id.vip_daily_tip_container)
            tip!!.visibility = View.VISIBLE
            tip!!.setDebouncedClickListener {
                DailyCardListDialog(view.context.getActivity()!!).show()
            }
            view.findViewById<TextView>(R.id.vip_daily_tip_tv)!!.text = getStringRes(R.string.app_mine_tab_vip_daily_view_selected_date)
        }
        if (addFirst) {
            parent.addView(view, 0)
        } else {
            parent.addView(view)
        }
    }

    /**
     * The alias is the value stored in preferences and matched when the selection is restored.
     */
    enum class Tab(val alias: String) {
        PAY_MOBILE("mobile"),
        PAY_PC("pc")
    }

    companion object {
        /**
         * Returns an empty string when nothing has been saved. No alias matches it, so the
         * constructor falls back to index 0.
         */
        private fun getSelectedTab(): String {
            val userPreference = getPreferences()
            return userPreference.getString("selected_tab", "") ?: ""
        }

        private fun getPreferences(): SharedPreferences {
            return CGApp.getApplication().getSharedPreferences("cg_vip_pay", Context.MODE_PRIVATE)
        }

        /**
         * apply writes to disk asynchronously, and later reads in this process see the value at
         * once.
         */
        private fun saveSelectedTab(tab: String) {
            val userPreference = getPreferences()
            userPreference.edit().putString("selected_tab", tab).apply()
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    override fun onReselected(position: Int) {
        super.onReselected(position)
    }

    /**
     * Position indexes tabList. Position 0 gets the left background and any other position gets
     * the right one, whether 0 is the mobile tab or the PC tab. The handler reports the view with
     * that tab's VIP flag (false without user info), removes the matching coupon gift pack and
     * saves the alias for the next launch.
     */
    override fun onSelected(position: Int, fromUser: Boolean) {
        Logger.i(tag, "onTabSelected $position")
        if (position == 0) {
            viewBinding.payTabView.setBackgroundResource(R.drawable.pay_tab_left_bg)
        } else {
            viewBinding.payTabView.setBackgroundResource(R.drawable.pay_tab_right_bg)
        }

        when (tabList[position]) {
            Tab.PAY_MOBILE -> {
                ApplicationHolder.getReportService().userV2("show_vipcard", hashMapOf("gametype" to "mobile", "isvip" to (userInfo?.isVip ?: false)))
                ServiceLocator.getService("present", GiftPackApi::class.java).removeGiftPack(PayRecommendation.Type.MobileCoupon.type)
            }
            Tab.PAY_PC -> {
                ApplicationHolder.getReportService().userV2("show_vipcard", hashMapOf("gametype" to "pc", "isvip" to (userInfo?.isPcVip ?: false)))
                ServiceLocator.getService("present", GiftPackApi::class.java).removeGiftPack(PayRecommendation.Type.PcCoupon.type)
            }
            else -> {
            }
        }
        saveSelectedTab(tabList[position].alias)
    }

    /**
     * Unselection needs no work because onSelected redraws the background and saves the state.
     */
    override fun onUnselected(position: Int) {}

}
