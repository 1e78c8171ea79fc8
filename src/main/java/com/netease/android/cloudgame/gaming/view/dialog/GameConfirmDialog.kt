/*
 * A full-screen confirmation dialog shown before a cloud game starts: it shows the game's name and
 * artwork, what will pay for the session (free time, VIP time or coins), optional payment,
 * download and "go" buttons, and calls confirmCallback when the user confirms. It opens with a
 * loading layout, then binds the panel in onCreate and repaints it through refreshView whenever
 * the account's user-info LiveData emits or the trial-time-remaining request answers. The public
 * startDialogButtonResp and downloadConfigResp fields are read on each refreshView, so they apply
 * from the next repaint onward. onDismiss removes the user-info observer and refreshes cloud PC
 * data if the cloud PC page was opened from here.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButton
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.service.GameConfigService
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.binding3.PanelWithCheckBoxBinding
import app.gameevent.FreeCoinsInfo
import app.contract.GameLauncher
import logging.Logger
import app.report.ReportServiceHolder
import resources.R
import router.Router
import app.res2.ServiceLocator

/**
 * The activity goes to BaseDialog2; gameInfo is read by every branch of refreshView and by the
 * reports.
 */
class GameConfirmDialog(activity: Activity, private val gameInfo: GameInfo) : BaseDialog2(
    activity
) {
    /**
     * Invoked by confirmAndDismiss after the dialog is dismissed; when null, confirming only
     * closes the dialog.
     */
    var confirmCallback: Callback? = null
    private val TAG = "GameConfirmDialog"

    /**
     * True when the current per-minute coin price is below the original one, e.g. original 10 and
     * current 6; it turns on the struck-through original price and the arrow image in the PC
     * layout.
     */
    private val hasFreeTimeLimit = gameInfo.oriCoinsConsumePerMinute > gameInfo.coinsConsumePerMinute
    /**
     * Picks the PC or the mobile branch of refreshView; any gameType other than exactly "pc", null
     * included, takes the mobile branch.
     */
    private val isPc = "pc" == gameInfo.gameType
    /**
     * Set only by openCloudPcModel; onDismiss reads it so the cloud PC refresh happens once the
     * dialog closes.
     */
    private var needRefreshCloudPc = false

    // 状态
    private var userInfo: UserInfoResponse? = null
    /**
     * Stays null until requestTrialTimeRemain answers; until then the daily PC limit, play time
     * and available time read as 0.
     */
    private var trialGameRemain: TrialGameRemainResp? = null

    /**
     * A non-empty buttonList hides the free-coins checkbox and adds one button per entry; its
     * bottomTip is the second choice for the status text.
     */
    var startDialogButtonResp: StartGameDialogButtonResp? = null
    /**
     * When configInfo is non-null, refreshView adds a download view; its bottomTip is the first
     * choice for the status text.
     */
    var downloadConfigResp: GameDownloadConfigResp? = null

    /**
     * Assigned in onCreate, because the content view exists only then; refreshView reads it, so it
     * must not run before onCreate binds it.
     */
    private lateinit var binding: PanelWithCheckBoxBinding

    /**
     * Window setup done at construction, before onCreate: full-screen mode, translucent background
     * and a content layout stretched to match the parent.
     */
    init {
        windowMode = BaseDialog.WindowMode.FULL_SCREEN
        setBackground(getDrawable(R.drawable.bg_fragment_translucent))
        setContentLayoutParams(FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        setContentLayout(R.layout.loading)
    }

    /**
     * Kept in a field so onDismiss can remove this same instance; observeForever is not tied to a
     * lifecycle, so it stays registered until removed.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> {
        onUserInfoChanged(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // contentView comes from the layout set in init; the !! throws if there is none.
        val bindingRaw = PanelWithCheckBoxBinding.bind(contentView!!)
        bindingRaw.also { this.binding = it }


        // 点击空白处关闭弹窗
        binding.root.setDebouncedClickListener { dismiss() }
        // The strike-through flag is set once here; countText later holds the original coin price
        // when hasFreeTimeLimit.
        binding.countText.also {
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Confirming goes through confirmAndDismiss: dismiss, cache the free-coins choice, then
        // run the callback.
        binding.primaryButton.setCornerRadius(dp2px(24).toFloat())
        binding.primaryButton.setDebouncedClickListener {
            confirmAndDismiss()
        }

        // Repaints on every later non-null user-info change until onDismiss removes the observer.
        ServiceLocator.get("account", IAccountService::class.java)
            .userInfoViewModel.userInfoLiveData.observeForever(userInfoObserver)

        // Paints at once with the user info already cached in the LiveData, if any, instead of
        // waiting for a change.
        val initUserInfo =
            ServiceLocator.get("account", IAccountService::class.java).userInfoViewModel.userInfoLiveData.value
        if (initUserInfo != null) {
            this.userInfo = initUserInfo
            refreshView()
        }

        // The trial-time request runs once per onCreate; its answer is stored and drives the PC
        // daily-limit texts in refreshView.
        val service = ServiceLocator.get("game", GameService::class.java)
        val gameCode = gameInfo.gameCode ?: ""
        service.requestTrialTimeRemain(gameCode, {
            onTrialRemainLoaded(it)
        })
    }

    /**
     * The observer is removed first so no later user-info change repaints the closed dialog; the
     * cloud PC refresh runs only if openCloudPcModel set the flag.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ServiceLocator.get("account", IAccountService::class.java)
            .userInfoViewModel.userInfoLiveData.removeObserver(userInfoObserver)

        if (needRefreshCloudPc) {
            ServiceLocator.get("gaming", GamingService::class.java).getGamingViewModel().refreshCloudPc()
        }
        super.onDismiss(dialog)
    }

    /**
     * Null emissions are ignored, so the last non-null user info stays on screen.
     */
    private fun onUserInfoChanged(w: UserInfoResponse?) {
        if (w != null) {
            userInfo = w
            refreshView()
        }
    }

    private fun onTrialRemainLoaded(trialRemain: TrialGameRemainResp) {
        this.trialGameRemain = trialRemain
        refreshView()
    }

    /**
     * The dialog closes before recordFreeCoinsUsage reads the checkbox and before confirmCallback
     * runs; the download view's new-download branch reuses this.
     */
    private fun confirmAndDismiss() {
        dismiss()
        recordFreeCoinsUsage()
        confirmCallback?.call()
    }


    /**
     * Marks that cloud PC data must be refreshed in onDismiss, then opens the cloudpcmodel page,
     * with the URL built by ApiUrls, in the full-screen web view on the host activity.
     */
    private fun openCloudPcModel() {
        needRefreshCloudPc = true
        val url = ApiUrls.buildUrl("#/cloudpcmodel")
        Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", url)
            .navigation(hostActivity)
    }

    /**
     * Caches nothing while the checkbox is hidden. When it is visible, a checked box caches both
     * per-minute prices and the free window (0 for each bound when gameFree is null); an unchecked
     * box caches null for this game code.
     */
    private fun recordFreeCoinsUsage() {
        if (binding.checkBox.visibility != View.VISIBLE) {
            return
        }
        val freeCoinsInfo = if (binding.checkBox.isChecked) {
            FreeCoinsInfo().apply {
                oriCoinsConsume = gameInfo.oriCoinsConsumePerMinute
                coinsConsume = gameInfo.coinsConsumePerMinute

                val gameFree = gameInfo.gameFree
                freeBeginTime = gameFree?.getBeginTime() ?: 0L
                freeEndTime = gameFree?.getEndTime() ?: 0L
            }
        } else {
            null
        }

        val configService = ServiceLocator.get("gaming", GameConfigService::class.java)
        configService.cacheConfigAsync(gameInfo.gameCode ?: "", freeCoinsInfo)
    }

    /**
     * Recomputes the whole panel from gameInfo, userInfo, trialGameRemain and the two response
     * fields; it runs on every user-info or trial-data arrival, so each call re-reads current
     * state rather than building on the previous one.
     */
    private fun refreshView() {
        binding.messageText.text = gameInfo.name
        // PC artwork gets a 128dp frame with 4dp corners; mobile gets 90dp with 20dp.
        binding.roundCornerFrame.layoutParams =
            binding.roundCornerFrame.layoutParams.apply {
                height = dp2px(if (isPc) 128 else 90)
            }

        binding.roundCornerFrame.cornerRadius =
            dp2px(if (isPc) 4 else 20).toFloat()

        binding.iconImage.visibility = if (isPc) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Falls back to the cover image when icon is null or empty.
        val iconUrl = if (!gameInfo.icon.isNullOrEmpty()) {
            gameInfo.icon
        } else {
            gameInfo.cover
        }
        ImageLoader.load(context, binding.badgeImage, iconUrl, R.color.placeholder)

        // Missing user info or trial data count as zero, so before they load the PC branch shows
        // the coin layout and the mobile branch shows zero free time; pcFreeTimeLeft is a var
        // because coin-only games reset it below.
        var pcFreeTimeLeft = userInfo?.pcFreeTimeLeft ?: 0
        val mobileFreeTimeLeft = userInfo?.freeTimeLeft ?: 0
        val pcVipTimeLeft = userInfo?.pcVipTimeLeft ?: 0
        val isMobileVip = userInfo?.isVip() == true
        val pcDailyFreeTimeLimit = trialGameRemain?.pcDailyFreeTimeLimit ?: 0
        val userDailyPcPlayTime = trialGameRemain?.userDailyPcPlayTime ?: 0
        Logger.i(
            TAG,
            "isPc $isPc, pcFreeTimeLeft $pcFreeTimeLeft, mobileFreeTimeLeft $mobileFreeTimeLeft, pcVipTimeLeft $pcVipTimeLeft, isMobileVip $isMobileVip"
        )
        Logger.i(
            TAG,
            "pcDailyFreeTimeLimit $pcDailyFreeTimeLimit, userDailyPcPlayTime $userDailyPcPlayTime"
        )
        // PC layouts are chosen in this order: free-voucher time if any, else VIP time, else coin
        // balance; coin-only games zero the voucher time so they never take the first case.
        if (isPc) {
            if (gameInfo.isCoinOnly()) {
                pcFreeTimeLeft = 0
            }
            val pcDailyFreeTimeAvailableTime = trialGameRemain?.pcDailyFreeTimeAvailableTime ?: 0
            binding.bottomLinearLayout.visibility = View.VISIBLE
            binding.hintText.setText(R.string.free_time_hint_2)

            if (pcFreeTimeLeft > 0) {
                // 免费券时长
                binding.avatarImage.visibility = View.GONE
                binding.arrowImage.visibility = View.GONE
                binding.bottomFrameLayout.visibility = View.VISIBLE

                val footerText = StringBuilder()
                // With a daily limit, the header shows the smaller of voucher time and daily
                // available time: available 3600 with voucher 1800 uses free_time_left with 1800,
                // while available 1200 with voucher 1800 (or a tie) uses free_time_left_2 with the
                // available time.
                if (pcDailyFreeTimeLimit > 0) {
                    footerText.append(
                        Html.fromHtml(
                            getFormattedString(
                                R.string.daily_pc_free_play_usage,
                                TimeUtils.formatDuration(pcDailyFreeTimeLimit)
                            )
                        )
                    )
                    footerText.append("\n")
                    if (pcDailyFreeTimeAvailableTime > pcFreeTimeLeft) {
                        binding.headerText.text =
                            getFormattedString(R.string.free_time_left, TimeUtils.formatDuration(pcFreeTimeLeft))
                    } else {
                        binding.headerText.text =
                            getFormattedString(R.string.free_time_left_2, TimeUtils.formatDuration(pcDailyFreeTimeAvailableTime))
                    }
                } else {
                    // Without a daily limit, the header shows the full voucher time, and the
                    // footer adds a VIP time line only when pcVipTimeLeft is positive.
                    binding.headerText.text =
                        getFormattedString(R.string.free_time_left, TimeUtils.formatDuration(pcFreeTimeLeft))
                    if (pcVipTimeLeft > 0) {
                        footerText.append(
                            getFormattedString(R.string.vip_vou_limit_pc_game, TimeUtils.formatDuration(pcVipTimeLeft))
                        )
                        footerText.append("\n")
                    }
                }
                // Every voucher footer ends with the hourly price, the per-minute coins times 60,
                // so 5 per minute shows as 300.
                footerText.append(
                    Html.fromHtml(
                        getFormattedString(
                            R.string.game_credits_consume_format, gameInfo.coinsConsumePerMinute * 60
                        )
                    )
                )
                // The footer is assembled line by line in the StringBuilder, each line ending with
                // a newline before the price line.
                binding.footerText.setText(footerText)
            } else if (pcVipTimeLeft > 0) {
                // VIP余额
                binding.bottomFrameLayout.visibility = View.VISIBLE
                binding.footerText.visibility = View.VISIBLE
                binding.avatarImage.visibility = View.GONE
                binding.arrowImage.visibility = View.GONE
                // The VIP layout puts the remaining VIP time in the header and the hourly coin
                // price in the footer.
                binding.headerText.text = getFormattedString(
                    R.string.vip_vou_limit_pc_game,
                    TimeUtils.formatDuration(pcVipTimeLeft)
                )
                binding.footerText.text = Html.fromHtml(
                    getFormattedString(
                        R.string.game_credits_consume_format, gameInfo.coinsConsumePerMinute * 60
                    )
                )
            } else {
                // 云币余额
                binding.bottomFrameLayout.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                binding.avatarImage.visibility = View.VISIBLE
                // In the coin layout the arrow appears only for discounted games.
                binding.arrowImage.visibility = if (hasFreeTimeLimit) View.VISIBLE else View.GONE

                // Both paths set the same hourly-price header; coin-only games also show the
                // credits_free_mode text in timeText.
                if (gameInfo.isCoinOnly()) {
                    binding.timeText.setTextOrHide(getString(R.string.credits_free_mode))
                    binding.headerText.text =
                        getFormattedString(
                            R.string.cloud_game_confirm_credits_need_format,
                            gameInfo.coinsConsumePerMinute * 60
                        )
                } else {
                    binding.headerText.text = getFormattedString(
                        R.string.cloud_game_confirm_credits_need_format,
                        gameInfo.coinsConsumePerMinute * 60
                    )
                }
            }
            // The struck-through countText shows the original hourly price inside
            // free_time_based_amount_of_game, e.g. original 10 per minute formats 600.
            if (hasFreeTimeLimit) {
                binding.countText.visibility = View.VISIBLE

                val originalCoins =
                    getFormattedString(
                        R.string.cloud_game_confirm_credits_need_format,
                        gameInfo.oriCoinsConsumePerMinute * 60
                    )
                binding.countText.text =
                    getFormattedString(R.string.free_time_based_amount_of_game, originalCoins)
            } else {
                binding.countText.visibility = View.GONE
            }

            // The checkbox shows only when there are no pay buttons and the game is not coin-only;
            // a start-game go code hides it again further down.
            val isVisible =
                startDialogButtonResp?.buttonList.isNullOrEmpty() && !gameInfo.isCoinOnly()
            binding.checkBox.visibility =
                if (isVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // The cloud PC card shows only when the view model finds info for this game code and
            // it has not expired; bound PCs get the point-discount texts, unbound ones a subtitle
            // that leads to the cloud PC page.
            if (ConstantsGame.CloudPcChecker.isCloudPcType(gameInfo.gameCode)) {
                val cloudPcInfo =
                    ServiceLocator.get("gaming", GamingService::class.java).getGamingViewModel().findCloudPcInfo(
                        gameInfo.gameCode
                    )
                if (cloudPcInfo == null || cloudPcInfo.isCloudPcExpired) {
                    binding.cardLayout.visibility = View.GONE
                } else {
                    binding.cardLayout.visibility = View.VISIBLE
                    val isCloudPcBound =
                        ServiceLocator.get("gaming", GamingService::class.java)
                            .getGamingViewModel().isCloudPcBound(gameInfo.gameCode)
                    if (isCloudPcBound) {
                        binding.subtitleText.visibility = View.GONE
                        binding.detailText.text =
                            Html.fromHtml(getString(R.string.cloudpc_card_point_desc))
                        binding.labelText.text =
                            Html.fromHtml(getString(R.string.cloudpc_card_point_discount))
                    } else {
                        binding.subtitleText.visibility = View.VISIBLE
                        // Reassigned on each refresh; it closes the dialog, then openCloudPcModel
                        // sets the refresh flag and navigates.
                        binding.subtitleText.setDebouncedClickListener {
                            dismiss()
                            openCloudPcModel()
                        }
                        binding.detailText.text =
                            Html.fromHtml(getString(R.string.cloudpc_card_convertible))
                        binding.labelText.text =
                            Html.fromHtml(getString(R.string.cloudpc_card_special_use))
                    }
                }
            }
        } else {
            // 手机
            binding.avatarImage.visibility = View.GONE
            // The mobile layout hides the PC-only views and the checkbox; the branches below may
            // show bottomLinearLayout again.
            binding.arrowImage.visibility = View.GONE

            binding.bottomLinearLayout.visibility = View.GONE
            binding.checkBox.visibility = View.GONE

            // VIP endTime is in seconds, so it is multiplied by 1000 before comparing with
            // currentTimeMillis; if the remaining milliseconds fall below
            // TimeUtils.getMinRemainThreshold(), the expired text shows instead of the end date.
            if (isMobileVip) {
                // VIP
                binding.headerText.text =
                    if (userInfo!!.vip!!.endTime * 1000L - System.currentTimeMillis() >= TimeUtils.getMinRemainThreshold()
                    ) {
                        getFormattedString(
                            R.string.cloud_game_vip_time_limit,
                            TimeUtils.formatDateTime(userInfo!!.vip!!.endTime * 1000L)
                        )
                    } else {
                        getString(R.string.exceeded_cloud_game_validity)
                    }

                binding.bottomLinearLayout.visibility = View.VISIBLE
                binding.footerText.setTextOrHide(
                    getString(R.string.cloud_game_free_time_note_2)
                )
            } else if (userInfo?.free != null) {
                // 体验版自定义
                binding.headerText.text =
                    getFormattedString(
                        R.string.cloud_game_free_limit_time,
                        TimeUtils.formatDateTime(userInfo!!.free!!.endTime * 1000L)
                    )
            } else {
                // 体验版
                if (mobileFreeTimeLeft > 0) {
                    // The free-time hint frame appears only with positive mobile free time, but
                    // the header below shows the remaining time even when it is 0.
                    binding.bottomFrameLayout.visibility = View.VISIBLE
                    binding.hintText.setText(R.string.free_time_hint)
                }
                binding.headerText.text =
                    getFormattedString(R.string.mobile_free_time_left, TimeUtils.formatDuration(mobileFreeTimeLeft))
                binding.bottomLinearLayout.visibility = View.VISIBLE
                binding.footerText.setTextOrHide(
                    getString(R.string.cloud_game_free_time_note)
                )
            }
        }

        // A non-empty go code from params hides the checkbox whatever the branches above chose,
        // shows the secondary button with its label, and reports go_game_show on every refresh.
        val startButtonGoCode = gameInfo.params?.getStartGameGoCode()
        if (!startButtonGoCode.isNullOrEmpty()) {
            binding.checkBox.visibility = View.GONE
            binding.secondaryButton.visibility = View.VISIBLE

            binding.secondaryButton.text = gameInfo.params?.getStartGameGoButton() ?: ""
            ApplicationHolder.getReportService().userV2("go_game_show", hashMapOf(
                "gamecode" to (gameInfo.gameCode ?: "")
            ))
        }
        // The game starts only when the host is an AppCompatActivity, and the dialog closes only
        // in that case; the click event is reported either way.
        binding.secondaryButton.setDebouncedClickListener {
            val ctx = hostActivity
            if (ctx is AppCompatActivity) {
                ServiceLocator.getService(GameLauncher::class.java)
                    .startGame(ctx, gameInfo.params!!.getStartGameGoCode(), "game_confirm_dialog")
                dismiss()
            }
            ApplicationHolder.getReportService().userV2("go_game_click", hashMapOf(
                "gamecode" to (gameInfo.gameCode ?: "")
            ))
        }

        // The download view appears only when the response carries configInfo.
        val downloadConfigInfo = downloadConfigResp?.configInfo
        if (downloadConfigInfo != null) {
            Logger.i(
                TAG,
                "downloadUrl ${downloadConfigInfo.downloadUrl}, pkg ${downloadConfigInfo.packageName}"
            )
            // The button text and bold typeface are written onto configInfo before
            // createDownloadView reads it.
            downloadConfigInfo.btnText = getString(R.string.download_game)
            downloadConfigInfo.typeface = Typeface.DEFAULT_BOLD

            ReportServiceHolder.getService().userV2("game_download_show", hashMapOf(
                "from" to "start_window",
                "tagcode" to (gameInfo.tagCode ?: ""),
                "gamecode" to (gameInfo.gameCode ?: ""),
                "game_name" to (gameInfo.name ?: "")
            ))

            binding.frameLayout.visibility = View.VISIBLE
            // The download view fills the width at 40dp high; its click handler checks the
            // download state on each tap, not once at build time.
            binding.frameLayout.addView(
                ServiceLocator.get("gaming", GamingService::class.java)
                    .createDownloadView(context, downloadConfigInfo).also {
                        it.setDebouncedClickListener {
                            val downloadUrl = downloadConfigInfo.downloadUrl ?: ""
                            val service = ServiceLocator.get("game", DownloadGameService::class.java)
                            // The checks run in this order: already downloaded, then downloading, then
                            // paused, otherwise a new download. Only the new-download branch
                            // also confirms the dialog, which dismisses it and runs
                            // confirmCallback.
                            if (service.isGameDownloaded(downloadUrl)
                            ) {
                                ReportServiceHolder.getService().userV2("start_local_game_click", hashMapOf(
                                    "from" to "start_window",
                                    "tagcode" to (gameInfo.tagCode ?: ""),
                                    "gamecode" to (gameInfo.gameCode ?: ""),
                                    "game_name" to (gameInfo.name ?: "")
                                ))

                                // A downloaded package with a launch intent is launched directly;
                                // otherwise the downloaded file is opened through the download
                                // service.
                                val launcher = AppLauncher
                                if (launcher.hasLaunchIntent(downloadConfigInfo.packageName)) {
                                    launcher.launchApp(downloadConfigInfo.packageName)
                                } else {
                                    ServiceLocator.get("game", DownloadGameService::class.java)
                                        .openGameFile(downloadUrl)
                                }
                            } else if (service.isDownloading(downloadUrl)
                            ) {
                                ReportServiceHolder.getService().userV2("game_download_pause", hashMapOf(
                                    "from" to "start_window",
                                    "tagcode" to (gameInfo.tagCode ?: ""),
                                    "gamecode" to (gameInfo.gameCode ?: ""),
                                    "game_name" to (gameInfo.name ?: "")
                                ))

                                ServiceLocator.get("game", DownloadGameService::class.java)
                                    .pauseDownload(downloadUrl)
                            } else if (service.isPaused(downloadUrl)
                            ) {
                                ReportServiceHolder.getService().userV2("game_download_continue", hashMapOf(
                                    "from" to "start_window",
                                    "tagcode" to (gameInfo.tagCode ?: ""),
                                    "gamecode" to (gameInfo.gameCode ?: ""),
                                    "game_name" to (gameInfo.name ?: "")
                                ))

                                ServiceLocator.get("game", DownloadGameService::class.java)
                                    .resumeDownload(downloadUrl)
                            } else {
                                ReportServiceHolder.getService().userV2("game_download_click", hashMapOf(
                                    "from" to "start_window",
                                    "tagcode" to (gameInfo.tagCode ?: ""),
                                    "gamecode" to (gameInfo.gameCode ?: ""),
                                    "game_name" to (gameInfo.name ?: "")
                                ))

                                ServiceLocator.get("game", DownloadGameService::class.java)
                                    .startGameDownload(
                                        downloadUrl,
                                        gameInfo.gameCode ?: "",
                                        downloadConfigInfo.packageName,
                                        DownloadGameService.DownloadScene.start_game_dialog
                                    )
                                confirmAndDismiss()
                            }
                        }
                    },
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp2px(40))
            )
        }
        // Cleared before being rebuilt so repeated refreshes do not stack buttons; hidden when the
        // list is null or empty.
        binding.linearLayout.removeAllViews()
        binding.linearLayout.visibility =
            if (startDialogButtonResp?.buttonList.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Each button is built by GamingService with a click callback that reports the pay click,
        // and a show event is reported per button on every refresh.
        startDialogButtonResp?.buttonList?.forEach { button ->
            val buttonView = ServiceLocator.get("gaming", GamingService::class.java)
                .buildStartGameDialogButton(
                    context, button, gameInfo.gameCode
                ) { button1 ->
                    reportPayClick(button, button1)
                }
            binding.linearLayout.addView(
                buttonView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dp2px(8)
                }
            )

            ReportServiceHolder.getService().userV2(
                "show_startgame_go_pay",
                hashMapOf(
                    "gamecode" to (gameInfo.gameCode ?: ""),
                    "type" to (startDialogButtonResp!!.userGroupType ?: ""),
                    "people_list_id" to (startDialogButtonResp!!.peopleListId ?: ""),
                    "link" to (button.action ?: "")
                )
            )
        }
        // The status text takes the first non-empty source: the download config's bottomTip, then
        // the button response's bottomTip, then the HTML start tips from params.
        binding.statusText.setTextOrHide(
            if (!downloadConfigResp?.configInfo?.bottomTip.isNullOrEmpty()) {
                downloadConfigResp!!.configInfo!!.bottomTip!!
            } else if (!startDialogButtonResp?.bottomTip.isNullOrEmpty()) {
                startDialogButtonResp!!.bottomTip!!
            } else {
                Html.fromHtml(gameInfo.params?.getStartGameTips() ?: "")
            }
        )
    }

    /**
     * Reports a pay-button click with the game code, the response's user group type and people
     * list id, and the action of the button captured when the list was built; the !! relies on
     * startDialogButtonResp still being set, as it was when the buttons were built.
     */
    private fun reportPayClick(
        button: StartGameDialogButton,
        button1: StartGameDialogButton
    ) {
        ReportServiceHolder.getService().userV2(
            "click_startgame_go_pay",
            hashMapOf(
                "gamecode" to (gameInfo.gameCode ?: ""),
                "type" to (startDialogButtonResp!!.userGroupType ?: ""),
                "people_list_id" to (startDialogButtonResp!!.peopleListId ?: ""),
                "link" to (button.action ?: ""),
            )
        )
    }
}
