/*
 * Drives a single-slot notice banner area on the main screen, where eight banner layouts are
 * stacked in one FrameLayout and at most one is visible at a time. State arrives from event-bus
 * pushes, LiveData observers and lifecycle callbacks and is held in nullable fields; each change
 * calls refreshAllBanners, which runs every banner's update method against that state. The child
 * order set in onAttach, together with the update order, decides which eligible banner wins the
 * slot. A global layout listener keeps the container's visibility and the shared BannerViewModel
 * in step. onAttach must run before any update, because it inflates the lateinit bindings and
 * creates the countdown helpers; onDetach undoes all of it.
 */
package com.netease.android.cloudgame.presenter

import app.report.ReportServiceHolder as Analytics
import android.graphics.Color
import android.os.Message
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import viewmodel.BannerViewModel
import app.ui.binding2.DangerousControlBannerBinding
import app.ui.binding2.PayBonusTipBannerBinding
import app.ui.binding2.PayRecommendTipBannerBinding
import app.ui.binding2.PreDownloadGameBannerBinding
import app.ui.binding2.RecommendPushBannerBinding
import app.ui.binding2.RecycleActionBannerBinding
import app.ui.binding2.RecycleNoticeBannerBinding
import app.ui.binding2.ReservedActivityBannerBinding
import com.netease.android.cloudgame.activity.FragmentTabs
import com.netease.android.cloudgame.api.game.model.PreDownloadItem
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.api.push.data.LocalCancelProtectControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveAllowDangerousControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlChanged
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectHostCancel
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectRecycleControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveDangerousController
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed
import com.netease.android.cloudgame.api.push.data.ResponseMainPageRecommendInfo
import com.netease.android.cloudgame.api.push.data.ResponsePromotionCoupon
import com.netease.android.cloudgame.api.push.data.ResponsePromotionCouponUsed
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.device.CustomizeSettingsConfig
import gameapi.GameDataApi
import gameapi.GameModuleApi
import app.gift.GiftPackApi
import app.network.log.LiveGameRoomApi
import app.res2.ServiceLocator
import logging.Logger
import app.login.LoginStore
import app.event.PageChangedEvent
import app.report.ReportServiceHolder
import app.activity.ActivityInfo
import reservationapi.ReservedActivityService
import router.Router
import app.contract.RoomApi
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.toast.ToastUtils

/**
 * Presenter that owns the banner container's children, chooses which banner is shown from the
 * current push and LiveData state, and wires each banner's buttons, countdowns and reporting.
 */
