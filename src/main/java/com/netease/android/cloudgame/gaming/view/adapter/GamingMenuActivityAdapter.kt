/*
 * Builds the in-game welfare menu list as a multi-type adapter. Each of its four registered view
 * types inflates one binding and passes the item's data to a matching view holder. The rows are
 * hot activities, a VIP or new-user card, a free-time card and a combined header. The header shows
 * either a promo card or a banner, plus two more activity slots. Rows are filled from
 * HotActivityInfo, GameWelfareCenterInfo, WelfareCenterState and the account service's current
 * user info, with the platform flag taken from the RuntimeRequest choosing mobile or PC text,
 * icons and fields. Every activity tap goes through openHotActivity, and every bind sends a
 * "view_run_fuli_activity" report, so rebinding a row reports again.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import adapter.BaseViewHolder
import item.ItemData
import adapter.ItemTypeDelegate
import adapter.MultiTypeAdapter
import app.binding3.ButtonTextBinding
import app.binding3.PageHeaderBinding
import app.binding3.PanelBinding
import app.binding3.TextImageBinding
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.gameevent.WelfareCenterState
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import router.Router
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.data.GameWelfareCenterInfo
import com.netease.android.cloudgame.gaming.data.HotActivityInfo
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuActivityRvPresenter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.show

/**
 * hostContext is used for image loading, routing and opening links, and request supplies the
 * gameCode sent with every report. Each item must carry one of the companion's type ids and a data
 * object of the class that type's delegate expects.
 */
