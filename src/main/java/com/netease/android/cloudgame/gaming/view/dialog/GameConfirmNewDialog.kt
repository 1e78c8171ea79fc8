/*
 * Builds a full-screen confirmation dialog shown before a game starts. It shows the game cover, PC
 * free-time and coin balances, an optional download entry, optional server-sent start buttons and
 * an optional cloud-PC choice. applyData rebuilds all of this view state. It runs once in
 * onCreate, then again each time the trial-remaining response arrives or the account user-info
 * LiveData emits after the first build. Callers may set downloadConfigResp, startGameButtonResp
 * and trialGameRemain before showing; if trialGameRemain is still null in onCreate it is fetched.
 * Confirming dismisses the dialog, saves the checkbox choice and then runs the confirm callback;
 * the user-info observer lives from onCreate to onDismiss.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import app.report.ReportServiceHolder as EventReporter
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.TipsDialog
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButton
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingTrialService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.PackageHelper
import com.netease.android.cloudgame.utils.TimeFormatter
import com.netease.android.cloudgame.utils.color
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.drawable
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.hide
import com.netease.android.cloudgame.utils.orZero
import com.netease.android.cloudgame.utils.setOnClick
import com.netease.android.cloudgame.utils.setTextOrGone
import com.netease.android.cloudgame.utils.setTopMargin
import com.netease.android.cloudgame.utils.show
import config.LimitedDateConfig
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmNewBinding
import gamelaunch.OpenGameService
import guide.CloudPcGuideCounter
import app.res2.ServiceLocator
import logging.Logger
import record.GameRecordInfo
import res.R
import app.report.ReportServiceHolder as AnalyticsManager

/**
 * gameData is fixed for the dialog's life, and the flags derived from it below are computed once
 * at construction, so they never change between applyData runs.
 */
