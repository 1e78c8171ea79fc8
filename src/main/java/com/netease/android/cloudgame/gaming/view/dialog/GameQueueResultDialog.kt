/*
 * Shows a bottom-sheet dialog with a player's place in a cloud-game queue and the actions offered
 * while they wait. onCreate binds the layout, asks the gaming service for behavior data that
 * configures the sectionOne action button, and observes queue pushes, each of which replaces
 * queueData and redraws the view through applyStatusView. A global event-bus subscription fills
 * the region-switch button, and switching re-enters the queue with the first offered region. The
 * binding must be set before any view method runs. The isDismissed flag, set in onDismiss, stops
 * late async callbacks from opening further dialogs or touching the view.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.alibaba.android.arouter.launcher.ARouter
import app.binding3.BarrierFormBinding
import app.contract.GameLauncher
import app.contract.SessionState
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import resources.R
import app.text.CenteredImageSpan
import app.toast.ToastUtils
import com.netease.android.cloudgame.api.gaming.data.QueueBehaviorData
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.PushMessage
import com.netease.android.cloudgame.api.push.data.ResponseQueuePopup
import com.netease.android.cloudgame.api.push.data.ResponseQueueSwitch
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.floatwindow.dialog.FloatOpenPermissionDialog
import com.netease.android.cloudgame.floatwindow.FloatWindowPermission
import com.netease.android.cloudgame.gaming.data.SwitchQueueResponse
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.service.QueueFloatWindowService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.spToPx
import logging.Logger
import ad.AdReporter
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import java.util.HashMap

/**
 * queueData is a var because each queue push replaces it with the newest status before the view is
 * redrawn.
 */