class NoticeBannerPresenter(
    owner: LifecycleOwner,
    private val bannerContainer: FrameLayout
) : AbstractViewPresenter(owner, bannerContainer), LifecycleObserver {

    /**
     * The ViewModel is taken from the host activity's ViewModelProvider, so other components of
     * that activity read the same banner height and count that refreshAllBanners publishes.
     */
    private val viewModel = ViewModelProvider(bannerContainer.getActivity() as AppCompatActivity)
        .get(BannerViewModel::class.java)

    /**
     * Bindings are inflated in onAttach; any update or hide method called before onAttach would
     * throw on these lateinit fields.
     */
    private lateinit var recycleActionBinding: RecycleActionBannerBinding
    private lateinit var recycleNoticeBinding: RecycleNoticeBannerBinding
    private lateinit var dangerousNoticeBinding: DangerousControlBannerBinding
    private lateinit var payBonusTipBinding: PayBonusTipBannerBinding
    private lateinit var payRecommendTipBinding: PayRecommendTipBannerBinding
    private lateinit var reservedActivityBinding: ReservedActivityBannerBinding
    private lateinit var recommendPushBinding: RecommendPushBannerBinding
    private lateinit var preDownloadBinding: PreDownloadGameBannerBinding

    /**
     * Wall-clock time at which the reserved-activity banner should be taken down; Long.MAX_VALUE
     * means nothing is scheduled, so the onResume check never fires.
     */
    private var nextCheckTime: Long = Long.MAX_VALUE

    /**
     * Shared by two banners: the recycle-action banner (host) and the recycle-notice banner (guest
     * in the room), chosen by the predicates further down.
     */
    private var recycleControlProtect: ResponseLiveControlProtectRecycleControl? = null
    private var recycleNoticeCountdown: CountDownHelper? = null
    private var dangerousController: ResponseLiveDangerousController? = null
    private var recycleActionCountdown: CountDownHelper? = null
    private var promotionCoupon: ResponsePromotionCoupon? = null
    private var payBonusCountdown: CountDownHelper? = null
    /**
     * Number of VISIBLE children seen at the last global layout, used only to detect changes in
     * onGlobalLayout.
     */
    private var visibleBannerCount = 0
    private var payRecommendation: PayRecommendation? = null
    private var preDownloadData: Pair<GameInfo, PreDownloadItem>? = null

    private val logTag = "NoticeBannerPresenter"

    private var joinedLiveRoom: UserInfoResponse.LiveRoom2? = null
    private var reservedActivity: ActivityInfo? = null
    private var recommendInfo: ResponseMainPageRecommendInfo? = null

    /**
     * Observers are held as fields so the same instances can be passed to removeObserver in
     * onDetach.
     */
    private val reservedActivityObserver = Observer<ActivityInfo?> { activity ->
        onReservedActivityChanged(activity)
    }

    private val userInfoObserver = Observer<UserInfoResponse?> { info ->
        onUserInfoChanged(info)
    }

    private val payRecommendationObserver = Observer<PayRecommendation?> { recommendation ->
        onPayRecommendationChanged(recommendation)
    }

    private val preDownloadObserver = Observer<Pair<GameInfo, PreDownloadItem>?> { data ->
        onPreDownloadDataLoaded(data)
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        onGlobalLayout()
    }

    /**
     * Clears and hides the reserved-activity banner. It runs on the handler when the notice time
     * ends, and is also called directly by the close and enter buttons, by onResume and by the
     * update method when the activity is no longer eligible. The removeCallbacks call drops any
     * scheduled run, so a direct call leaves no second run behind.
     */
    private val reservedActivityRunnable: Runnable = object : Runnable {
        override fun run() {
            reservedActivity = null
            CGApp.getHandler().removeCallbacks(this)
            reservedActivityBinding.root.visibility = View.GONE
            // Resetting to Long.MAX_VALUE stops the onResume check from calling this runnable
            // again.
            nextCheckTime = Long.MAX_VALUE
        }
    }

    private fun onPreDownloadDataLoaded(data: Pair<GameInfo, PreDownloadItem>?) {
        preDownloadData = data
        Logger.info(logTag, "pre download data $data")
        refreshAllBanners()
    }

    /**
     * The eligible count is taken before the update methods run, so a button handler that nulls
     * its own field without a refresh is still reflected only at the next refresh. The update
     * calls go in descending child index (recycle action at index 7 down to pre-download at index
     * 0), which together with isBelowFirstVisibleBanner makes the highest-index eligible banner
     * the one left visible.
     */
    private fun refreshAllBanners() {
        val bannerCount = countVisibleBanners()
        updateRecycleActionBanner()
        updateDangerousBanner()
        updateRecycleNoticeBanner()
        updatePayBonusBanner()
        updateReservedActivityBanner()
        updatePayRecommendBanner()
        updateRecommendPushBanner()
        updatePreDownloadBanner()
        // The published height is the container's current measured height, or 0 when no banner is
        // eligible.
        viewModel.setBannerHeight(if (bannerCount > 0) bannerContainer.height else 0)
        viewModel.setBannerCount(bannerCount)
    }

    /**
     * Makes the given banner the only visible child; every other child, including previously shown
     * banners, is set to GONE.
     */
    private fun showOnlyChildView(child: View) {
        for (view in bannerContainer.children) {
            view.visibility = if (view == child) View.VISIBLE else View.GONE
        }
    }

    /**
     * A refresh happens only when the user is not in a live room; a non-null room just updates the
     * field, which the room-dependent predicates read at the next refresh.
     */
    private fun onUserInfoChanged(resp: UserInfoResponse?) {
        joinedLiveRoom = resp?.joinedLiveRoom
        if (joinedLiveRoom == null) {
            refreshAllBanners()
        }
    }

    /**
     * A new activity is taken only while the current one has no id. An activity that is on screen
     * is therefore not replaced until reservedActivityRunnable clears the field.
     */
    private fun onReservedActivityChanged(activity: ActivityInfo?) {
        Logger.info(logTag, "last activity ${reservedActivity?.activityId}")
        if (reservedActivity?.activityId.isNullOrEmpty()) {
            reservedActivity = activity
            refreshAllBanners()
        }
    }

    /**
     * Runs on every layout pass of the container's tree, but acts only when the number of visible
     * children changes. Container visibility follows the eligible count, not the visible-child
     * count.
     */
    private fun onGlobalLayout() {
        val itemCount = bannerContainer.children.count { it.visibility == View.VISIBLE }
        if (itemCount != visibleBannerCount) {
            visibleBannerCount = itemCount
            val bannerCount = countVisibleBanners()
            bannerContainer.visibility = if (bannerCount > 0) View.VISIBLE else View.GONE

            // Close buttons hide only their own view and do not refresh. When that leaves no
            // visible child, a refresh is posted so the next eligible banner can take the slot.
            // Posting moves the refresh out of the current layout pass.
            if (itemCount == 0) {
                CGApp.getHandler().post {
                    refreshAfterLayout()
                }
            }
        }
    }

    private fun refreshAfterLayout() {
        refreshAllBanners()
    }

    /**
     * Passes when this child's index is at or after the lowest-index visible child, or when no
     * child is visible (compared with -1). Example: with the pay-bonus banner (index 4) visible,
     * the pre-download banner (index 0) fails and is left hidden, while the recycle-action banner
     * (index 7) passes and replaces it.
     */
    private fun isBelowFirstVisibleBanner(itemView: View): Boolean {
        val currentIndex = bannerContainer.indexOfChild(itemView)
        val firstVisibleIndex = bannerContainer.children
            .indexOfFirst { it.visibility == View.VISIBLE }
        return currentIndex >= (firstVisibleIndex.takeIf { it >= 0 } ?: -1)
    }

    /**
     * Host-only banner for a viewer holding dangerous control. The enter button opens that
     * viewer's room; both buttons clear the field and hide the view.
     */
    private fun updateDangerousBanner() {
        if (!hasDangerousController()) {
            hideDangerousBanner()
            return
        }
        // Failing the position check leaves this banner's visibility unchanged and returns without
        // touching the views.
        if (!isBelowFirstVisibleBanner(dangerousNoticeBinding.root)) {
            return
        }
        showOnlyChildView(dangerousNoticeBinding.root)
        dangerousNoticeBinding.nickname.text = dangerousController!!.nickname.orEmpty()
        dangerousNoticeBinding.dangerousDetail.text =
            R.string.app_live_dangerous_control_tip.getResString()
        dangerousNoticeBinding.closeBtn.setDebouncedClickListener {
            dangerousController = null
            hideDangerousBanner()
        }
        dangerousNoticeBinding.enterLiveBtn.setDebouncedClickListener {
            val service: ILiveGameService = ServiceLocator.getService("livegame", ILiveGameService::class.java)
            service.enterLiveRoom(
                bannerContainer.getActivity()!!, dangerousController!!.roomId
            )
            dangerousController = null
            hideDangerousBanner()
        }
    }

    /**
     * Shows a recommendation pushed on the main_page_recommend_info event. The icon, title and
     * content rows are hidden when their field is empty, and the button falls back to a common
     * string when buttonText is empty.
     */
    private fun updateRecommendPushBanner() {
        if (!hasRecommendInfo()) {
            recommendPushBinding.root.visibility = View.GONE
            return
        }
        if (!isBelowFirstVisibleBanner(recommendPushBinding.root)) {
            return
        }
        showOnlyChildView(recommendPushBinding.root)
        val info = recommendInfo!!
        // The show event is reported on every refresh in which this banner passes the checks, not
        // once per push.
        ReportServiceHolder.service.userV2("interested_push_show", mapOf(
            "game_code" to (info.gameCode ?: ""),
            "name" to (info.title ?: ""),
        ))
        if (info.icon.isNullOrEmpty()) {
            recommendPushBinding.icon.visibility = View.GONE
        } else {
            recommendPushBinding.icon.visibility = View.VISIBLE
            ImageLoader.glideLoader.displayUrl(context, recommendPushBinding.icon, info.icon)
        }
        recommendPushBinding.title.visibility = if (info.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        recommendPushBinding.title.text = info.title
        recommendPushBinding.content.visibility =
            if (info.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        recommendPushBinding.content.text = info.content
        recommendPushBinding.enterBtn.text =
            if (info.buttonText.isNullOrEmpty()) R.string.common_view.getResString() else info.buttonText

        // The handler captures info, so it keeps working after recommendInfo is set to null inside
        // it.
        recommendPushBinding.enterBtn.setDebouncedClickListener {
            recommendInfo = null
            recommendPushBinding.root.visibility = View.GONE
            ReportServiceHolder.service.userV2("interested_push_click", mapOf(
                "game_code" to (info.gameCode ?: ""),
                "name" to (info.title ?: "")
            ))
            // Without a game code the push is treated as an external link; with one it opens the
            // game detail page, passing the tab field (empty string when null).
            if (info.gameCode.isNullOrEmpty()) {
                // 跳转外部链接
                LinkOpener.open(context, info.link)
            } else {
                Router.getInstance().build("/game/GameDetailActivity")
                    .withString("GAME_CODE", info.gameCode ?: "")
                    .withString("TAB", info.tab ?: "")
                    .navigation(context)
            }
        }
        // Closing also tells the game module the user dislikes this push, and needs a non-null
        // host activity for that call.
        recommendPushBinding.closeBtn.setOnClickListener {
            recommendInfo = null
            ReportServiceHolder.service.userV2("interested_push_close")
            recommendPushBinding.root.visibility = View.GONE

            val activity = bannerContainer.getActivity()!!
            ServiceLocator.getService("game", GameModuleApi::class.java).dislikeMainPageRecommendPush(activity)
        }
    }

    /**
     * Coupon banner with an hours:minutes:seconds countdown to the coupon's expiredTime. Closing
     * stores the coupon id under DISLIKE_PROMOTION_COUPON_ID, and shouldShowPayBonus then keeps
     * that coupon from showing again.
     */
    private fun updatePayBonusBanner() {
        if (!shouldShowPayBonus()) {
            hidePayBonusBanner()
            return
        }
        if (!isBelowFirstVisibleBanner(payBonusTipBinding.rootView)) {
            return
        }
        showOnlyChildView(payBonusTipBinding.rootView)
        payBonusTipBinding.bonusTitle.text = promotionCoupon!!.couponName.orEmpty()
        // The listener is replaced on each refresh, so a countdown restarted by a later refresh
        // reports to the newest listener.
        payBonusCountdown?.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick(remainingSeconds: Int) {
                // Splits the remaining seconds into fields. For example, 3725 gives hour 1, minute
                // 2 and second 5, shown as "01", "02" and "05".
                val hour = remainingSeconds / 3600
                val minute = remainingSeconds % 3600 / 60
                val second = remainingSeconds - hour * 3600 - minute * 60
                payBonusTipBinding.bonusExpiredHour.text = String.format("%02d", hour)
                payBonusTipBinding.bonusExpiredMinute.text = String.format("%02d", minute)
                payBonusTipBinding.bonusExpiredSecond.text = String.format("%02d", second)
            }

            // On expiry the coupon is dropped and the banner hidden; the container becomes empty
            // and the global layout listener posts a refresh.
            override fun onFinish() {
                promotionCoupon = null
                hidePayBonusBanner()
            }
        })
        // Whole seconds left, truncated by integer division. Example: an expiry 90,500 ms after
        // now gives 90. The countdown is then started with a 1000 ms tick.
        payBonusCountdown?.setCount(((promotionCoupon!!.expiredTime - System.currentTimeMillis()) / 1000).toInt())
        payBonusCountdown?.start(1000L)
        payBonusTipBinding.closeButton.setDebouncedClickListener {
            ReportServiceHolder.service.userV2("pay_detainment_push_close", hashMapOf(
                "type" to (promotionCoupon!!.rechargeName ?: ""),
                "rechargetype" to (promotionCoupon!!.rechargeType ?: "")
            ))
            ServiceLocator.get(UserInfoService::class.java).saveAccountString(
                AccountKey.DISLIKE_PROMOTION_COUPON_ID,
                promotionCoupon!!.userCouponId ?: ""
            )
            promotionCoupon = null
            hidePayBonusBanner()
        }
        payBonusTipBinding.bannerContent.setDebouncedClickListener {
            ReportServiceHolder.service.userV2("pay_detainment_push_click", hashMapOf(
                "type" to (promotionCoupon!!.rechargeName ?: ""),
                "rechargetype" to (promotionCoupon!!.rechargeType ?: ""),
            ))
            // Looks up the tab for this recharge type. With no match the pay page is opened with
            // only the pay type; otherwise the tab is added as a second query parameter.
            val tabParams = ConstantsGame.RechargeTypeTab.values()
                .firstOrNull { it.type == (promotionCoupon!!.rechargeType ?: "") }
                ?.tab.orEmpty()
            if (tabParams.isNotEmpty()) {
                WebViewLauncher.openFormattedUrl(
                    context,
                    "#/pay?paytype=%s&tab=%s",
                    promotionCoupon!!.gameType,
                    tabParams
                )
            } else {
                WebViewLauncher.openFormattedUrl(
                    context,
                    "#/pay?paytype=%s",
                    promotionCoupon!!.gameType
                )
            }
        }
        // Show event for the coupon banner, sent after the listeners are wired, on each refresh
        // that displays it.
        ReportServiceHolder.service.userV2("pay_detainment_push_show", hashMapOf(
            "type" to (promotionCoupon!!.rechargeName ?: ""),
            "rechargetype" to (promotionCoupon!!.rechargeType ?: "")
        ))
    }

    /**
     * Banner for the gift-pack recommendation selected for the current main tab. Its data comes
     * from giftPackRepo.getSelectedData(), and the selected key follows tab changes, so switching
     * tabs can swap or remove this banner.
     */
    private fun updatePayRecommendBanner() {
        if (!hasPayRecommendation()) {
            payRecommendTipBinding.rootView.visibility = View.GONE
            return
        }
        if (!isBelowFirstVisibleBanner(payRecommendTipBinding.rootView)) {
            return
        }
        showOnlyChildView(payRecommendTipBinding.rootView)
        // The server background is loaded asynchronously; on failure the bundled default drawable
        // is used instead.
        ImageLoader.glideLoader.fetchDrawable(
            context,
            payRecommendation!!.background,
            { payRecommendTipBinding.bannerContent.background = it },
            {
                payRecommendTipBinding.bannerContent.background =
                    R.drawable.main_ui_pay_recommend_tip_banner_bg.getDrawableById()
            }
        )
        if (!payRecommendation!!.icon.isNullOrEmpty()) {
            payRecommendTipBinding.icon.visibility = View.VISIBLE
            ImageLoader.glideLoader.displayUrl(
                context,
                payRecommendTipBinding.icon,
                payRecommendation!!.icon
            )
        } else {
            payRecommendTipBinding.icon.visibility = View.GONE
        }
        payRecommendTipBinding.title.apply {
            text = payRecommendation!!.text.orEmpty()
            startMarquee()
        }
        payRecommendTipBinding.bannerContent.setDebouncedClickListener {
            // Reads the field again at click time, so a click after the recommendation was cleared
            // does nothing.
            val recommendation = payRecommendation ?: return@setDebouncedClickListener
            ReportServiceHolder.service.userV2("under_bar_click", hashMapOf(
                "tab" to (recommendation.type ?: ""),
                "url" to (recommendation.link ?: ""),
                "bar_id" to (recommendation.id ?: ""),
            ))

            // Opens the recommendation link, posts a click status for this pack, then calls
            // updateIfSelected with its type. Close does the same with a different status and
            // without opening the link.
            ServiceLocator.get(IPluginLink::class.java)
                .openLink(bannerContainer.getActivity()!!, payRecommendation!!.link)
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .postGiftPackStatus(1, payRecommendation!!.id)
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .giftPackRepo.updateIfSelected(payRecommendation!!.type.orEmpty())
        }
        // The close button does not hide the view or clear the field here; any change to this
        // banner comes back through payRecommendationObserver.
        payRecommendTipBinding.closeButton.setDebouncedClickListener {
            if (payRecommendation == null) return@setDebouncedClickListener
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .postGiftPackStatus(2, payRecommendation!!.id)
            ServiceLocator.getService("present", GiftPackApi::class.java)
                .giftPackRepo.updateIfSelected(payRecommendation!!.type.orEmpty())
        }

        ReportServiceHolder.service.userV2("under_bar_show", hashMapOf(
            "tab" to (payRecommendation!!.type ?: ""),
            "url" to (payRecommendation!!.link ?: ""),
            "bar_id" to (payRecommendation!!.id ?: ""),
        ))
    }

    /**
     * Banner offering a game package from the pre-download LiveData, a pair of game info and
     * pre-download text. Both buttons clear the data and hide the view.
     */
    private fun updatePreDownloadBanner() {
        if (!hasPreDownload()) {
            preDownloadBinding.rootView.visibility = View.GONE
            return
        }
        if (!isBelowFirstVisibleBanner(preDownloadBinding.rootView)) {
            return
        }
        showOnlyChildView(preDownloadBinding.rootView)
        val (game, pre) = preDownloadData!!
        ImageLoader.glideLoader.displayUrl(context, preDownloadBinding.icon, game.icon)
        preDownloadBinding.title.text = game.name
        preDownloadBinding.contentText.text = pre.copywriting
        preDownloadBinding.enterButton.text = pre.buttonText

        preDownloadBinding.enterButton.setDebouncedClickListener {
            // The game file is opened only when the game has a download URL; the banner is
            // dismissed either way.
            game.gameDownloadInfo?.url?.let {
                ServiceLocator.getService("game", DownloadGameService::class.java).openGameFile(it)
            }
            preDownloadData = null
            preDownloadBinding.rootView.visibility = View.GONE
        }
        preDownloadBinding.closeButton.setDebouncedClickListener {
            // The closed game's code is uploaded only for a logged-in user; guests just dismiss.
            if (LoginStore.getInstance().isLoggedIn()) {
                ServiceLocator.getService("game", GameDataApi::class.java)
                    .uploadGameCode(game.gameCode.orEmpty())
            }
            preDownloadData = null
            preDownloadBinding.rootView.visibility = View.GONE
        }
    }


    /**
     * Host-side banner shown while a recycle-control protection is pending in the joined room. The
     * tip text counts down to expiredTime, and the cancel button asks the server to cancel the
     * recycle.
     */
    private fun updateRecycleActionBanner() {
        if (!shouldShowRecycleAction()) {
            hideRecycleActionBanner()
            return
        }
        if (!isBelowFirstVisibleBanner(recycleActionBinding.root)) {
            return
        }
        showOnlyChildView(recycleActionBinding.root)
        recycleActionBinding.titleText.text =
            R.string.livegame_control_protect_recycle_host_tip_title.getResString()
        recycleActionCountdown?.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick(remainingSeconds: Int) {
                // Every "$" in the server tip is replaced with the remaining seconds, e.g. 42. A
                // null or empty result leaves the previous text on screen.
                val tip = recycleControlProtect!!.tip?.replace("$", remainingSeconds.toString())
                if (!tip.isNullOrEmpty()) {
                    recycleActionBinding.recycleDetail.text = tip
                }
            }

            override fun onFinish() {
                recycleControlProtect = null
                hideRecycleActionBanner()
            }
        })
        // Seconds until expiry, truncated. An expiredTime already in the past gives zero or a
        // negative count, which is passed to the helper as is.
        val countdown = (recycleControlProtect!!.expiredTime - System.currentTimeMillis()) / 1000
        recycleActionCountdown?.setCount(countdown.toInt())
        recycleActionCountdown?.start(1000L)
        recycleActionBinding.closeBtn.setDebouncedClickListener {
            recycleControlProtect = null
            hideRecycleActionBanner()
        }
        recycleActionBinding.cancelBtn.setDebouncedClickListener {
            // State is cleared only in the callback passed to cancelRecycleAction, while the
            // cancel event is reported at once on click.
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).cancelRecycleAction {
                recycleControlProtect = null
                hideRecycleActionBanner()
            }
            ReportServiceHolder.service.userV2("liveroom_protect_guest_notice_host_cancel")
        }
        ReportServiceHolder.service.userV2("liveroom_protect_guest_notice_host", hashMapOf(
            "scene" to "out_room"
        ))
    }

    /**
     * Guest-side version of the recycle notice, shown only to a non-host who is in the room, with
     * a formatted countdown string. It reads the same recycleControlProtect and clears it on
     * finish or close.
     */
    private fun updateRecycleNoticeBanner() {
        if (!shouldShowRecycleNotice()) {
            hideRecycleNoticeBanner()
            return
        }
        if (!isBelowFirstVisibleBanner(recycleNoticeBinding.root)) {
            return
        }
        showOnlyChildView(recycleNoticeBinding.root)
        recycleNoticeCountdown?.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick(remainingSeconds: Int) {
                recycleNoticeBinding.tipText.text =
                    formatResString(R.string.livegame_control_protect_recycle_user_tip, remainingSeconds)
            }

            override fun onFinish() {
                recycleControlProtect = null
                hideRecycleNoticeBanner()
            }
        })
        val countdown = (recycleControlProtect!!.expiredTime - System.currentTimeMillis()) / 1000
        recycleNoticeCountdown?.setCount(countdown.toInt())
        recycleNoticeCountdown?.start(1000L)
        recycleNoticeBinding.closeBtn.setDebouncedClickListener {
            recycleControlProtect = null
            hideRecycleNoticeBanner()
        }
    }

    /**
     * Shows the reserved-activity notice for a fixed time. When the activity is not eligible, the
     * runnable both hides the view and resets nextCheckTime.
     */
    private fun updateReservedActivityBanner() {
        if (!hasReservedActivity()) {
            reservedActivityRunnable.run()
            return
        }

        if (!isBelowFirstVisibleBanner(reservedActivityBinding.root)) {
            return
        }
        showOnlyChildView(reservedActivityBinding.root)
        val activity = reservedActivity!!
        ImageLoader.glideLoader.displayUrl(
            bannerContainer.context,
            reservedActivityBinding.icon,
            activity.noticeIcon
        )
        // The white span starts where "%s" sits in the unformatted string and runs for the length
        // of noticeMsg, which matches the formatted text only while nothing before "%s" changes
        // length. Example: "%s" at index 4 and a 6-character message give span 4 to 10.
        val fromIndex = R.string.app_reserved_activity_start_tip.getResString().indexOf("%s")
        val toIndex = fromIndex + activity.noticeMsg.orEmpty().length
        reservedActivityBinding.tip.text = SpannableStringBuilder(
            formatResString(R.string.app_reserved_activity_start_tip, activity.noticeMsg)
        ).apply {
            setSpan(
                ForegroundColorSpan(Color.WHITE),
                fromIndex,
                toIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Closing also marks the activity as shown in the reservation service.
        reservedActivityBinding.closeBtn.setDebouncedClickListener {
            reservedActivityRunnable.run()
            ServiceLocator.get(ReservedActivityService::class.java).markShown(activity.activityId)
        }
        reservedActivityBinding.enterBtn.setDebouncedClickListener {
            Analytics.reportService().userV2(
                "appoint_notice_click",
                hashMapOf("activity_id" to (activity.activityId ?: ""))
            )
            reservedActivityRunnable.run()
            ServiceLocator.get(ReservedActivityService::class.java).markShown(activity.activityId)

            // The room is resolved from the trimmed activity URL. It is entered only if the
            // presenter is still attached when the lookup returns; on failure the error message is
            // shown as a toast.
            bannerContainer.getActivity()?.let { hostActivity ->
                ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).enterRoom(
                    (activity.activityUrl ?: "").trim(),
                    { room: LiveGameRoom ->
                        if (isAttached()) {
                            ServiceLocator.getService("livegame", ILiveGameService::class.java)
                                .enterLiveRoom(hostActivity, room.roomId, null)
                        }
                    },
                    { _, msg -> ToastUtils.showToastText(msg) }
                )
            }
        }
        Analytics.reportService().userV2(
            "appoint_notice",
            hashMapOf("activity_id" to (activity.activityId ?: ""))
        )
        // Each refresh that displays the notice re-marks it as shown and reschedules the runnable,
        // moving the hide time to the current time plus the duration.
        ServiceLocator.get(ReservedActivityService::class.java).markNoticeShown(activity.activityId)
        // The setting is in seconds with a default of 20, so the default duration is 20,000 ms.
        val noticeDuration = CustomizeSettingsConfig.getInt(
            "notice",
            "activity_notice_time",
            20
        ) * 1000L
        // nextCheckTime is wall-clock for onResume; the handler schedules on the uptime clock
        nextCheckTime = System.currentTimeMillis() + noticeDuration
        // Message.obtain with the runnable as callback makes this message removable through
        // removeCallbacks(reservedActivityRunnable), used by the runnable itself and by onDetach.
        CGApp.getHandler().sendMessageAtTime(
            Message.obtain(CGApp.getHandler(), reservedActivityRunnable),
            SystemClock.uptimeMillis() + noticeDuration
        )
    }

    /**
     * Clears the push-driven fields for a later attach. payRecommendation and preDownloadData are
     * not cleared here; their observers overwrite them with each value delivered.
     */
    private fun resetState() {
        visibleBannerCount = 0
        nextCheckTime = Long.MAX_VALUE
        promotionCoupon = null
        joinedLiveRoom = null
        recycleControlProtect = null
        dangerousController = null
        reservedActivity = null
        recommendInfo = null
    }

    /**
     * Counts eligible banners from the state fields, whether or not their views are visible. This
     * count sets the ViewModel's banner count and the container's visibility.
     */
    private fun countVisibleBanners(): Int {
        Logger.info(logTag, "recycle control protect: $recycleControlProtect")
        Logger.info(logTag, "dangerous controller: $dangerousController")
        Logger.info(logTag, "pay bonus resp: $promotionCoupon")
        Logger.info(logTag, "reserve activity info: $reservedActivity")
        Logger.info(logTag, "game detail recommend info: $recommendInfo")
        Logger.info(logTag, "pay recommend type: $payRecommendation")
        var getCount = 0
        // One count per predicate, so the result is between 0 and 8.
        if (shouldShowRecycleAction()) getCount++
        if (hasDangerousController()) getCount++
        if (shouldShowRecycleNotice()) getCount++
        if (shouldShowPayBonus()) getCount++
        if (hasReservedActivity()) getCount++
        if (hasRecommendInfo()) getCount++
        if (hasPayRecommendation()) getCount++
        if (hasPreDownload()) getCount++
        return getCount
    }

    /**
     * Maps a main tab to a gift-pack type. Other tabs return null, and callers then leave the
     * selected key unchanged.
     */
    private fun getPayRecommendTypeForTab(tabId: AbstractMainUIFragment.FragmentId): String? {
        return when (tabId) {
            AbstractMainUIFragment.FragmentId.GAME -> PayRecommendation.Type.GameTab.type
            AbstractMainUIFragment.FragmentId.LIVE -> PayRecommendation.Type.LiveTab.type
            AbstractMainUIFragment.FragmentId.WELFARE -> PayRecommendation.Type.WelfareTab.type
            AbstractMainUIFragment.FragmentId.MINE -> PayRecommendation.Type.MineTab.type
            else -> null
        }
    }

    private fun hideDangerousBanner() {
        dangerousNoticeBinding.root.visibility = View.GONE
    }

    /**
     * The hide methods for countdown banners also pause their helper, so a hidden banner stops
     * ticking.
     */
    private fun hidePayBonusBanner() {
        payBonusTipBinding.rootView.visibility = View.GONE
        payBonusCountdown?.pause()
    }

    private fun hideRecycleActionBanner() {
        recycleActionBinding.root.visibility = View.GONE
        recycleActionCountdown?.pause()
    }

    private fun hideRecycleNoticeBanner() {
        recycleNoticeBinding.root.visibility = View.GONE
        recycleNoticeCountdown?.pause()
    }

    /**
     * Needs a joined room, a pushed dangerous controller and the host role.
     */
    private fun hasDangerousController(): Boolean {
        return joinedLiveRoom != null && dangerousController != null
                && ServiceLocator.get(PresenterProvider::class.java).presenterConfig.isHost
    }

    private fun hasRecommendInfo(): Boolean {
        return recommendInfo != null
    }

    /**
     * Eligible when the coupon has an id that is not the id the user last dismissed, as read from
     * account storage.
     */
    private fun shouldShowPayBonus(): Boolean {
        val savedCouponId = ServiceLocator.get(UserInfoService::class.java).loadAccountString(
            AccountKey.DISLIKE_PROMOTION_COUPON_ID, ""
        )
        return !promotionCoupon?.userCouponId.isNullOrEmpty()
                && !promotionCoupon!!.userCouponId.equalsNonEmpty(savedCouponId)
    }

    private fun hasPayRecommendation(): Boolean {
        return !payRecommendation?.id.isNullOrEmpty()
    }

    private fun hasPreDownload(): Boolean {
        return preDownloadData != null
    }

    /**
     * The recycle-action and recycle-notice predicates both need a joined room and a pending
     * protection; they split on the host flag, and the guest side also needs isInRoom, so at most
     * one of them holds.
     */
    private fun shouldShowRecycleAction(): Boolean {
        return joinedLiveRoom != null && recycleControlProtect != null
                && ServiceLocator.get(PresenterProvider::class.java).presenterConfig.isHost
    }

    private fun shouldShowRecycleNotice(): Boolean {
        return joinedLiveRoom != null && recycleControlProtect != null &&
                !ServiceLocator.get(PresenterProvider::class.java).presenterConfig.isHost
                && ServiceLocator.get(PresenterProvider::class.java).presenterConfig.isInRoom
    }

    /**
     * Needs both an activity id and a notice message; the tip span and text depend on the message.
     */
    private fun hasReservedActivity(): Boolean {
        return !reservedActivity?.activityId.isNullOrEmpty()
                && !reservedActivity?.noticeMsg.isNullOrEmpty()
    }

    /**
     * All bindings are inflated from the host activity's inflater, so the container must be
     * attached to an activity.
     */
    override fun onAttach() {
        super.onAttach()

        recommendPushBinding = RecommendPushBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        reservedActivityBinding = ReservedActivityBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        dangerousNoticeBinding = DangerousControlBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        recycleNoticeBinding = RecycleNoticeBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        recycleActionBinding = RecycleActionBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        payBonusTipBinding = PayBonusTipBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        payRecommendTipBinding = PayRecommendTipBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)
        preDownloadBinding = PreDownloadGameBannerBinding.inflate(bannerContainer.getActivity()!!.layoutInflater)

        recycleActionCountdown = CountDownHelper(recycleActionBinding.root)
        recycleNoticeCountdown = CountDownHelper(recycleNoticeBinding.root)
        payBonusCountdown = CountDownHelper(payBonusTipBinding.rootView)

        // The addView order fixes the child indices used by isBelowFirstVisibleBanner. A
        // later-added banner has priority, so recycle action ranks highest and pre-download
        // lowest.
        bannerContainer.removeAllViews()
        bannerContainer.addView(preDownloadBinding.rootView)
        bannerContainer.addView(recommendPushBinding.root)
        bannerContainer.addView(payRecommendTipBinding.rootView)
        bannerContainer.addView(reservedActivityBinding.root)
        bannerContainer.addView(payBonusTipBinding.rootView)
        bannerContainer.addView(recycleNoticeBinding.root)
        bannerContainer.addView(dangerousNoticeBinding.root)
        bannerContainer.addView(recycleActionBinding.root)
        bannerContainer.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        ServiceLocator.get(ReservedActivityService::class.java).activityLiveData
            .observe(lifecycleOwner, reservedActivityObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData
            .observe(lifecycleOwner, userInfoObserver)
        // Registering as a lifecycle observer routes ON_RESUME to onResume, and registering on the
        // global bus enables the @Subscribe handlers below.
        lifecycleOwner.lifecycle.addObserver(this)
        EventBuses.globalBus.register(this)
        ServiceLocator.getService("present", GiftPackApi::class.java).refreshGiftPacks()
        ServiceLocator.getService("game", GameModuleApi::class.java).triggerMainPageRecommendPush()
        ServiceLocator.getService("present", GiftPackApi::class.java).giftPackRepo.getSelectedData()
            .observe(lifecycleOwner, payRecommendationObserver)
        // Seeds the gift-pack selection with the tab that is current at attach time; later tab
        // changes arrive through the PageChangedEvent handler.
        getPayRecommendTypeForTab(FragmentTabs.instance.currentFragmentId)?.let {
            ServiceLocator.getService("present", GiftPackApi::class.java).giftPackRepo.setSelectedKey(it)
        }
        ServiceLocator.getService("game", GameDataApi::class.java).getPreDownloadLiveData()
            .observe(lifecycleOwner, preDownloadObserver)
    }

    /**
     * Undoes onAttach: it removes the layout listener and the children, hides the container, stops
     * countdowns and the scheduled hide, and removes every observer and bus registration.
     */
    override fun onDetach() {
        super.onDetach()
        bannerContainer.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        bannerContainer.removeAllViews()
        bannerContainer.visibility = View.GONE
        resetState()
        recycleActionCountdown?.pause()
        recycleNoticeCountdown?.pause()
        payBonusCountdown?.pause()
        CGApp.getHandler().removeCallbacks(reservedActivityRunnable)
        ServiceLocator.get(ReservedActivityService::class.java).activityLiveData
            .removeObserver(reservedActivityObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData
            .removeObserver(userInfoObserver)
        ServiceLocator.getService("present", GiftPackApi::class.java).giftPackRepo.getSelectedData()
            .removeObserver(payRecommendationObserver)
        ServiceLocator.getService("game", GameDataApi::class.java).getPreDownloadLiveData()
            .removeObserver(preDownloadObserver)
        lifecycleOwner.lifecycle.removeObserver(this)
        EventBuses.globalBus.unregister(this)
    }

    /**
     * Accepts the push only for the current room while this user is host, and only when the
     * controlling user id is non-empty and differs from the room's host id.
     */
    @Subscribe("dangers_controller")
    fun on(resp: ResponseLiveDangerousController) {
        Logger.info(logTag, "dangerous control, $resp")
        val presenterConfig = ServiceLocator.get(PresenterProvider::class.java).presenterConfig
        if (resp.roomId.equalsNonEmpty(presenterConfig.roomId) && presenterConfig.isHost) {
            if (!resp.userId.isNullOrEmpty() && !resp.userId.equalsNonEmpty(
                    presenterConfig.roomInfo?.hostUserId
                )
            ) {
                dangerousController = resp
                refreshAllBanners()
            }

        }
    }

    /**
     * Runs the hide when the notice time passed while the handler's uptime clock, which pauses in
     * deep sleep, had not reached it; then asks the reservation service to refresh.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // 活动预约
        if (System.currentTimeMillis() >= nextCheckTime) {
            reservedActivityRunnable.run()
        }
        ServiceLocator.get(ReservedActivityService::class.java).refresh()
    }

    /**
     * Clears the dangerous-control banner when the push matches the current room id, with no host
     * check.
     */
    @Subscribe("allow_controller")
    fun on(resp: ResponseLiveAllowDangerousControl) {
        Logger.info(logTag, "allow dangerous control, roomId ${resp.roomId}")
        val presenterConfig = ServiceLocator.get(PresenterProvider::class.java).presenterConfig
        if (resp.roomId.equalsNonEmpty(presenterConfig.roomId)) {
            dangerousController = null
            refreshAllBanners()
        }
    }

    @Subscribe("host_cancel_operation")
    fun on(resp: ResponseLiveControlProtectHostCancel) {
        Logger.info(logTag, "control protect host cancel, $resp")
        val pc = ServiceLocator.get(PresenterProvider::class.java).presenterConfig
        if (resp.roomId.equalsNonEmpty(pc.roomId)) {
            recycleControlProtect = null
            refreshAllBanners()
        }
    }

    /**
     * Local event: clears the recycle protection without any room check.
     */
    @Subscribe("local_cancel_protect_control")
    fun on(resp: LocalCancelProtectControl) {
        recycleControlProtect = null
        refreshAllBanners()
    }

    /**
     * Stores the recycle protection only for the current room. Host or guest role then picks which
     * recycle banner shows.
     */
    @Subscribe("host_recycle_control")
    fun on(resp: ResponseLiveControlProtectRecycleControl) {
        Logger.info(logTag, "control protect host recycle control, $resp")
        val pc = ServiceLocator.get(PresenterProvider::class.java).presenterConfig
        if (resp.roomId.equalsNonEmpty(pc.roomId)) {
            recycleControlProtect = resp
            refreshAllBanners()
        }
    }

    /**
     * Clearing the joined room makes every room-dependent predicate false, so the refresh hides
     * the dangerous and recycle banners.
     */
    @Subscribe("live_room_closed")
    fun on(resp: ResponseLiveRoomClosed) {
        Logger.info(logTag, "live room closed ${resp.roomId}")
        joinedLiveRoom = null
        refreshAllBanners()
    }

    /**
     * A control change only triggers a room-info fetch; state is reconciled when the result
     * arrives.
     */
    @Subscribe("liveroom_control_changed")
    fun on(event: ResponseLiveControlChanged) {
        val pc = ServiceLocator.get(PresenterProvider::class.java).presenterConfig
        pc.fetchRoomInfo { resp -> onRoomInfoLoaded(pc, resp) }
    }

    /**
     * For the host, a field is cleared when the server room info no longer lists that controller
     * or protected user. A guest who has left the room drops the protection. In every case a
     * refresh follows.
     */
    private fun onRoomInfoLoaded(pc: RoomApi, resp: GetRoomResp) {
        if (pc.isHost) {
            if (resp.dangerousController.isNullOrEmpty()) {
                dangerousController = null
            }
            if (resp.controlProtectUserId.isNullOrEmpty()) {
                recycleControlProtect = null
            }
        } else if (!pc.isInRoom) {
            recycleControlProtect = null
        }
        refreshAllBanners()
    }

    @Subscribe("main_page_recommend_info")
    fun on(resp: ResponseMainPageRecommendInfo) {
        recommendInfo = resp
        refreshAllBanners()
    }

    @Subscribe("promotion_coupon_received")
    fun on(resp: ResponsePromotionCoupon) {
        promotionCoupon = resp
        refreshAllBanners()
    }

    @Subscribe("promotion_coupon_used")
    fun on(resp: ResponsePromotionCouponUsed) {
        // Only the coupon currently held is cleared; a used-coupon push for another id is ignored.
        if (resp.userCouponId.equalsNonEmpty(promotionCoupon?.userCouponId)) {
            promotionCoupon = null
            refreshAllBanners()
        }
    }


    /**
     * Tab changes switch the gift-pack selection, and the new selection reaches this presenter
     * through payRecommendationObserver.
     */
    @Subscribe("MainUIPageChangedEvent")
    fun on(e: PageChangedEvent) {
        Logger.info(logTag, "main ui change to page ${e.fragmentId}")
        getPayRecommendTypeForTab(e.fragmentId)?.let {
            ServiceLocator.getService("present", GiftPackApi::class.java).giftPackRepo.setSelectedKey(it)
        }
    }

    private fun onPayRecommendationChanged(recommendation: PayRecommendation?) {
        payRecommendation = recommendation
        Logger.info(logTag, "pay recommendation $recommendation")
        refreshAllBanners()
    }
}