class GamingMenuActivityAdapter(
    val hostContext: Context,
    val request: RuntimeRequest,
) : MultiTypeAdapter(hostContext) {

    /**
     * Computed once at construction from request.pc; the holders read this value instead of
     * consulting the request again.
     */
    val isMobile: Boolean = !request.pc

    /**
     * Each registration pairs a type id with a delegate. The delegate inflates the row's binding
     * in onCreateViewHolder and, in convert, safe-casts both the item data and the holder. If
     * either cast fails, convert does nothing and the row stays as inflated, with no exception.
     */
    init {
        // Hot activity rows: HotActivityInfo data shown in a ButtonTextBinding.
        registerItemType(TYPE_HOTACTIVITY, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payload: List<Any>
            ) {
                (item.data as? HotActivityInfo)?.let { (holder as? HotActivityViewHolder)?.bind(it) }
            }

            override fun onCreateViewHolder(
                root: ViewGroup,
                type: Int
            ): BaseViewHolder {
                // The parent only supplies layout params here; the view is returned unattached for
                // the list to attach.
                val binding = ButtonTextBinding.inflate(
                    LayoutInflater.from(context), root, false
                )
                return HotActivityViewHolder(binding)
            }
        })

        // TYPE_VIP carries a WelfareCenterState and binds the combined header panel, not the VIP
        // card.
        registerItemType(TYPE_VIP, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payload: List<Any>
            ) {
                (item.data as? WelfareCenterState)?.let { (holder as? SpecialHeaderViewHolder)?.bind(it) }
            }

            override fun onCreateViewHolder(
                root: ViewGroup,
                type: Int
            ): BaseViewHolder {
                val binding = PanelBinding.inflate(
                    LayoutInflater.from(context), root, false
                )
                return SpecialHeaderViewHolder(binding)
            }
        })

        // TYPE_USERMARK carries GameWelfareCenterInfo and binds the VIP or new-user card.
        registerItemType(TYPE_USERMARK, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payload: List<Any>
            ) {
                (item.data as? GameWelfareCenterInfo)?.let { (holder as? VipInfoViewHolder)?.bind(it) }
            }

            override fun onCreateViewHolder(
                root: ViewGroup,
                type: Int
            ): BaseViewHolder {
                // inflateAttached with false also returns the header view unattached, like the
                // other rows.
                val binding = PageHeaderBinding.inflateAttached(
                    LayoutInflater.from(context),
                    root,
                    false
                )
                return VipInfoViewHolder(binding)
            }
        })

        // TYPE_FREETIME also takes GameWelfareCenterInfo but renders the free-play time card.
        registerItemType(TYPE_FREETIME, object : ItemTypeDelegate() {
            override fun convert(
                holder: BaseViewHolder,
                position: Int,
                item: ItemData,
                payload: List<Any>
            ) {
                (item.data as? GameWelfareCenterInfo)?.let { (holder as? FreeTimeViewHolder)?.bind(it) }
            }

            override fun onCreateViewHolder(
                root: ViewGroup,
                type: Int
            ): BaseViewHolder {
                val binding = TextImageBinding.inflate(
                    LayoutInflater.from(context),
                    root,
                    false
                )
                return FreeTimeViewHolder(binding)
            }
        })
    }

    /**
     * Fills one activity row with its icon, title, optional description and button label; the
     * whole row is the tap target.
     */
    inner class HotActivityViewHolder(private val binding: ButtonTextBinding) : BaseViewHolder(binding.root) {
        fun bind(data: HotActivityInfo) {
            ImageLoader.glideLoader.displayUrl(context, binding.logoImage, data.icon)
            binding.titleText.text = data.title
            // Description and button label go through setTextOrHide, so a row without them does
            // not show those views with empty text.
            binding.infoText.setTextOrHide(data.desc)
            binding.positiveButton.setTextOrHide(data.btnTxt)
            // The button is only a label: making it non-clickable keeps it from consuming the
            // touch, so the root's click listener receives taps on it.
            binding.positiveButton.isClickable = false

            // A blank or missing jumpLink makes the tap do nothing; openHotActivity repeats this
            // check for every caller.
            binding.root.setDebouncedClickListener {
                if (!data.jumpLink.isNullOrBlank()) {
                    openHotActivity(data)
                }
            }
            // Sent on each bind rather than on tap, so a row scrolled back into view reports
            // again. A missing gameCode or jumpLink is sent as an empty string.
            ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                "game_code" to request.gameCode.orEmpty(),
                "jump_link" to data.jumpLink.orEmpty(),
            ))
        }
    }

    /**
     * Shows the VIP or new-user free card for the current platform. On mobile it reads only the
     * account's user info; on PC it reads per-game VIP and PC free state from
     * GameWelfareCenterInfo and still uses user info for the title line.
     */
    inner class VipInfoViewHolder(private val binding: PageHeaderBinding) : BaseViewHolder(binding.root) {
        fun bind(info: GameWelfareCenterInfo) {
            // If the account service has no user info loaded yet, bind returns and the views keep
            // whatever they held.
            val userInfo = ServiceLocator.getService("account", IAccountService::class.java)
                .getUserInfoViewModel().userInfoLiveData.value ?: return
            // The mobile card is filled only for a VIP or a mobile-free user. A mobile user with
            // neither skips both branches, because the else-if below requires a non-mobile
            // request.
            if (isMobile && (userInfo.isVip || userInfo.isMobileFree)) {
                binding.root.background = getDrawable(DrawableIds.bgVipCardMobile)
                binding.iconImage.setImageResource(
                    if (userInfo.isVip) DrawableIds.iconMobileVip else DrawableIds.iconNewerFree
                )
                binding.subtitleText.text = getResString(ResourceIdsPrimary.mobileVipTitle)
                // The footer names the plan. VIPs get the fixed mobile VIP name; others get the
                // "newer_free_vip"/"name" setting, with the local string as its default.
                binding.footerText.text = formatResString(
                    ResourceIdsPrimary.vipNameFormat,
                    if (userInfo.isVip) {
                        getResString(ResourceIdsPrimary.mobileVipName)
                    } else {
                        CustomizeSettings.getStringOrDefault(
                            "newer_free_vip", "name",
                            getResString(ResourceIdsPrimary.newerFreeVipName)
                        )
                    }
                )
                binding.actionButton.text = getResString(
                    if (userInfo.isVip) {
                        ResourceIdsPrimary.vipButtonRenew
                    } else {
                        ResourceIdsPrimary.vipButtonOpen
                    }
                )
                // Opens the full-screen web view on the pay page with paytype "mobile". The PC
                // branch passes "pc", and both pass "run" as referrer and from.
                binding.actionButton.setDebouncedClickListener {
                    Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString(
                            "Url",
                            ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", "mobile", "run")
                        )
                        .navigation(hostContext)
                }
                // The report's resource_type separates mobile VIP ("mobilevip") from the new-user
                // plan ("newer").
                if (userInfo.isVip) {
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "resource_type" to "mobilevip",
                        "game_code" to request.gameCode.orEmpty(),
                    ))
                    // The expiry line appears only for a positive endTime; a null vip or an
                    // endTime of 0 hides it. endTime is in seconds, so 1_000 becomes 1_000_000 ms
                    // before formatDate.
                    val showEndTime = userInfo.vip?.let { it.endTime > 0L } == true
                    if (showEndTime) {
                        binding.detailText.show()
                        binding.detailText.text = formatResString(
                            ResourceIdsPrimary.expireDateFormat,
                            TimeUtils.formatDate(userInfo.vip!!.endTime * 1000L)
                        )
                    } else {
                        binding.detailText.hideView()
                    }
                } else {
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "resource_type" to "newer",
                        "game_code" to request.gameCode.orEmpty(),
                    ))
                    // The new-user free plan follows the same rule: it shows its expiry only when
                    // endTime is above zero.
                    val showEndTime = userInfo.free?.let { it.endTime > 0L } == true
                    if (showEndTime) {
                        binding.detailText.show()
                        binding.detailText.text = formatResString(
                            ResourceIdsPrimary.expireDateFormat,
                            TimeUtils.formatDate(userInfo.free!!.endTime * 1000L)
                        )
                    } else {
                        binding.detailText.hideView()
                    }
                }
                // Mobile cards never show the title line; only the PC branch fills and shows it.
                binding.titleText.hideView()
            } else if (!isMobile) {
                // Per-game VIP counts only when pcVipForGame exists and isActive is true; a null
                // object reads as inactive.
                val vipActive = info.pcVipForGame?.isActive == true
                // With neither an active PC VIP nor PC free time, the card is left unbound.
                if (!vipActive && !info.isPcFree) return
                binding.root.background = getDrawable(DrawableIds.bgVipCardPc)
                binding.subtitleText.text = getResString(ResourceIdsPrimary.freePlayTitle)
                binding.iconImage.setImageResource(
                    if (vipActive) {
                        DrawableIds.iconPcVip
                    } else {
                        DrawableIds.iconNewerFree
                    }
                )
                // For an active VIP the name comes from pcVipForGame. Otherwise it comes from the
                // "newer_free_vip"/"pc_name" setting, with a local default.
                binding.footerText.text = formatResString(
                    ResourceIdsPrimary.pcVipNameFormat,
                    if (vipActive) {
                        info.pcVipForGame?.name
                    } else {
                        CustomizeSettings.getStringOrDefault(
                            "newer_free_vip", "pc_name",
                            getResString(ResourceIdsPrimary.newerFreePcVipName)
                        )
                    }
                )
                binding.actionButton.text = getResString(
                    if (vipActive) {
                        ResourceIdsPrimary.vipButtonRenew
                    } else {
                        ResourceIdsPrimary.vipButtonOpen
                    }
                )
                binding.actionButton.setDebouncedClickListener {
                    Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString(
                            "Url",
                            ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", "pc", "run")
                        )
                        .navigation(hostContext)
                }
                // Reports "pcvip" or "newer" depending on which plan the card shows.
                if (vipActive) {
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "resource_type" to "pcvip",
                        "game_code" to request.gameCode.orEmpty(),
                    ))
                    val showEndTime = info.pcVipForGame?.let { it.endTime > 0L } == true
                    if (showEndTime) {
                        binding.detailText.show()
                        binding.detailText.text = formatResString(
                            ResourceIdsPrimary.expireDateFormat,
                            TimeUtils.formatDate(info.pcVipForGame!!.endTime * 1000L)
                        )
                    } else {
                        binding.detailText.hideView()
                    }
                } else {
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "resource_type" to "newer",
                        "game_code" to request.gameCode.orEmpty(),
                    ))
                    // The PC free plan's expiry follows the same positive-endTime rule as the
                    // other plans.
                    val showEndTime = info.pcFree?.let { it.endTime > 0L } == true
                    if (showEndTime) {
                        binding.detailText.show()
                        binding.detailText.text = formatResString(
                            ResourceIdsPrimary.expireDateFormat,
                            TimeUtils.formatDate(info.pcFree!!.endTime * 1000L)
                        )
                    } else {
                        binding.detailText.hideView()
                    }
                }
                binding.titleText.show()
                // The title is one white span, chosen by priority. An unlimited game-free period
                // shows its end date-time; otherwise an active VIP shows today's game-free seconds
                // (0 if gameFree is null); otherwise the PC free time left is shown. The builder
                // starts empty, so start is 0 and each span covers the whole text, e.g. 0 to 5 for
                // five characters.
                binding.titleText.text = SpannableStringBuilder().apply {
                    // gameFree is dereferenced with !!, so isGameFree being true is taken to mean
                    // gameFree is set.
                    if (userInfo.isGameFree && userInfo.gameFree!!.ignoreDailyFreeTime) {
                        val span = ForegroundColorSpan(Color.WHITE)
                        var start = length
                        append(formatResString(ResourceIdsPrimary.gameFreeEndFormat, TimeUtils.formatDateTime(userInfo.gameFreeEndTime * 1000L)))
                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else if (vipActive) {
                        val span = ForegroundColorSpan(Color.WHITE)
                        var start = length
                        // todayFreeTime is in seconds; 90 becomes 90_000 ms for
                        // formatRemainingTime.
                        append(TimeUtils.formatRemainingTime(1000L * (userInfo.gameFree?.todayFreeTime ?: 0L)))
                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        val span = ForegroundColorSpan(Color.WHITE)
                        var start = length
                        append(TimeUtils.formatRemainingTime(1000L * userInfo.pcFreeTimeLeft))
                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    /**
     * A free-play card with three states, checked in this order: a user free interval, active
     * game-free time, or an unavailable state that points to the next free period.
     */
    inner class FreeTimeViewHolder(private val binding: TextImageBinding) : BaseViewHolder(binding.root) {
        fun bind(info: GameWelfareCenterInfo) {
            val userInfo = ServiceLocator.getService("account", IAccountService::class.java)
                .getUserInfoViewModel().userInfoLiveData.value ?: return
            // With no interval, no game-free time and no upcoming free period there is nothing to
            // show, and the card keeps its previous content.
            if (userInfo.userFreeInterval == null && !userInfo.isGameFree && !info.isNextGameFree) return
            binding.iconImage.setImageResource(
                if (isMobile) DrawableIds.iconFreeTimeMobile else DrawableIds.iconFreeTimePc
            )
            // An interval takes precedence over game-free time, and this branch sends no report.
            if (userInfo.userFreeInterval != null) {
                binding.root.background = getDrawable(DrawableIds.bgFreeTimeCard)
                binding.primaryText.hideView()
                binding.tertiaryText.setTextColor(Color.WHITE)
                binding.tertiaryText.text = getResString(ResourceIdsPrimary.freeIntervalTitle)
                // The interval's begin and end are in seconds and are shown as clock times.
                binding.secondaryText.text = formatResString(
                    ResourceIdsPrimary.freeIntervalFormat,
                    TimeUtils.formatClockTime(userInfo.userFreeInterval!!.beginTime * 1000L),
                    TimeUtils.formatClockTime(userInfo.userFreeInterval!!.endTime * 1000L)
                )
            } else {
                // Reported as "free" in both the available and the unavailable state.
                ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                    "resource_type" to "free",
                    "game_code" to request.gameCode.orEmpty(),
                ))
                val hasFreeTime = userInfo.isGameFree
                if (hasFreeTime) {
                    binding.root.background = getDrawable(DrawableIds.bgFreeTimeCard)
                    binding.primaryText.show()
                    binding.tertiaryText.setTextColor(Color.WHITE)
                    binding.tertiaryText.text = getResString(ResourceIdsPrimary.freePlayTitle)
                    // ignoreDailyFreeTime switches the text from today's remaining seconds to the
                    // end date-time of the free period.
                    binding.primaryText.text = if (userInfo.gameFree!!.ignoreDailyFreeTime) {
                        formatResString(
                            ResourceIdsPrimary.gameFreeEndFormat,
                            TimeUtils.formatDateTime(userInfo.gameFreeEndTime * 1000L)
                        )
                    } else {
                        TimeUtils.formatRemainingTime(1000L * userInfo.gameFree!!.todayFreeTime)
                    }
                    binding.secondaryText.text = getResString(ResourceIdsPrimary.gameFreeTodayHint)
                    // When today's free seconds are used up (0 or less) and the next free period
                    // is active, the hint becomes that period's begin date. Otherwise the generic
                    // hint set just above stays.
                    if (userInfo.gameFree!!.todayFreeTime <= 0L) {
                        if (info.nextGameFree?.isActive == true) {
                            binding.secondaryText.text = formatResString(
                                ResourceIdsPrimary.nextGameFreeFormat,
                                TimeUtils.formatDate((info.nextGameFree?.beginTime ?: 0L) * 1000L)
                            )
                        }
                    }
                } else {
                    // Reached when only isNextGameFree holds; the background and title colour
                    // switch to the unavailable style.
                    binding.root.background = getDrawable(DrawableIds.bgFreeTimeCardUnavailable)
                    binding.tertiaryText.setTextColor(getColor(ColorRes.colorUnavailable))
                    binding.tertiaryText.text = getResString(ResourceIdsPrimary.gameFreeUnavailableTitle)
                    binding.primaryText.hideView()
                    // A missing nextGameFree falls back to a begin time of 0 before the conversion
                    // to ms.
                    binding.secondaryText.text = formatResString(
                        ResourceIdsPrimary.nextGameFreeStartFormat,
                        TimeUtils.formatDate(info.nextGameFree.let { it?.beginTime ?: 0L } * 1000L)
                    )
                }
            }
            // The title always shows remaining free time: freeTimeLeft on mobile and
            // pcFreeTimeLeft on PC, both in seconds.
            binding.titleText.text = formatResString(
                ResourceIdsPrimary.freeTimeLeftFormat,
                TimeUtils.formatRemainingTime(1000L * if (isMobile) userInfo.freeTimeLeft else userInfo.pcFreeTimeLeft)
            )
        }
    }

    /**
     * Binds the combined header in one of two modes. When state.isVisible is false it shows a
     * promo card from the first hot activity; otherwise it shows a banner with VIP, new-user or
     * free-time info. Both modes then fill the two activity slots at the bottom from the shared
     * list.
     */
    inner class SpecialHeaderViewHolder(private val binding: PanelBinding) : BaseViewHolder(binding.root) {
        fun bind(state: WelfareCenterState) {
            val welfareCenterInfo = state.welfareCenterInfo
            if (!state.isVisible) {
                // Card mode needs at least getMaxVisibleActivities() activities, because the card
                // and both slots each take one. With fewer, bind returns before touching any view,
                // slots included.
                if ((state.hotActivities?.size ?: 0) < GamingMenuActivityRvPresenter.getMaxVisibleActivities()) return
                binding.cardLayout.show()
                binding.bannerLayout.hideView()
                state.hotActivities?.firstOrNull()?.let { hotActivity ->
                    ImageLoader.glideLoader.displayUrl(hostContext, binding.iconImage, hotActivity.icon)
                    binding.subtitleText.text = hotActivity.title
                    binding.titleText.text = hotActivity.desc
                    binding.firstButton.setTextOrHide(hotActivity.btnTxt)
                    // The card's button is a label; the card layout takes the tap and routes it
                    // through openHotActivity.
                    binding.firstButton.isClickable = false

                    binding.cardLayout.setDebouncedClickListener {
                        if (!hotActivity.jumpLink.isNullOrBlank()) {
                            openHotActivity(hotActivity)
                        }
                    }
                }
            } else {
                // Banner mode needs user info; without it the whole bind returns, and the activity
                // slots are skipped too.
                val userInfo = ServiceLocator.getService("account", IAccountService::class.java)
                    .getUserInfoViewModel().userInfoLiveData.value ?: return
                // Banner mode needs one activity fewer than card mode, since the banner shows no
                // activity and the slots take items 0 and 1.
                if ((state.hotActivities?.size ?: 0) < GamingMenuActivityRvPresenter.getMaxVisibleActivities()- 1) return
                // Set once a VIP or free-plan banner has been filled. If it is still false
                // afterwards, the free-time fallback below may fill the banner instead.
                var show = false
                // Card and banner share the panel, so showing one hides the other.
                binding.cardLayout.hideView()
                binding.bannerLayout.show()
                // Uses the same test as the mobile VIP card: a VIP or a mobile-free user.
                if (isMobile && (userInfo.isVip || userInfo.isMobileFree)) {
                    binding.positiveButton.show()
                    binding.closeImage.show()
                    show = true
                    binding.bannerLayout.background = getDrawable(DrawableIds.bgVipBannerMobile)
                    binding.avatarImage.setImageResource(
                        if (userInfo.isVip) DrawableIds.iconMobileVip else DrawableIds.iconNewerFree
                    )
                    binding.dateText.setTextColor(getColor(ColorRes.colorHighlight))
                    binding.dateText.text = getResString(ResourceIdsPrimary.mobileVipTitle)
                    binding.statusText.background = getDrawable(DrawableIds.bgVipLabel)
                    binding.statusText.setTextColor(getColor(ColorRes.colorOnAccent))
                    binding.statusText.text = formatResString(
                        ResourceIdsPrimary.vipNameFormat,
                        if (userInfo.isVip) {
                            getResString(ResourceIdsPrimary.mobileVipName)
                        } else {
                            CustomizeSettings.getStringOrDefault(
                                "newer_free_vip", "name",
                                getResString(ResourceIdsPrimary.newerFreeVipName)
                            )
                        }
                    )
                    binding.positiveButton.text = getResString(
                        if (userInfo.isVip) {
                            ResourceIdsPrimary.vipButtonRenew
                        } else {
                            ResourceIdsPrimary.vipButtonOpen
                        }
                    )
                    // Opens the same mobile pay page as the VIP card, through the full-screen web
                    // view.
                    binding.positiveButton.setDebouncedClickListener {
                        Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                            .withString(
                                "Url",
                                ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", "mobile", "run")
                            )
                            .navigation(hostContext)
                    }
                    if (userInfo.isVip) {
                        ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                            "resource_type" to "mobilevip",
                            "game_code" to request.gameCode.orEmpty(),
                        ))
                        // The expiry is written to timeText only when the VIP endTime is positive;
                        // seconds are scaled to ms first.
                        val showEndTime = userInfo.vip?.let { it.endTime > 0L } == true
                        if (showEndTime) {
                            binding.timeText.text = formatResString(
                                ResourceIdsPrimary.expireDateFormat,
                                TimeUtils.formatDate(userInfo.vip!!.endTime * 1000L)
                            )
                        }
                    } else {
                        ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                            "resource_type" to "newer",
                            "game_code" to request.gameCode.orEmpty(),
                        ))
                        val showEndTime = userInfo.free?.let { it.endTime > 0L } == true
                        if (showEndTime) {
                            binding.timeText.text = formatResString(
                                ResourceIdsPrimary.expireDateFormat,
                                TimeUtils.formatDate(userInfo.free!!.endTime * 1000L)
                            )
                        }
                    }
                } else if (!isMobile) {
                    // welfareCenterInfo may be null; both checks then read as false, no PC banner
                    // is shown and show stays false.
                    val vipActive = welfareCenterInfo?.pcVipForGame?.isActive == true
                    if (vipActive || welfareCenterInfo?.isPcFree == true) {
                        binding.positiveButton.show()
                        binding.closeImage.show()
                        show = true
                        binding.bannerLayout.background = getDrawable(DrawableIds.bgVipBannerPc)
                        binding.dateText.setTextColor(getColor(ColorRes.colorHighlight))
                        binding.dateText.text = getResString(ResourceIdsPrimary.freePlayTitle)
                        binding.avatarImage.setImageResource(
                            if (vipActive) {
                                DrawableIds.iconPcVip
                            } else {
                                DrawableIds.iconNewerFree
                            }
                        )
                        binding.statusText.background = getDrawable(DrawableIds.bgVipLabel)
                        binding.statusText.setTextColor(getColor(ColorRes.colorOnAccent))
                        binding.statusText.text = formatResString(
                            ResourceIdsPrimary.pcVipNameFormat,
                            if (vipActive) {
                                welfareCenterInfo?.pcVipForGame?.name
                            } else {
                                CustomizeSettings.getStringOrDefault(
                                    "newer_free_vip", "pc_name",
                                    getResString(ResourceIdsPrimary.newerFreePcVipName)
                                )
                            }
                        )
                        binding.positiveButton.text = getResString(
                            if (vipActive) {
                                ResourceIdsPrimary.vipButtonRenew
                            } else {
                                ResourceIdsPrimary.vipButtonOpen
                            }
                        )
                        binding.positiveButton.setDebouncedClickListener {
                            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                                .withString(
                                    "Url",
                                    ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", "pc", "run")
                                )
                                .navigation(hostContext)
                        }
                        if (vipActive) {
                            ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                                "resource_type" to "pcvip",
                                "game_code" to request.gameCode.orEmpty(),
                            ))
                            val showEndTime = welfareCenterInfo?.pcVipForGame?.let { it.endTime > 0L } == true
                            if (showEndTime) {
                                binding.timeText.text = formatResString(
                                    ResourceIdsPrimary.expireDateFormat,
                                    TimeUtils.formatDate(welfareCenterInfo?.pcVipForGame!!.endTime * 1000L)
                                )
                            }
                        } else {
                            // The PC free plan is reported as "free" here, while the PC card
                            // reports it as "newer".
                            ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                                "resource_type" to "free",
                                "game_code" to request.gameCode.orEmpty(),
                            ))
                            val showEndTime = welfareCenterInfo?.pcFree?.let { it.endTime > 0L } == true
                            if (showEndTime) {
                                binding.timeText.text = formatResString(
                                    ResourceIdsPrimary.expireDateFormat,
                                    TimeUtils.formatDate(welfareCenterInfo?.pcFree!!.endTime * 1000L)
                                )
                            }
                        }
                        binding.countText.show()
                        // Applies the same three-way priority and whole-text white span as the PC
                        // card's title.
                        binding.countText.text = SpannableStringBuilder().apply {
                            if (userInfo.isGameFree && userInfo.gameFree!!.ignoreDailyFreeTime) {
                                val span = ForegroundColorSpan(Color.WHITE)
                                var start = length
                                append(formatResString(ResourceIdsPrimary.gameFreeEndFormat, TimeUtils.formatDateTime(userInfo.gameFreeEndTime * 1000L)))
                                setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else if (vipActive) {
                                val span = ForegroundColorSpan(Color.WHITE)
                                var start = length
                                append(TimeUtils.formatRemainingTime(1000L * (userInfo.gameFree?.todayFreeTime ?: 0L)))
                                setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                val span = ForegroundColorSpan(Color.WHITE)
                                var start = length
                                append(TimeUtils.formatRemainingTime(1000L * userInfo.pcFreeTimeLeft))
                                setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                }
                // Fallback when no VIP or free-plan banner was shown. A free-time banner is used
                // if the user has an interval, game-free time or an upcoming free period; with
                // none of these, the banner keeps its earlier content.
                if (!show) {
                    val isFreeTime = welfareCenterInfo?.isNextGameFree == true
                    if (userInfo.userFreeInterval != null || userInfo.isGameFree || isFreeTime) {
                        // The free-time banner has no pay button and no close icon.
                        binding.positiveButton.hideView()
                        binding.closeImage.hideView()
                        binding.avatarImage.setImageResource(
                            if (isMobile) DrawableIds.iconFreeTimeMobile else DrawableIds.iconFreeTimePc
                        )
                        binding.statusText.background = getDrawable(DrawableIds.bgFreeTimeLabel)
                        binding.statusText.setTextColor(getColor(ColorRes.colorMuted))
                        // statusText shows the platform's remaining free seconds, formatted the
                        // same way as the free-time card's title.
                        binding.statusText.text = formatResString(
                            ResourceIdsPrimary.freeTimeLeftFormat,
                            TimeUtils.formatRemainingTime(1000L * if (isMobile) userInfo.freeTimeLeft else userInfo.pcFreeTimeLeft)
                        )

                        binding.bannerLayout.background = getDrawable(DrawableIds.bgFreeTimeBanner)
                        // Checks the interval first and game-free time second, the same order as
                        // FreeTimeViewHolder.
                        if (userInfo.userFreeInterval != null) {
                            binding.dateText.setTextColor(Color.WHITE)
                            binding.dateText.text = getResString(ResourceIdsPrimary.freeIntervalTitle)
                            binding.countText.hideView()
                            binding.timeText.text = formatResString(
                                ResourceIdsPrimary.freeIntervalFormat,
                                TimeUtils.formatClockTime(userInfo.userFreeInterval!!.beginTime * 1000L),
                                TimeUtils.formatClockTime(userInfo.userFreeInterval!!.endTime * 1000L)
                            )
                        } else {
                            // Reported as "free" before choosing between the available and
                            // unavailable look.
                            ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                                "resource_type" to "free",
                                "game_code" to request.gameCode.orEmpty(),
                            ))
                            val hasFreeTime = userInfo.isGameFree
                            if (!hasFreeTime) {
                                binding.bannerLayout.background = getDrawable(DrawableIds.bgFreeTimeBannerUnavailable)
                                binding.dateText.setTextColor(getColor(ColorRes.colorUnavailable))
                                binding.dateText.text = getResString(ResourceIdsPrimary.gameFreeUnavailableTitle)
                                binding.countText.hideView()
                                // A missing nextGameFree falls back to a begin time of 0.
                                binding.timeText.text = formatResString(
                                    ResourceIdsPrimary.nextGameFreeStartFormat,
                                    TimeUtils.formatDate(welfareCenterInfo?.nextGameFree.let { it?.beginTime ?: 0L } * 1000L)
                                )
                            } else {
                                binding.dateText.setTextColor(Color.WHITE)
                                binding.dateText.text = getResString(ResourceIdsPrimary.freePlayTitle)
                                binding.countText.show()
                                binding.countText.text = SpannableStringBuilder().apply {
                                    // gameFree is dereferenced with !!, since isGameFree was true
                                    // to reach this branch.
                                    if (userInfo.gameFree!!.ignoreDailyFreeTime) {
                                        val span = ForegroundColorSpan(Color.WHITE)
                                        var start = length
                                        append(formatResString(ResourceIdsPrimary.gameFreeEndFormat, TimeUtils.formatDateTime(userInfo.gameFreeEndTime * 1000L)))
                                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                    } else {
                                        val span = ForegroundColorSpan(Color.WHITE)
                                        var start = length
                                        append(TimeUtils.formatRemainingTime(1000L * userInfo.gameFree!!.todayFreeTime))
                                        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                    }
                                }
                                binding.timeText.text = getResString(ResourceIdsPrimary.gameFreeTodayHint)
                                // Exhausted daily time replaces the hint with the next active
                                // period's begin date.
                                if (userInfo.gameFree!!.todayFreeTime <= 0L) {
                                    if (welfareCenterInfo?.nextGameFree?.isActive == true) {
                                        // welfareCenterInfo is known to be non-null here, because
                                        // the isActive check above could only be true through it.
                                        binding.timeText.text = formatResString(
                                            ResourceIdsPrimary.nextGameFreeFormat,
                                            TimeUtils.formatDate((welfareCenterInfo.nextGameFree?.beginTime ?: 0L) * 1000L)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The two activities below the header: indices 0 and 1 when the header is visible, else 1 and 2
            val isMainHot = state.isVisible
            // Both activities must exist; if either index is out of range, neither slot is filled.
            state.hotActivities?.getOrNull(if (isMainHot) 0 else 1)?.let { hotActivity1 ->
                state.hotActivities?.getOrNull(if (isMainHot) 1 else 2)?.let { hotActivity2 ->
                    ImageLoader.glideLoader.displayUrl(hostContext, binding.badgeImage, hotActivity1.icon)
                    binding.detailText.text = hotActivity1.title
                    binding.valueText.setTextOrHide(hotActivity1.desc)
                    binding.negativeButton.setTextOrHide(hotActivity1.btnTxt)
                    // The slot buttons are labels; the surrounding layouts take the taps.
                    binding.negativeButton.isClickable = false

                    binding.contentLayout.setDebouncedClickListener {
                        if (!hotActivity1.jumpLink.isNullOrBlank()) {
                            openHotActivity(hotActivity1)
                        }
                    }
                    // Each slot sends its own view report with its jumpLink on every bind.
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "game_code" to request.gameCode.orEmpty(),
                        "jump_link" to hotActivity1.jumpLink.orEmpty(),
                    ))

                    ImageLoader.glideLoader.displayUrl(hostContext, binding.arrowImage, hotActivity2.icon)
                    binding.hintText.text = hotActivity2.title
                    binding.labelText.setTextOrHide(hotActivity2.desc)
                    binding.neutralButton.setTextOrHide(hotActivity2.btnTxt)
                    binding.neutralButton.isClickable = false

                    binding.footerLayout.setDebouncedClickListener {
                        if (!hotActivity2.jumpLink.isNullOrBlank()) {
                            openHotActivity(hotActivity2)
                        }
                    }
                    ReportServiceHolder.getService().userV2("view_run_fuli_activity", hashMapOf(
                        "game_code" to request.gameCode.orEmpty(),
                        "jump_link" to hotActivity2.jumpLink.orEmpty(),
                    ))
                }
            }
        }
    }

    /**
     * Handles every activity tap. A blank link does nothing. A Daka activity posts
     * ShowMenuActivityEvent with the link on the global bus. A link on the configured web host is
     * opened only after a login token arrives through TokenResultCallback; any other link opens
     * directly through IPluginLink.
     */
    private fun openHotActivity(data: HotActivityInfo) {
        if (data.jumpLink.isNullOrBlank()) return

        if (data.isDakaActivity) {
            EventBuses.globalBus.post(MobileMenuHandler.ShowMenuActivityEvent(data.jumpLink))
        } else {
            // jumpLink was checked for blank above, so the !! here cannot fail.
            if (isWebHostLink(data.jumpLink!!)) {
                // Nothing opens at tap time; the link opens only if the token callback later
                // delivers a non-blank token.
                ServiceLocator.get(UserInfoService::class.java)
                    .addTokenCallback(TokenResultCallback(data, this))
            } else {
                ServiceLocator.get(IPluginLink::class.java)
                    .openLink(hostContext, data.jumpLink)
            }
        }
    }

    /**
     * Compares the link's host with the host of the configured web host, ignoring case. A blank
     * webHost or a link without a host gives false. If webHost has no scheme, Uri.parse finds no
     * host, so the text before the first '/' and then before the first ':' is used; a value like
     * host:8080/web gives host.
     */
    private fun isWebHostLink(link: String): Boolean {
        // Read on each call, so a change to ApiUrls.current applies to the next tap.
        val webHost = ApiUrls.current.webHost
        if (webHost.isBlank()) return false
        val linkHost = Uri.parse(link).host ?: return false
        val expectedHost = Uri.parse(webHost).host
            ?: webHost.substringBefore('/').substringBefore(':')
        return linkHost.equals(expectedHost, ignoreCase = true)
    }

    // Opens the activity link with the received login token appended.
    class TokenResultCallback(
        private val data: HotActivityInfo,
        private val adapter: GamingMenuActivityAdapter
    ) : ThreadPool.MainThreadCallback<String> {
        /**
         * A nested rather than inner class, so it holds the adapter explicitly to reach
         * hostContext. The token is appended as "token" after from=run; appendQueryParameter
         * encodes both values and keeps the link's existing query. A blank token opens nothing,
         * and exceptions from parsing or opening are caught and not rethrown.
         */
        override fun onResult(result: String) {
            try {
                if (result.isBlank()) return
                val uri = Uri.parse(data.jumpLink)
                val builder = uri.buildUpon()
                builder.appendQueryParameter("from", "run")
                builder.appendQueryParameter("token", result)
                ServiceLocator.get(IPluginLink::class.java)
                    .openLink(adapter.hostContext, builder.build().toString())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * View type ids given to registerItemType in init. Each is registered once and must match the
     * type carried by the ItemData.
     */
    companion object {
        private const val TYPE_HOTACTIVITY = 0
        private const val TYPE_VIP = 1
        private const val TYPE_USERMARK = 2
        private const val TYPE_FREETIME = 3
    }
}