class GameQueueResultDialog(activity: Activity, private var queueData: DataQueueStatus) :
    BottomDialog(activity) {

    private val tag = "GameQueueResultDialog"
    /**
     * Assigned in onCreate from customView, so no method that touches the binding may run before
     * onCreate.
     */
    private lateinit var binding: BarrierFormBinding
    /**
     * Region picked in switchRegion; a later queue push for this same region hides the switch
     * button.
     */
    private var selectedRegion: String? = null
    /**
     * Null until the behavior request succeeds; setBehaviorData treats null as showing only a
     * plain dismiss button.
     */
    private var behaviorData: QueueBehaviorData? = null
    /**
     * The same code is given to the permission dialog and to the activity-result callback, so the
     * result can be matched to this request.
     */
    private val requestCode = 8192
    /**
     * Set in onDismiss and checked by async callbacks so they don't act on a closed dialog.
     */
    private var isDismissed = false
    /**
     * Worked out once when the dialog is built, so an account change while it is open isn't
     * reflected; isVipUser pairs this flag with mobile queues.
     */
    private val isVip = ServiceLocator.get(UserInfoService::class.java)
        .saveAccountFlag(AccountKey.IS_VIP, false)
    /**
     * Same one-time value as isVip but for the PC tier, used only for queues with gameType "pc".
     */
    private val isPcVip = ServiceLocator.get(UserInfoService::class.java)
        .saveAccountFlag(AccountKey.IS_PC_VIP, false)

    init {
        layoutRes = R.layout.gaming_uniform_dialog
        // The first two corner radii are 16dp and the last two are zero.
        corners = arrayOf(dpToPx(16).toFloat(), dpToPx(16).toFloat(), 0F, 0F)
    }

    /**
     * Used for reserved queues: it swaps the ranking section for the error section, hides the
     * switch button and makes the primary button only dismiss.
     */
    private fun applyQueueErrorStatusView() {
        Logger.info(tag, "queue error")
        binding.sectionFour.root.visibility = View.GONE
        binding.sectionThree.root.visibility = View.VISIBLE
        binding.secondaryRoundButton.visibility = View.GONE
        // Also hides the pay entry (sectionTwo), so no upgrade offer shows in the error state.
        adjustButtonLayout()
        binding.captionText.text = getString(R.string.gaming_queue_instant_slot)
        binding.primaryRoundButton.text = getString(R.string.gaming_queue_error_confirm)
        binding.primaryRoundButton.setDebouncedClickListener {
            dismiss()
        }
    }

    /**
     * Draws the normal waiting state: the ranking, the estimated wait, a tier-specific caption and
     * either the VIP animation or the pay entry, depending on isVipUser.
     */
    private fun applyQueueInfoStatusView() {
        Logger.info(tag, "gameCode ${queueData.gameCode}, gameType ${queueData.gameType}")
        binding.sectionFour.root.visibility = View.VISIBLE
        binding.sectionThree.root.visibility = View.GONE
        // The remaining-SVIP line is shown only when the game is not the svip tier and sVipNum is
        // above zero.
        if (!isSpecialGame() && hasSvipRemain()) {
            binding.sectionFour.group.visibility = View.VISIBLE
            binding.sectionFour.unitText.text =
                formatString(R.string.gaming_queue_svip_remain, queueData.sVipNum)
        } else {
            binding.sectionFour.group.visibility = View.GONE
        }
        // 选中颜色
        var selectedColor = Color.WHITE
        // VIP users get a compact button layout, the special progress animation and a gold
        // highlight; everyone else gets the pay entry instead.
        if (isVipUser()) {
            adjustButtonLayout()
            binding.sectionFour.progressBar.indeterminateDrawable =
                getDrawable(R.drawable.gaming_queue_anim_f_one).apply {
                    // The bounds come from the progress bar's current size, so they are zero if it
                    // hasn't been laid out yet.
                    setBounds(
                        0,
                        0,
                        binding.sectionFour.progressBar.width,
                        binding.sectionFour.progressBar.height
                    )
                }
            selectedColor = Color.parseColor("#F9E7AA")
        } else {
            // non vip
            binding.sectionTwo.root.visibility = View.VISIBLE
            // -1f is ConstraintLayout's unset weight, which undoes the 0f that adjustButtonLayout
            // may have set on an earlier redraw.
            binding.sectionOne.titleText.updateLayoutParams<ConstraintLayout.LayoutParams> {
                verticalWeight = -1f
            }
            binding.sectionOne.imageText.updateLayoutParams<ConstraintLayout.LayoutParams> {
                verticalWeight = -1f
            }
            if (isPcQueue()) {
                binding.sectionTwo.titleText.text = getString(R.string.gaming_queue_vip_pc)
            } else {
                binding.sectionTwo.titleText.text = getString(R.string.gaming_queue_vip_mobile)
            }

            // With a positive vipQueueLen, the pay entry shows that value; otherwise it shows
            // fixed VIP copy.
            if (queueData.vipQueueLen > 0) {
                binding.sectionTwo.imageText.visibility = View.VISIBLE
                binding.sectionTwo.imageText.text =
                    formatString(R.string.gaming_pay_vip_value, queueData.vipQueueLen)
            } else {
                binding.sectionTwo.imageText.text =
                    getString(R.string.gaming_queue_vip_text)
            }
            // corner tip 动态的开会员角标文案
            binding.titleText.setTextOrHide(
                if (isPcQueue()) {
                    // The corner tip text comes from the stored account strings, PC or mobile to
                    // match the queue; setTextOrHide is given "" when none is stored.
                    ServiceLocator.get(UserInfoService::class.java)
                        .loadAccountString(AccountKey.PAY_PC_CORNER_TIP, "")
                } else {
                    ServiceLocator.get(UserInfoService::class.java)
                        .loadAccountString(AccountKey.PAY_MOBILE_CORNER_TIP, "")
                }
            )
            // Only non-VIP users get a click handler on the pay entry, and it leads to onPayClick.
            binding.sectionTwo.root.setDebouncedClickListener {
                onPayClick()
            }
        }
        // The wait that VIP would save, never below 1. For example, nonVipQueueTime 30 and
        // rankingTime 10 gives 20, while rankingTime 35 gives -5, which is raised to 1.
        val integerTime = (queueData.nonVipQueueTime - queueData.rankingTime).coerceAtLeast(1)
        // Rankings of 1000 or more are shown as "999+", so ranking 1500 reads as 999+ and ranking
        // 42 is shown as is.
        val queueText = if (queueData.ranking >= 1000) {
            formatString(R.string.gaming_queue_front_count, "999+")
        } else {
            formatString(R.string.gaming_queue_front_count, queueData.ranking)
        }
        val queueTextSsb = SpannableStringBuilder(queueText)
        // Color and size cover every character except the first and the last, so in a 10-character
        // string characters 1 to 8 are styled. The string format is expected to wrap the count in
        // one character on each side.
        queueTextSsb.setSpan(
            ForegroundColorSpan(selectedColor),
            1,
            queueText.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        queueTextSsb.setSpan(
            AbsoluteSizeSpan(spToPx(24)),
            1,
            queueText.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.sectionFour.titleText.text = queueTextSsb

        // The highlight span covers the first place where the rankingTime digits appear in the
        // formatted text. For example, rankingTime 15 highlights the "15" inside the
        // predicted-time sentence.
        if (queueData.showRankingTime) {
            val rankTimeText = formatString(R.string.gaming_queue_predict_time, queueData.rankingTime)
            val rankingTime = queueData.rankingTime.toString()
            val start = rankTimeText.indexOf(rankingTime, 0, false)
            val end = start + rankingTime.length
            val rankTimeTextSsb = SpannableStringBuilder(rankTimeText)
            rankTimeTextSsb.setSpan(
                ForegroundColorSpan(selectedColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.sectionFour.detailText.text = rankTimeTextSsb
        } else {
            binding.sectionFour.detailText.text = getString(R.string.gaming_queue_prediction_text)
        }
        val ssb = SpannableStringBuilder()
        // The caption has three cases checked in order: the svip game tier first, then VIP users,
        // then everyone else.
        if (isSpecialGame()) {
            // 特殊游戏
            ssb.append(getString(R.string.gaming_queue_svip_tip_text))
            ssb.setSpan(
                ForegroundColorSpan(getColor(R.color.queueHighlightColor)),
                0,
                ssb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(AbsoluteSizeSpan(spToPx(18)), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (isVipUser()) {
            // vip用户
            if (isPcQueue()) {
                ssb.append(getString(R.string.gaming_queue_victory_vip_pc))
            } else {
                ssb.append(getString(R.string.gaming_queue_victory_vip_mobile))
            }
            // Only the first line of the VIP caption gets the secondary color, because the span is
            // set before the newline and the second line are appended.
            ssb.setSpan(
                ForegroundColorSpan(getColor(R.color.queueSecondaryColor)),
                0,
                ssb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append("\n")
            if (isPcQueue()) {
                ssb.append(getString(R.string.gaming_queue_vip_not_instant))
            } else {
                // Mobile VIP users see integerTime as the time they save; PC VIP users see a fixed
                // not-instant message instead.
                ssb.append(formatString(R.string.gaming_queue_victory_instant_val, integerTime))
            }
        } else {
            ssb.append(getString(R.string.gaming_queue_need_wait_tip_text))
        }
        binding.captionText.text = ssb
        binding.sectionFour.iconImage.setDebouncedClickListener { jumpQueueRights() }
        ImageLoader.glideLoader.displayUrl(
            context,
            findViewById<ImageView>(R.id.game_icon),
            queueData.gameIcon
        )
        // With the queue float window enabled, the primary button moves the queue into the float
        // window (and asks for permission if needed); otherwise it only dismisses.
        binding.primaryRoundButton.setDebouncedClickListener {
            if (ServiceLocator.getService("gaming", QueueFloatWindowService::class.java).isQueueFloatEnabled()) {
                onLineBehindClick()
            } else {
                dismiss()
            }
        }
    }

    /**
     * Builds the whole status view from the current queueData; it runs at creation and again on
     * each queue push.
     */
    private fun applyStatusView() {
        if (queueData.isReserved) {
            applyQueueErrorStatusView()
        } else {
            applyQueueInfoStatusView()
        }

        // For restricted queues a subtitle is added, made of the subtitle string, a space and the
        // switch-region text.
        if (queueData.isRestricted()) {
            binding.subtitleText.visibility = View.VISIBLE
            val ssb = SpannableStringBuilder(getString(R.string.gaming_queue_subtitle_text))
            ssb.append(" ")
            ssb.append(getString(R.string.gaming_queue_switch_region_text))
            // The image span covers only index 0 to 1, the first character of the subtitle string.
            val start = 0
            val end = start + 1
            val roundImage =
                CenteredImageSpan(getDrawable(R.drawable.gaming_lower_q_one))
            ssb.setSpan(roundImage, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.subtitleText.text = ssb
        } else {
            binding.subtitleText.visibility = View.GONE
        }
    }

    /**
     * The result arrives asynchronously; failures are ignored because no fail callback is given.
     */
    private fun requestQueuePopup() {
        ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .fetchQueuePopup(callback = { showQueuePresentDialog(it) }, failCallback = null)
    }

    private fun showQueuePresentDialog(showPresentData: ResponseQueuePopup?) {
        // The popup may arrive after the dialog has closed, and then no present dialog is opened.
        // A null response also shows nothing.
        if (isDismissed) return
        showPresentData?.let {
            GamingQueuePresentDialog(hostActivity, showPresentData).show()
        }
    }

    /**
     * Opens the queue link first and only then dismisses. The click report records the user type,
     * game code and VIP state.
     */
    private fun onLineClick() {
        LinkOpener.open(hostActivity, LinkOpener.Links.queueCompany())
        dismiss()
        ReportServiceHolder.getService().report(
            "line_click_yqw", HashMap<String, Any?>().apply {
                put("gametype", queueData.userType)
                put("game_code", queueData.gameCode)
                put("isvip", isVipUser())
            }
        )
        ReportServiceHolder.getService().userV2("live_live")
    }

    private fun onPayClick() {
        // Any gameType other than "pc", including null, gives the mobile pay page.
        val payType = if (equalsNonEmpty(queueData.gameType, "pc")) {
            "pc"
        } else {
            "mobile"
        }
        // Opens the full-screen web page at the pay route, passing the pay type and the fixed
        // referrer "run" and source "line".
        ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", payType, "line"))
            .navigation(context)
        dismiss()
        ReportServiceHolder.getService().report(
            "line_click_pay", HashMap<String, Any?>().apply {
                put("gametype", queueData.userType)
                put("game_code", queueData.gameCode)
                put("isvip", isVipUser())
            }
        )
        ReportServiceHolder.getService().userV2("line_pay")
    }

    private fun hasSvipRemain(): Boolean {
        Logger.info(tag, "svip remain ${queueData.sVipNum}")
        return queueData.sVipNum > 0
    }

    /**
     * Hides the pay entry, fixes the sectionOne button at 48dp and clears its text weights. Used
     * in the VIP and error states.
     */
    private fun adjustButtonLayout() {
        binding.sectionTwo.root.visibility = View.GONE
        binding.sectionOne.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = dpToPx(48)
        }
        binding.sectionOne.titleText.updateLayoutParams<ConstraintLayout.LayoutParams> {
            verticalWeight = 0f
        }
        binding.sectionOne.imageText.updateLayoutParams<ConstraintLayout.LayoutParams> {
            verticalWeight = 0f
        }
    }

    /**
     * Unlike isVipUser, this uses plain equality, so a null gameType is simply not PC.
     */
    private fun isPcQueue(): Boolean {
        return queueData.gameType == "pc"
    }

    private fun isSpecialGame(): Boolean {
        return queueData.userType == ConstantsGame.MemberTier.svip
    }

    /**
     * True for mobile or cloud-mobile queues when isVip is set, or for pc queues when isPcVip is
     * set. For example, gameType "pc" with isVip true and isPcVip false gives false.
     */
    private fun isVipUser(): Boolean {
        return (equalsNonEmpty(queueData.gameType, "mobile") ||
                equalsNonEmpty(queueData.gameType, "cloud-mobile"))
                && isVip ||
                equalsNonEmpty(queueData.gameType, "pc") && isPcVip
    }

    /**
     * Does nothing for an empty link. The click is reported before the host type is checked, so a
     * host that isn't an AppCompatActivity still logs the click but opens nothing and keeps the
     * dialog.
     */
    private fun openLink(link: String?) {
        if (link.isNullOrEmpty()) {
            return
        }
        ReportServiceHolder.getService().report(
            "queue_link_click",
            HashMap<String, Any?>().apply {
                put("link", behaviorData!!.jumpLink ?: "")
            }
        )
        val activity = this.hostActivity as? AppCompatActivity ?: return
        ServiceLocator.get(IPluginLink::class.java).openLink(activity, link)
        this.dismiss()
    }

    /**
     * Only failure is handled here: the server message is logged and shown as a toast.
     */
    private fun jumpQueueRights() {
        ReportServiceHolder.getService().userV2("queue_jumping_click")
        QueueJumpRequest(ApiUrls.buildUrl("/api/v2/vip_queue_rights"))
            .onFailed { code, msg -> onJumpQueueFailed(code, msg) }
            .send()
    }

    private fun onJumpQueueFailed(code: Int, msg: String?) {
        Logger.warn(tag, "jump queue failed, code $code, msg $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * A null push means there is no queue any more, so the dialog closes.
     */
    private fun onQueueStatusChanged(data: DataQueueStatus?) {
        if (data == null) {
            dismiss()
            return
        }
        // If the new status is for the region this dialog switched to, the switch has taken effect
        // and the switch button is hidden.
        if (equalsNonEmpty(selectedRegion, data.region)) {
            binding.secondaryRoundButton.visibility = View.GONE
        }
        queueData = data
        applyStatusView()
    }

    /**
     * Runs through the global event bus, which is registered in onCreate and unregistered in
     * onDismiss. It sets the switch button's label from the event and hides it when the label is
     * empty.
     */
    @Subscribe("queue_switch_status")
    fun on(data: ResponseQueueSwitch) {
        binding.secondaryRoundButton.setTextOrHide(data.buttonText)
        binding.secondaryRoundButton.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("queue_switch_region_click")
            ServiceLocator.getService("gaming", GamingStatusService::class.java).switchQueue {
                handleSwitchResponse(it)
            }
        }
    }

    /**
     * Three outcomes: success shows a toast and hides the button; failure with alternative regions
     * asks the user to confirm; failure with no regions does nothing.
     */
    private fun handleSwitchResponse(response: SwitchQueueResponse) {
        if (response.successful) {
            ToastUtils.showIconToast(getString(R.string.gaming_queue_switch_region_success))
            binding.secondaryRoundButton.visibility = View.GONE
        } else if (response.regions.isNotEmpty()) {
            DialogHelper.showChoiceDialog(hostActivity,
                getString(R.string.gaming_common_tips),
                getString(R.string.gaming_queue_switch_confirm),
                getString(R.string.gaming_dialog_cancel), getString(R.string.gaming_button_confirm),
                { switchRegion(response, it) }, null
            ).show()
        }
    }

    /**
     * Always takes the first region offered and re-enters the queue there with the switch_queue
     * flag. The stored region is later matched in onQueueStatusChanged.
     */
    private fun switchRegion(response: SwitchQueueResponse, view: View) {
        selectedRegion = response.regions[0]
        ServiceLocator.getService("gaming", GamingStatusService::class.java).enterQueue(
            hostActivity,
            queueData.gameCode ?: "",
            queueData.gameType ?: "",
            selectedRegion,
            HashMap<String, Any?>().apply {
                put("switch_queue", true)
            }
        )
    }

    private fun refreshBehaviorData() {
        // The dismiss handler is set first, so the button works even when there is no game code or
        // the request fails.
        binding.sectionOne.root.setDebouncedClickListener { dismiss() }
        if (queueData.gameCode.isNullOrEmpty()) return
        // The behavior request sends whether the current session has stopped, together with the
        // game code.
        val gameStopped = ServiceLocator.get(SessionState::class.java).isStopped()
        ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .reportQueueBehavior(queueData.gameCode,
                gameStopped,
                { onBehaviorDataLoaded(it) },
                { code, msg -> onBehaviorDataError(code, msg) })
    }

    /**
     * A live_room action is dropped when ActivityTracker says the host activity is no longer
     * alive. The null action then falls through to the default dismiss button in setBehaviorData.
     */
    private fun onBehaviorDataLoaded(data: QueueBehaviorData) {
        if (isDismissed) return
        this.behaviorData = data
        if (QueueBehaviorData.ActionType.live_room.name == behaviorData?.actionType) {
            if (!ActivityTracker.isAlive(hostActivity)) {
                behaviorData?.actionType = null
            }
        }
        setBehaviorData()
    }

    private fun onBehaviorDataError(code: Int, msg: String?) {
        Logger.warn(tag, "code = $code, msg = $msg")
    }

    /**
     * Chooses the sectionOne button from actionType: live_room, game, ads and link each get their
     * own label and handler, and any other value, or no data at all, gives the default label with
     * dismiss.
     */
    private fun setBehaviorData() {
        if (null == behaviorData) {
            binding.sectionOne.titleText.text =
                getString(R.string.gaming_MY_popup_button_ads)
            binding.sectionOne.root
                .setDebouncedClickListener { dismiss() }
            return
        }
        if (behaviorData?.actionType == QueueBehaviorData.ActionType.live_room.name) {
            binding.sectionOne.titleText.text =
                behaviorData?.buttonText.ifEmpty(getString(R.string.gaming_queue_open_directly))
            binding.sectionOne.imageText.visibility = View.VISIBLE
            binding.sectionOne.imageText.text = getString(R.string.gaming_queue_line_live_room)
            binding.sectionOne.root.setDebouncedClickListener { onLineClick() }
        } else if (behaviorData?.actionType == QueueBehaviorData.ActionType.game.name) {
            binding.sectionOne.titleText.text = behaviorData?.buttonText
            binding.sectionOne.imageText.visibility = View.GONE
            // The view report for game and link fires when the button is set up, not when it is
            // clicked.
            ReportServiceHolder.getService().report(
                "queue_start_game_view",
                mapOf(
                    "game_code" to (behaviorData?.gameCode ?: "")
                )
            )
            binding.sectionOne.root.setDebouncedClickListener {
                onStartGameClick()
            }
        } else if (behaviorData?.actionType == QueueBehaviorData.ActionType.ads.name) {
            binding.sectionOne.titleText.text = behaviorData?.buttonText
            binding.sectionOne.imageText.visibility = View.GONE
            ReportServiceHolder.getService().userV2("queue_ad_view")
            binding.sectionOne.root.setDebouncedClickListener {
                onAdClick()
            }
        } else if (behaviorData?.actionType == QueueBehaviorData.ActionType.link.name) {
            binding.sectionOne.titleText.text = behaviorData?.buttonText
            binding.sectionOne.imageText.visibility = View.GONE
            binding.sectionOne.root.setDebouncedClickListener {
                openLink(behaviorData!!.jumpLink)
            }
            ReportServiceHolder.getService().report(
                "queue_link_view", HashMap<String, Any?>().apply {
                    put("link", behaviorData!!.jumpLink ?: "")
                }
            )
        } else {
            binding.sectionOne.titleText.text = getString(R.string.gaming_MY_popup_button_ads)
            binding.sectionOne.root.setDebouncedClickListener { dismiss() }
        }
    }

    /**
     * Blocks the ad when the user is close to the front. For example, queuePosition 20 with
     * ranking 15 shows the toast, while ranking 25 goes on to the ad. A threshold of 0 or missing
     * turns the check off.
     */
    private fun onAdClick() {
        ReportServiceHolder.getService().userV2("queue_ad_click")
        val adReportQueueThreshold = behaviorData?.queuePosition ?: 0
        if (adReportQueueThreshold > 0 && queueData.ranking <= adReportQueueThreshold) {
            ToastUtils.showIconToast("您当前排队的剩余等待时间较短，看广告可能会错过开游戏时机，请耐心等待")
            return
        }
        // The host context must resolve to an activity, because the result of getActivity is
        // force-unwrapped.
        ServiceLocator.getService("ad", AdReporter::class.java).checkAndShowRewardVideoAd(
            context.getActivity()!!,
            "queue_ads",
            null
        )
    }

    /**
     * For a queue that is not reserved, the user must confirm leaving the queue before the other
     * game starts; a reserved queue starts the game right away. Either way the game starts only
     * when the host is an AppCompatActivity.
     */
    private fun onStartGameClick() {
        if (!queueData.isReserved) {
            DialogHelper.showConfirmDialog(
                hostActivity,
                "退出排队",
                "即将打开${behaviorData?.gameName ?: ""}，将结束当前游戏的排队，是否确认",
                {
                    ReportServiceHolder.getService().report(
                        "queue_start_game_click",
                        mapOf(
                            "game_code" to (behaviorData?.gameCode ?: "")
                        )
                    )
                    // Before launching, an empty PushMessage in string form is sent to the push
                    // service.
                    ServiceLocator.getService("push", IUIPushService::class.java)
                        .startPush(PushMessage().toString())
                    (hostActivity as? AppCompatActivity)?.let {
                        ServiceLocator.get(GameLauncher::class.java).startGame(
                            it,
                            behaviorData?.gameCode,
                            "queue"
                        )
                    }
                },
                null,
            ).show()
        } else {
            ReportServiceHolder.getService().report(
                "queue_start_game_click",
                mapOf(
                    "game_code" to (behaviorData?.gameCode ?: "")
                )
            )
            (hostActivity as? AppCompatActivity)?.let {
                ServiceLocator.get(GameLauncher::class.java).startGame(
                    it,
                    behaviorData?.gameCode,
                    "queue"
                )
            }
        }
    }

    /**
     * The report records whether float-window permission was already granted (1) or not (0) when
     * the button was pressed.
     */
    private fun onLineBehindClick() {
        ReportServiceHolder.getService().report(
            "line_behind_click", HashMap<String, Any?>().apply {
                put("gamecode", queueData.gameCode)
                put("ball", if (FloatWindowPermission.isGranted()) 1 else 0)
            }
        )
        // Without permission, the permission dialog is shown and a result callback is registered
        // under requestCode. That callback is registered only when the host is a BaseActivity.
        if (!FloatWindowPermission.isGranted()) {
            val openDialog = FloatOpenPermissionDialog(hostActivity, requestCode)
            openDialog.setOnShowListener { onBallDialogShow(it) }
            openDialog.setOpenListener(OpenBallPermissionListener())
            openDialog.show()
            (hostActivity as? BaseActivity)?.addActivityResultCallback(
                requestCode,
                object : BaseActivity.ActivityResultCallback {
                    override fun onActivityResult(responseCode: Int, data: Intent?) {
                        // The result code is ignored; the permission is checked again, and only if
                        // it is now granted does float observing start and the dialog close.
                        if (FloatWindowPermission.isGranted()) {
                            ServiceLocator.getService("gaming", QueueFloatWindowService::class.java)
                                .startObserving()
                            dismiss()
                        }
                    }
                })
        } else {
            ServiceLocator.getService("gaming", QueueFloatWindowService::class.java)
                .startObserving()
            dismiss()
        }
    }

    private fun onBallDialogShow(dialog: DialogInterface) {
        ReportServiceHolder.getService().report(
            "open_ball_show", HashMap<String, Any?>().apply {
                put("scene", "queue")
            }
        )
    }

    /**
     * A static nested class that only reports the open click for the queue scene and holds no
     * reference to the dialog.
     */
    class OpenBallPermissionListener : FloatOpenPermissionDialog.OpenListener {
        override fun onOpen() {
            ReportServiceHolder.getService()
                .report("open_ball_click", HashMap<String, Any?>().apply { put("scene", "queue") })
        }
    }

    /**
     * The order matters: the binding must exist before the behavior request and the push observer,
     * and the first applyStatusView draws from the queueData passed to the constructor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BarrierFormBinding.bind(this.customView!!)
        refreshBehaviorData()
        // The observer is tied to this dialog's lifecycle. Each push goes to onQueueStatusChanged,
        // which may replace queueData or dismiss.
        ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .getPushMessages()
            .observe(this) {
                onQueueStatusChanged(it)
            }
        applyStatusView()
        ReportServiceHolder.getService().report(
            "line", HashMap<String, Any?>().apply {
                put("gametype", queueData.userType)
                put("game_code", queueData.gameCode)
                put("isvip", isVipUser())
            }
        )
        // Registering here lets the bus deliver queue_switch_status events to the on handler.
        // onDismiss undoes it.
        EventBuses.globalBus.register(this)
        requestQueuePopup()
    }

    /**
     * The flag is set after the parent's dismiss handling so that late async callbacks see the
     * dialog as closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isDismissed = true
        EventBuses.globalBus.unregister(this)
    }
}