class GameConfirmNewDialog(activity: Activity, private val gameData: GameInfo)
    : CommonDialog(activity) {

    /**
     * Assigned in onCreate; applyData and saveCheckboxState read it, so neither may run before
     * onCreate has bound the content view.
     */
    private lateinit var binding: GameConfirmNewBinding

    /**
     * Optional responses supplied by the caller and read on every applyData run; they should be
     * set before show, because only trialGameRemain triggers a rebuild when it changes.
     */
    var downloadConfigResp: GameDownloadConfigResp? = null
    var startGameButtonResp: StartGameDialogButtonResp? = null
    var trialGameRemain: TrialGameRemainResp? = null

    /**
     * Decides whether the coin layout is shown for PC games: pcLimit 120 with durationMinutes 60
     * shows it, while equal values hide it.
     */
    private val showPcRecharge = gameData.pcLimit() > gameData.durationMinutes()
    private val isPcGame = "pc" == gameData.platform()
    /**
     * Guide mode hides the checkbox, download entry and start-button list, shows the secondary
     * play button, and makes cloudPcButton open the action game instead of confirming.
     */
    private val cloudPcGuide = gameData.isCloudPc

    /**
     * Public and never written in this class; applyData reads it only in the free-tag condition
     * for limited games.
     */
    var checkboxChecked = false
    private var confirmCallback: Callback? = null

    /**
     * Stays false until onCreate's first applyData call finishes, so user info delivered while the
     * observer is being registered does not trigger an extra rebuild.
     */
    private var dataReady = false
    private var userInfo: UserInfoResponse? = null

    /**
     * The callback runs only through confirmAndDismiss, after the dialog is dismissed and the
     * checkbox state is saved; plain dismissals never call it.
     */
    fun setOnConfirmListener(callback: Callback?) {
        confirmCallback = callback
    }

    init {
        // Full-screen window with content stretched to MATCH_PARENT in both directions, so the
        // root view covers the whole screen and can catch outside taps.
        windowMode(BaseDialog.WindowMode.FULL_SCREEN)
        setBackground(drawable(R.drawable.game_confirm_dialog_bg))
        setContentLayoutParams(
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        setContentLayout(R.layout.game_confirm_new_dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val thisContent = contentView()
        // contentView() is asserted non-null, so this throws if the layout set in init has not
        // been inflated by super.onCreate.
        binding = GameConfirmNewBinding.bind(thisContent!!)

        // A tap on the root dismisses without confirming, so no checkbox record is saved and the
        // confirm callback is not called.
        binding.root.setOnClick {
            dismiss()
        }

        // In guide mode this is the primary action: it reports the click and launches the action
        // game. Otherwise it confirms exactly like playButton.
        binding.cloudPcButton.setTopMargin(24.dp())
        binding.cloudPcButton.setOnClick {
            if (cloudPcGuide) {
                EventReporter.tracker().track("cloudpcrecommend_click", hashMapOf(
                    "game_code" to (gameData.gameCode ?: "")
                ))
                startActionGame()
            } else {
                confirmAndDismiss()
            }
        }
        binding.playButton.setOnClick {
            confirmAndDismiss()
        }

        // The guide counter for this gameCode rises once per onCreate in guide mode, that is, once
        // per dialog creation, and the show event is reported each time.
        if (cloudPcGuide) {
            CloudPcGuideCounter.increase(gameData.gameCode)
            Logger.info("GameConfirmNewDialog", "CloudPcGuideCount ${CloudPcGuideCounter.getCount(gameData.gameCode)}")
            EventReporter.tracker().track("cloudpcrecommend_show", hashMapOf(
                "game_code" to (gameData.gameCode ?: "")
            ))
        }

        // observeForever is not bound to a lifecycle, which is why onDismiss removes the observer;
        // the current value is then read directly to seed userInfo before the first build.
        ServiceLocator.getService("account", IAccountService::class.java).userInfo().liveData()
            .observeForever(userInfoObserver)
        (ServiceLocator.getService("account", IAccountService::class.java).userInfo().liveData().value)?.let { userInfo ->
            this.userInfo = userInfo
        }

        // Fetched only when the caller did not provide the data; the response goes through
        // applyTrialRemain, which stores it and rebuilds the whole view.
        if (trialGameRemain == null) {
            ServiceLocator.getService("game", GameService::class.java).fetchTrialRemain(
                gameData.gameCode ?: "",
                SimpleHttp.ResponseCallback<TrialGameRemainResp> { response ->
                    applyTrialRemain(response)
                })
        }

        // First full build; dataReady is set only afterwards, so later user-info emissions go
        // through onUserInfoChanged to rebuild.
        applyData()
        dataReady = true
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // Detaches the forever observer before the base dismissal so user-info changes no longer
        // reach this dialog.
        ServiceLocator.getService("account", IAccountService::class.java).userInfo().liveData()
            .removeObserver(userInfoObserver)
        super.onDismiss(dialogInterface)
    }

    /**
     * A null response is stored as is; applyData then treats every trial field as zero.
     */
    private fun applyTrialRemain(resp: TrialGameRemainResp?) {
        trialGameRemain = resp
        applyData()
    }

    /**
     * Safe to call repeatedly. Both containers are cleared before views are re-added, and most
     * visibilities are set in both directions, so each run replaces the previous content rather
     * than stacking it.
     */
    private fun applyData() {
        val binding = binding

        binding.gameName.text = this.gameData.gameName
        binding.cover.updateLayoutParams {
            height = if (this@GameConfirmNewDialog.isPcGame) 128.dp() else 90.dp()
        }
        binding.cover.setCornerRadius((if (this@GameConfirmNewDialog.isPcGame) 4 else 20).dp())
        binding.pcTag.visibility = if (this@GameConfirmNewDialog.isPcGame) View.VISIBLE else View.GONE
        val thisImageUrl = this.gameData.imageUrl()
        // Falls back to the default image when imageUrl is null or empty.
        val resolvedImageUrl = if (thisImageUrl.isNullOrEmpty()) {
            this.gameData.defaultImageUrl()
        } else {
            this.gameData.imageUrl()
        }
        ImageLoader.holder.load(context, binding.coverImage, resolvedImageUrl, R.color.game_cover_placeholder)

        val userInfo = this.userInfo
        // Missing user info or trial data counts as zero time and non-VIP, so the layout can be
        // built before either response arrives.
        val pcFreeTimeLeft = userInfo?.pcFreeTimeLeft ?: 0
        val mobileFreeTimeLeft = userInfo?.freeTimeLeft ?: 0
        val pcVipTimeLeft = userInfo?.pcVipTimeLeft ?: 0
        val isMobileVip = userInfo?.isVip ?: false
        val pcDailyFreeTimeLimit = trialGameRemain?.pcDailyFreeTimeLimit ?: 0
        val userDailyPcPlayTime = trialGameRemain?.userDailyPcPlayTime ?: 0

        Logger.info("GameConfirmNewDialog", "isPc ${this@GameConfirmNewDialog.isPcGame}," +
                " pcFreeTimeLeft $pcFreeTimeLeft, mobileFreeTimeLeft $mobileFreeTimeLeft, pcVipTimeLeft $pcVipTimeLeft" +
                ", isMobileVip $isMobileVip")
        Logger.info("GameConfirmNewDialog", "pcDailyFreeTimeLimit $pcDailyFreeTimeLimit," +
                " userDailyPcPlayTime $userDailyPcPlayTime," +
                " isCloudPcGuide ${this@GameConfirmNewDialog.cloudPcGuide}")

        binding.subtitle.setTextOrGone(this.gameData.gameDetail?.subtitle())

        if (this@GameConfirmNewDialog.isPcGame) {
            binding.pcGroup.visibility = View.VISIBLE
            // The minute count is multiplied by 60 before formatting, e.g. 30 minutes is passed as
            // 1800.
            binding.freeTimeText.text = R.string.pc_game_free_duration.formatString(this.gameData.durationMinutes() * 60)

            binding.coinLayout.visibility =
                if (this@GameConfirmNewDialog.showPcRecharge) View.VISIBLE else View.GONE
            binding.coinText.text = R.string.pc_coin_balance.formatString(
                (this.userInfo?.coins).orZero()
            )
            binding.coinArea.setOnClick {
                this@GameConfirmNewDialog.showFreeTimeRules()
            }
            // coin-only games do not count the platform free time
            val pcFreeTimeForLayout = if (this.gameData.isCoinOnly()) 0 else pcFreeTimeLeft
            // Today's remaining allowance under the daily PC free-time cap, zero when no trial
            // data exists.
            val pcDailyFreeTimeLimitRemain = trialGameRemain?.pcDailyFreeTimeAvailableTime.orZero()
            val pcCoinOnlyFreeTime = GameInfo.TimeCalculator.calculate(trialGameRemain, this.gameData)
            // Coin-only games count as limited-free only while the calculated coin-only free time
            // is positive; other games follow the game's own limit-free flag.
            val pcFreeTimeLimited =
                if (this.gameData.isCoinOnly()) pcCoinOnlyFreeTime > 0
                else this.gameData.isLimitFree()
            Logger.info("GameConfirmNewDialog", "pcDailyFreeTimeLimitRemain $pcDailyFreeTimeLimitRemain" +
                    ", pcCoinOnlyFreeTime $pcCoinOnlyFreeTime, isLimitFree $pcFreeTimeLimited")
            // Coin-only games hide the coin area and hint when no coin-only free time remains, and
            // show an available or unavailable message in limitText.
            if (this.gameData.isCoinOnly()) {
                if (pcCoinOnlyFreeTime > 0) {
                    binding.coinArea.show()
                    binding.coinHint.setTextOrGone(
                        R.string.limit_free_today_remain.formatString(
                            TimeFormatter.formatDuration(trialGameRemain?.todayFreeTime.orZero())
                        )
                    )
                    binding.limitText.setText(R.string.coin_only_free_time_available)
                } else {
                    binding.coinArea.hide()
                    binding.coinHint.hide()
                    binding.limitText.setText(R.string.coin_only_free_time_unavailable)
                }
            } else {
                binding.coinArea.show()
                // The hint for today's remaining limited-free time appears only for limit-free
                // games; otherwise it is hidden so no stale text from an earlier run remains.
                if (this.gameData.isLimitFree()) {
                    binding.coinHint.setTextOrGone(
                        R.string.limit_free_today_remain.formatString(
                            TimeFormatter.formatDuration(trialGameRemain?.todayFreeTime.orZero())
                        )
                    )
                } else {
                    binding.coinHint.hide()
                }
                // Shows the smaller of the daily remainder and the balance when a daily cap
                // exists. With a cap of 3600, remainder 1200 and balance 5000 it shows 1200; with
                // remainder 6000 it shows 5000; with no cap it always shows the balance.
                val showPcFreeTime = if (pcDailyFreeTimeLimit > 0
                    && pcDailyFreeTimeLimitRemain <= pcFreeTimeLeft
                ) pcDailyFreeTimeLimitRemain
                else pcFreeTimeLeft
                binding.limitText.text = R.string.pc_free_time_left.formatString(TimeFormatter.formatDuration(showPcFreeTime))
            }

            // Limited-free games always show the free-time layout with the limited background; the
            // button label depends on whether coin-only free time exists.
            if (pcFreeTimeLimited) {
                binding.freeTimeLayout.show()
                binding.freeTimeLayout.setBackgroundResource(R.drawable.free_time_limited_bg)
                binding.freeTimeBtn.text =
                    if (pcCoinOnlyFreeTime > 0) getString(R.string.coin_only_free_time_button)
                    else getString(R.string.limit_free_time_button)
            } else {
                // Otherwise the layout is shown when any source has time left. Coin-only games add
                // nothing here from platform free time because pcFreeTimeForLayout is zero for
                // them.
                binding.freeTimeLayout.visibility =
                    if (pcFreeTimeForLayout > 0 || pcCoinOnlyFreeTime > 0 || pcVipTimeLeft > 0) View.VISIBLE
                    else View.GONE
                binding.freeTimeLayout.setBackgroundResource(R.drawable.free_time_bg)
                binding.freeTimeBtn.setText(R.string.free_time_button)
            }

            // checkbox 相关
            binding.checkbox.visibility =
                if (this@GameConfirmNewDialog.cloudPcGuide) View.GONE
                else if (startGameButtonResp?.buttonList.isNullOrEmpty()
                    && !this.gameData.isCoinOnly()
                    && !pcFreeTimeLimited) View.VISIBLE
                else View.GONE

            // The free tag is bound only for games the policy marks as limited, and only while the
            // checkbox flag is unset or the limited date is active; its callback dismisses this
            // dialog.
            if ((!this@GameConfirmNewDialog.checkboxChecked || LimitedDateConfig.isLimitedDate())
                && ConstantsGame.GameTypePolicy.isLimitedGame(this.gameData.gameCode)
            ) {
                binding.freeTagView.setGameCode(this.gameData.gameCode) { dismiss() }
            }
        }

        // Guide texts fall back to fixed default labels when the guide config or its button texts
        // are missing or empty.
        if (this@GameConfirmNewDialog.cloudPcGuide) {
            val guide = this.gameData.cloudPcGuide()
            binding.cloudPcButton.text = guide?.buttonText().orEmpty().ifEmpty { "云电脑游玩" }
            binding.cloudPcImage.setTextOrGone(guide?.imageUrl())
            binding.playButton.show()
            binding.playButton.text = guide?.secondaryButtonText()
                .orEmpty().ifEmpty { "云游戏游玩" }
        }

        // A game detail with a non-empty gameId swaps the checkbox for the start button, which
        // overrides the checkbox visibility set above; guide mode never shows it.
        if (!this@GameConfirmNewDialog.cloudPcGuide && !this.gameData.gameDetail?.gameId().isNullOrEmpty()) {
            binding.checkbox.visibility = View.GONE
            binding.startButton.visibility = View.VISIBLE
            binding.startButton.text = this.gameData.gameDetail?.buttonText() ?: ""

            AnalyticsManager.reporter().track(
                "go_game_show", hashMapOf(
                    "gamecode" to (this.gameData.gameCode ?: "")
                )
            )
        }

        // The listener is set on every run even when the button is hidden. gameDetail is asserted
        // non-null because the button is visible only when a gameId exists. The game opens and the
        // dialog closes only for an AppCompatActivity host, but the click is reported in every
        // case.
        binding.startButton.setOnClick {
            if (hostActivity() is AppCompatActivity) {
                ServiceLocator.get(OpenGameService::class.java).openGame(
                    hostActivity() as AppCompatActivity,
                    this.gameData.gameDetail!!.gameId(), "game_confirm_dialog"
                )
                dismiss()
            }
            AnalyticsManager.reporter().track(
                "go_game_click", hashMapOf(
                    "gamecode" to (this.gameData.gameCode ?: "")
                )
            )
        }

        // Guide mode suppresses the download entry even if a download config was supplied.
        val downloadConfig =
            if (this@GameConfirmNewDialog.cloudPcGuide) null
            else downloadConfigResp?.getConfigInfo()
        downloadConfig?.let { config ->
            Logger.info(
                "GameConfirmNewDialog", "downloadUrl " + config.getDownloadUrl()
                        + ", pkg " + config.getPackageName()
            )
            config.setBtnText(getString(R.string.download_game_button))
            config.setTypeface(Typeface.DEFAULT_BOLD)
            EventReporter.tracker().track("game_download_show", hashMapOf(
                "from" to "start_window",
                "tagcode" to (this.gameData.tagCode ?: ""),
                "gamecode" to (this.gameData.gameCode ?: ""),
                "game_name" to (this.gameData.gameName ?: "")
            ))

            // Cleared first so repeated applyData runs replace the download view rather than
            // adding another one.
            binding.downloadContainer.removeAllViews()
            binding.downloadContainer.visibility = View.VISIBLE
            val view = ServiceLocator.getService("gaming", GamingService::class.java).createDownloadView(context, config)
            view.setOnClick {
                val downloadUrl = config.getDownloadUrl() ?: ""
                val downloadService = ServiceLocator.getService("game", DownloadGameService::class.java)
                // Branch order matters: the installed state is checked before downloading and
                // paused, and only the fallback starts a download. That path alone confirms and
                // dismisses; the others keep the dialog open.
                when {
                    downloadService.isInstalled(downloadUrl) -> {
                        EventReporter.tracker().track("start_local_game_click", hashMapOf(
                            "from" to "start_window",
                            "tagcode" to (this.gameData.tagCode ?: ""),
                            "gamecode" to (this.gameData.gameCode ?: ""),
                            "game_name" to (this.gameData.gameName ?: "")
                        ))

                        // The service may report the download as installed while the package is
                        // absent; then the downloaded file is installed instead of launched.
                        if (PackageHelper.isInstalled(config.getPackageName())) {
                            PackageHelper.launch(config.getPackageName())
                        } else {
                            downloadService.install(downloadUrl)
                        }
                    }
                    downloadService.isDownloading(downloadUrl) -> {
                        EventReporter.tracker().track("game_download_pause", hashMapOf(
                            "from" to "start_window",
                            "tagcode" to (this.gameData.tagCode ?: ""),
                            "gamecode" to (this.gameData.gameCode ?: ""),
                            "game_name" to (this.gameData.gameName ?: "")
                        ))

                        downloadService.pauseDownload(downloadUrl)
                    }
                    downloadService.isPaused(downloadUrl) -> {
                        EventReporter.tracker().track("game_download_continue", hashMapOf(
                            "from" to "start_window",
                            "tagcode" to (this.gameData.tagCode ?: ""),
                            "gamecode" to (this.gameData.gameCode ?: ""),
                            "game_name" to (this.gameData.gameName ?: "")
                        ))

                        downloadService.resumeDownload(downloadUrl)
                    }
                    else -> {
                        EventReporter.tracker().track("game_download_click", hashMapOf(
                            "from" to "start_window",
                            "tagcode" to (this.gameData.tagCode ?: ""),
                            "gamecode" to (this.gameData.gameCode ?: ""),
                            "game_name" to (this.gameData.gameName ?: "")
                        ))

                        downloadService.startDownload(
                            downloadUrl, this.gameData.gameCode ?: "",
                            config.getPackageName(),
                            DownloadGameService.DownloadScene.start_game_dialog
                        )
                        confirmAndDismiss()
                    }
                }
            }
            binding.downloadContainer.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp()))
        }

        // Server-sent start buttons are shown only outside guide mode and only when the list is
        // non-empty.
        val startGameButtonDialog =
            if (this@GameConfirmNewDialog.cloudPcGuide) false
            else !startGameButtonResp?.buttonList.isNullOrEmpty()

        binding.startButtonContainer.removeAllViews()
        binding.startButtonContainer.visibility =
            if (startGameButtonDialog) View.VISIBLE else View.GONE
        if (startGameButtonDialog) {
            // A view is created and a show event reported for each button; the show events are
            // sent again on every applyData run.
            startGameButtonResp?.buttonList.orEmpty().forEach {
                val buttonView = ServiceLocator.getService("gaming", GamingService::class.java).createStartButton(
                    context, it, gameData.gameCode
                ) { _ ->
                    this.reportPayButtonClick(it)
                }

                binding.startButtonContainer.addView(buttonView, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8.dp()
                })
                EventReporter.tracker().track("show_startgame_go_pay", hashMapOf(
                    "gamecode" to (this.gameData.gameCode ?: ""),
                    "type" to (startGameButtonResp!!.userGroupType ?: ""),
                    "people_list_id" to (startGameButtonResp!!.peopleListId ?: ""),
                    "link" to (it.action ?: "")
                ))
            }
        }

        // Bottom-tip priority: the download config's tip, then the start-button tip when those
        // buttons are shown, then the game detail's HTML, which becomes empty text when missing.
        if (!downloadConfig?.bottomTip.isNullOrEmpty()) {
            binding.bottomTip.setTextOrGone(downloadConfig?.bottomTip)
        } else if (startGameButtonDialog && !startGameButtonResp?.bottomTip.isNullOrEmpty()) {
            binding.bottomTip.setTextOrGone(startGameButtonResp?.bottomTip)
        } else {
            binding.bottomTip.setTextOrGone(
                Html.fromHtml(this.gameData.gameDetail?.bottomHtml() ?: "")
            )
        }
    }

    /**
     * startGameButtonResp is asserted non-null; this is only reached from buttons built while its
     * list was non-empty.
     */
    private fun reportPayButtonClick(button: StartGameDialogButton) {
        EventReporter.tracker().track("click_startgame_go_pay", hashMapOf(
            "gamecode" to (gameData.gameCode ?: ""),
            "type" to (startGameButtonResp!!.userGroupType ?: ""),
            "people_list_id" to (startGameButtonResp!!.peopleListId ?: ""),
            "link" to (button.action ?: "")
        ))
    }

    /**
     * Saves only when the checkbox is visible. A checked box stores the game's pcLimit, duration
     * and time window; an unchecked box passes a null record for the gameCode, and missing times
     * become 0.
     */
    private fun saveCheckboxState() {
        if (binding.checkbox.visibility != View.VISIBLE) return

        var record: GameRecordInfo? = null
        if (binding.checkbox.isChecked) {
            record = GameRecordInfo()
            record.pcLimit = gameData.pcLimit()
            record.duration = gameData.durationMinutes()
            record.startTime = gameData.timeInfo()?.startTime() ?: 0L
            record.endTime = gameData.timeInfo()?.endTime() ?: 0L
        }

        ServiceLocator.getService("gaming", GamingTrialService::class.java).saveRecord(gameData.gameCode ?: "", record)
    }

    /**
     * A property, not a lambda created on each call, so the same instance registered in onCreate
     * can be removed in onDismiss.
     */
    private val userInfoObserver = Observer<UserInfoResponse> {
        onUserInfoChanged(it)
    }

    /**
     * Null emissions are ignored, so the last known user info stays in use.
     */
    private fun onUserInfoChanged(resp: UserInfoResponse?) {
        resp?.let {
            this.userInfo = it
            if (dataReady) {
                applyData()
            }
        }
    }

    /**
     * Recomputes the same time values applyData uses and shows them as styled text in a tips
     * dialog opened from the coin area. Each highlighted value is spanned from its start index to
     * the builder's length right after it is appended.
     */
    private fun showFreeTimeRules() {
        val userInfo = this.userInfo
        val pcFreeTimeLeft = userInfo?.pcFreeTimeLeft ?: 0
        val pcDailyFreeTimeLimit = trialGameRemain?.pcDailyFreeTimeLimit ?: 0
        val pcDailyFreeTimeLimitRemain = trialGameRemain?.pcDailyFreeTimeAvailableTime.orZero()
        val pcCoinOnlyFreeTime = GameInfo.TimeCalculator.calculate(trialGameRemain, gameData)
        val pcFreeTimeLimited =
            if (gameData.isCoinOnly()) pcCoinOnlyFreeTime > 0
            else gameData.isLimitFree()

        val builder = SpannableStringBuilder()
        if (pcFreeTimeLimited) {
            builder.append("限免活动（限免时长仅在活动期有效）").append('\n')

            // The config value decides the validity line: "0" omits it, "1" uses the configured
            // tips if non-empty, and any other value, or empty tips, shows the game's end time as
            // a formatted date.
            val dateLimit = LimitedDateConfig.getValue("limited_date", "pc_open")
            if ("0" != dateLimit) {
                val tips =
                    if ("1" == dateLimit) LimitedDateConfig.getValue("limited_date", "pc_tips")
                    else null
                if (tips.isNullOrEmpty()) {
                    builder.append("有效期至：")
                    val color = ForegroundColorSpan(R.color.free_time_highlight.color())
                    val start = builder.length
                    builder.append(
                        TimeFormatter.formatDate(gameData.timeInfo()?.endTime().orZero(), "yyyy.MM.dd HH:mm:ss")
                    )
                    builder.setSpan(
                        color, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                } else {
                    val color = ForegroundColorSpan(R.color.free_time_highlight.color())
                    val start = builder.length
                    builder.append(tips)
                    builder.setSpan(
                        color, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                builder.append('\n')
            }
            builder.append("本日剩余限免时长：")
            val color = ForegroundColorSpan(R.color.free_time_highlight.color())
            val start = builder.length
            builder.append(TimeFormatter.formatDuration(trialGameRemain?.todayFreeTime.orZero()))
            builder.setSpan(
                color, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.append('\n')
                .append('\n')
        }
        // Coin-only games show only the availability message; other games show platform free time,
        // clamped by the daily remainder the same way as in applyData.
        if (gameData.isCoinOnly()) {
            builder.append(
                getString(
                    if (pcCoinOnlyFreeTime > 0) R.string.coin_only_free_time_available
                    else R.string.coin_only_free_time_unavailable
                )
            )
        } else {
            val showTimeLeft = if (pcDailyFreeTimeLimit > 0
                && pcDailyFreeTimeLimitRemain <= pcFreeTimeLeft
            ) pcDailyFreeTimeLimitRemain
            else pcFreeTimeLeft
            builder.append("平台免费时长")
                .append('\n')
                .append("共")
            val color = ForegroundColorSpan(R.color.free_time_highlight.color())
            val start = builder.length
            builder.append(TimeFormatter.formatDuration(showTimeLeft))
            builder.setSpan(
                color, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.append('\n')
            // When both weekly values are positive, only the this-week amount is shown.
            if (userInfo?.pcFreeTimeLeftThisWeek.orZero() > 0) {
                builder.append("下周四到期")
                    .append(TimeFormatter.formatDuration(userInfo?.pcFreeTimeLeftThisWeek.orZero()))
            } else if (userInfo?.pcFreeTimeLeftLastWeek.orZero() > 0) {
                builder.append("本周四到期")
                    .append(TimeFormatter.formatDuration(userInfo?.pcFreeTimeLeftLastWeek.orZero()))
            }
        }

        // The rules dialog opens on the host activity, not inside this dialog's content.
        TipsDialog(hostActivity())
            .setContent(builder)
            .setContentColor(R.color.free_time_rules_content.color())
            .setContentSize(12f)
            .setButtonText(R.string.free_time_rules_ok)
            .show()
    }

    /**
     * Dismisses first and then opens the action game code with extras. open_content is added only
     * when non-empty, and the guide config is passed when present. A host that is not an
     * AppCompatActivity still gets the dismissal, but no game opens.
     */
    private fun startActionGame() {
        val actionGameCode = gameData.actionGameCode()
        Logger.info("GameConfirmNewDialog", "startActionGame activity=${hostActivity()} gameCode=${gameData.gameCode} actionGameCode=$actionGameCode openType=${gameData.openType()} openContent=${gameData.openContent()}")
        dismiss()
        (hostActivity() as? AppCompatActivity)?.let { activity ->
            ServiceLocator.get(OpenGameService::class.java).openGameWithExtras(
                activity,
                actionGameCode,
                "game_confirm_dialog",
                hashMapOf<String, Any>().apply {
                    put("open_type", gameData.openType())
                    if (gameData.openContent().isNotEmpty()) {
                        put("open_content", gameData.openContent())
                    }
                    gameData.cloudPcGuide()?.let { put("local_param_cloud_pc_guide_config", it) }
                }
            )
        }
    }

    /**
     * Order: dismiss, which also removes the user-info observer; then save the checkbox state,
     * which reads the still-bound views; then notify the caller.
     */
    private fun confirmAndDismiss() {
        dismiss()
        saveCheckboxState()
        confirmCallback?.call()
    }

    companion object
}
