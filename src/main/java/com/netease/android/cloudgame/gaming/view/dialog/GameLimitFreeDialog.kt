/*
 * Shows a confirmation dialog before a trial game starts, filling a button-panel layout with the
 * game's name, icon, price or free-time text, an optional jump-to-game button, an optional
 * download control and a bottom hint. The caller may set remainResp, downloadConfigResp and
 * dismissCallback before the dialog is shown. onCreate binds the layout, wires the positive
 * button, then runs applyData at once or after fetching the remaining trial time. applyData reads
 * the lateinit binding, so it must not run before onCreate. The text shown depends on three
 * inputs: the limit-time response, whether the game is free now, and the account's stored VIP and
 * free-time values.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.show
import app.device.CustomizeSettingsConfig
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.binding3.ButtonPanelBinding
import app.res2.ServiceLocator
import logging.Logger
import app.report.ReportServiceHolder
import resources.R

/**
 * isCountdownLimited and isPc are computed once, when the dialog is constructed, from the
 * trialGame passed in; later changes to that object do not update them.
 */
class GameLimitFreeDialog(activity: Activity, private val trialGame: GameInfo) : BaseDialog2(activity) {

    private val tag = "GameLimitFreeDialog"

    /**
     * Left null by the caller, it is fetched in onCreate. Once set, it decides the limited-time
     * branch and the daily-free lines.
     */
    var remainResp: TrialGameRemainResp? = null
    /**
     * When its configInfo is non-null, applyData adds a download view, and a non-empty bottomTip
     * replaces the start-game tips as the hint.
     */
    var downloadConfigResp: GameDownloadConfigResp? = null
    /**
     * Called after dismiss by the positive button and by the start-download branch; the jump
     * button and the other download branches do not call it.
     */
    var dismissCallback: Callback? = null

    /**
     * Assigned only in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ButtonPanelBinding
    /**
     * True when the original per-minute price is above the current one, e.g. 10 > 5; the PC body
     * text then adds the struck-through original hourly price.
     */
    private val isCountdownLimited =
        trialGame.oriCoinsConsumePerMinute > trialGame.coinsConsumePerMinute
    /**
     * Only an exact lowercase "pc" counts; any other gameType, null included, takes the mobile
     * layout and text.
     */
    private val isPc = "pc" == trialGame.gameType

    init {
        // Set in init so contentView exists by the time onCreate binds it.
        setContentLayout(R.layout.game_limit_free_dialog)
    }
    /**
     * Mutates and returns the same builder. It adds a space only when text is already there, so
     * the two prices never run together. Example: oriCoinsConsumePerMinute 10 formats the unit
     * string with 600 before wrapping it in the per-minute price string.
     */
    private fun appendStrikethroughTime(builder: SpannableStringBuilder): SpannableStringBuilder {
        if (builder.isNotEmpty()) {
            builder.append(" ")
        }
        val span = arrayOf(
            StrikethroughSpan(),
            ForegroundColorSpan(getColor(R.color.strikethroughColor))
        )
        // start is captured before appending, so both spans cover only the new price text, not the
        // current price before it.
        val start = builder.length
        builder.append(
            getFormattedString(
                R.string.price_per_minute,
                getFormattedString(R.string.n_unit, 60 * trialGame.oriCoinsConsumePerMinute)
            )
        )
        span.forEach {
            // Both spans cover the same range. INCLUSIVE_EXCLUSIVE extends them over text inserted
            // at the start but not at the end, so later appends stay unstyled.
            builder.setSpan(it, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * The index selects from the limitTypeTitles and limitTypeSuffixes arrays. An unknown type
     * gives -1, getOrNull returns null, and orEmpty turns both into "".
     */
    private fun getLimitTypeIndex(resp: TrialGameRemainResp): Int {
        return when (resp.limitType) {
            "daily" -> 0
            "weekly" -> 1
            "monthly" -> 2
            else -> -1
        }
    }

    /**
     * The three pricing branches run in priority order: limited-time response, then free-now game,
     * then neither, which leaves the layout's default text. After them the jump button, download
     * view and hint are handled in every case.
     */
    fun applyData() {
        binding.extraText.text = trialGame.name
        // Reassigning layoutParams, not only mutating them, makes the view request a new layout:
        // 128dp for PC, 90dp for mobile.
        binding.roundCornerFrame.layoutParams =
            binding.roundCornerFrame.layoutParams.also { it.height = if (isPc) 128.dp() else 90.dp() }
        binding.roundCornerFrame.setCornerRadius((if (isPc) 4 else 20).dp().toFloat())

        // The cover is used when icon is null or empty.
        ImageLoader
            .load(
                context,
                binding.iconImage,
                if (trialGame.icon.isNullOrEmpty()) trialGame.cover else trialGame.icon,
                R.color.placeholder
            )

        // 试玩信息
        val pcFreeTimeLeft =
            ServiceLocator.get(UserInfoService::class.java)
                .loadAccountInt(AccountKey.PC_FREE_TIME_LEFT, 0)
        val mobileFreeTimeLeft =
            ServiceLocator.get(UserInfoService::class.java)
                .loadAccountInt(AccountKey.MOBILE_FREE_TIME_LEFT, 0)
        val isMobileVip =
            ServiceLocator.get(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.IS_VIP, false)
        // True only when the stored remaining free-user time is above zero.
        val isMobileFreeUser =
            ServiceLocator.get(UserInfoService::class.java)
                .loadAccountInt(AccountKey.MOBILE_FREE_USER_TIME_LEFT, 0) > 0
        Logger.d(
            tag,
            "isPc $isPc, pcFreeTimeLeft $pcFreeTimeLeft, mobileFreeTimeLeft $mobileFreeTimeLeft, isMobileVip $isMobileVip, isMobileFreeUser $isMobileFreeUser"
        )

        // A limited-time response wins even when the game is also free now.
        if (remainResp?.isLimitTime == true) {
            // remainResp is a mutable property, so no smart cast applies. It is non-null here
            // because the condition above required it.
            val index = getLimitTypeIndex(remainResp!!)
            // 限时免费
            val limitTypeTitle =
                CGApp.getResources().getStringArray(R.array.limitTypeTitles).getOrNull(index)
                    .orEmpty()
            val suffixUnit =
                CGApp.getResources().getStringArray(R.array.limitTypeSuffixes).getOrNull(index)
                    .orEmpty()

            binding.bodyText.visibility = View.GONE
            binding.noteText.setText(R.string.base_limit_free_dialog_free)
            binding.footerText.text =
                getFormattedString(
                    R.string.base_limit_free_dialog_free_countdown,
                    limitTypeTitle,
                    TimeUtils.formatDuration(remainResp!!.limitTime)
                )

            // With an unknown limitType the suffix is empty here.
            binding.captionText.setTextOrHide(suffixUnit)
        } else if (trialGame.isGameFreeNow()) {
            // 限免文案
            binding.bodyText.visibility = View.VISIBLE
            binding.bodyText.setTextColor(getColor(R.color.accentColor))
            binding.headerText.visibility = View.VISIBLE
            binding.noteText.text =
                getString(
                    if (isPc) {
                        R.string.base_start_game_limit_time_pc
                    } else {
                        R.string.base_start_game_limit_time_mobile
                    }
                )

            // When gameFree or its end time is missing, 0L is formatted instead.
            val endTime =
                TimeUtils.formatDate(trialGame.gameFree?.getEndTime() ?: 0L, "yyyy.MM.dd HH:mm:ss")
            val appendText = StringBuilder()
            // A null todayFreeTime becomes 0 through intOrZero before it is formatted.
            if (remainResp?.isDailyFree == true) {
                appendText.append(
                    getFormattedString(
                        R.string.base_limit_time_remain_daily,
                        TimeUtils.formatDuration(remainResp?.todayFreeTime.intOrZero())
                    )
                )
            }

            if (isPc) {
                // pc 限免
                binding.footerText.text = getFormattedString(R.string.base_limit_time_until, endTime)
                // On PC the caption holds only the optional daily-free line.
                binding.captionText.setTextOrHide(appendText)
                // Example: coinsConsumePerMinute 5 shows the accent-colored price for 300. The
                // struck original price follows when isCountdownLimited is true, then, on a new
                // line, pcDailyFreeTimeLimit when it is above 0.
                binding.bodyText.text = SpannableStringBuilder().apply {
                    val span = ForegroundColorSpan(getColor(R.color.accentColor))
                    val start = this.length
                    append(
                        getFormattedString(R.string.n_unit_price, trialGame.coinsConsumePerMinute * 60)
                    )
                    setSpan(span, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    if (isCountdownLimited) {
                        appendStrikethroughTime(this)
                    }

                    val freeTimeLeft = remainResp?.pcDailyFreeTimeLimit ?: 0
                    if (freeTimeLeft > 0) {
                        // Concatenating with "\n" turns the fromHtml result into a String, so only
                        // its plain text is kept, not its styling.
                        append(
                            "\n" + Html.fromHtml(
                                getFormattedString(
                                    R.string.base_limit_time_remain_today_used_up_tag,
                                    TimeUtils.formatDuration(freeTimeLeft)
                                )
                            )
                        )
                    }
                }

                // The remote setting is read by section and key, with the bundled string as
                // default, and rendered as HTML.
                binding.headerText.text = Html.fromHtml(
                    CustomizeSettingsConfig.getStringOrDefault(
                        "pc_startgame", "pc_startgame", getString(
                            R.string.base_pc_start_game
                        )
                    )
                )
            } else {
                // mobile 限免
                binding.bodyText.visibility = View.GONE

                // VIP and free-user accounts share this path: footer text from remote config,
                // footer frame hidden, and an HTML caption built from templates.
                if (isMobileVip || isMobileFreeUser) {
                    // mobile 会员或免费用户
                    val vipText = CustomizeSettingsConfig.getStringOrDefault(
                        "mobile_startgame",
                        "vip_nolimit_tips",
                        getString(R.string.new_vip_nolimit_tips)
                    )

                    val notVipText = CustomizeSettingsConfig.getStringOrDefault(
                        "mobile_startgame",
                        "new_nolimit_tips",
                        getString(R.string.new_vip_free_user)
                    )

                    // When both flags are true, the VIP text is chosen.
                    binding.footerText.text = Html.fromHtml(if (isMobileVip) vipText else notVipText)
                    binding.footerFrameLayout.hideView()

                    val freeInfo = StringBuilder()
                    // The end-time line is added only for a positive end time, so a missing
                    // gameFree adds nothing.
                    if ((trialGame.gameFree?.getEndTime() ?: 0L) > 0L) {
                        val endTimeTpl = CustomizeSettingsConfig.getStringOrDefault(
                            "mobile_startgame",
                            "free_information_end_time",
                            getString(R.string.free_information_end_time)
                        )
                        // The placeholder is replaced case-insensitively; a template without
                        // {endTime} is used as it stands.
                        freeInfo.append(endTimeTpl.replace("{endTime}", endTime, true))
                    }

                    if (remainResp?.isDailyFree == true) {
                        val dailyTimeTpl = CustomizeSettingsConfig.getStringOrDefault(
                            "mobile_startgame",
                            "free_information_daily_time",
                            getString(R.string.free_information_daily_time)
                        )
                        val duration = TimeUtils.formatDuration(remainResp?.todayFreeTime.intOrZero())
                        // The break is added even when no end-time line precedes it, so the
                        // caption can open with an empty line.
                        freeInfo.append("<br/>")
                        freeInfo.append(dailyTimeTpl.replace("{dailyFreeTime}", duration, true))
                    }

                    val freeInfoStr = freeInfo.toString()
                    // isNotBlank hides the caption when neither template line was added.
                    if (freeInfoStr.isNotBlank()) {
                        binding.captionText.show()
                        binding.captionText.text = Html.fromHtml(freeInfoStr)
                    } else {
                        binding.captionText.hideView()
                    }

                    binding.headerText.text = Html.fromHtml(
                        CustomizeSettingsConfig.getStringOrDefault(
                            "mobile_startgame",
                            "mobile_startgame_vip_new",
                            getString(R.string.base_mobile_vip_start_game)
                        )
                    )
                } else {
                    // mobile 限时，非会员
                    binding.footerText.text = getFormattedString(R.string.base_limit_time_until, endTime)

                    // This reuses appendText from the daily check; the "\n" is prepended even when
                    // that line is absent.
                    if (mobileFreeTimeLeft > 0) {
                        appendText.append(
                            "\n" + getFormattedString(
                                R.string.base_limit_time,
                                TimeUtils.formatDuration(mobileFreeTimeLeft)
                            )
                        )
                    }

                    binding.captionText.setTextOrHide(appendText)
                    binding.headerText.text = Html.fromHtml(
                        CustomizeSettingsConfig.getStringOrDefault(
                            "mobile_startgame",
                            "mobile_startgame_free",
                            getString(R.string.base_mobile_start_game_free)
                        )
                    )
                }
            }
        }

        // 游戏跳转按钮
        if (!trialGame.params?.getStartGameGoCode().isNullOrEmpty()) {
            binding.negativeButton.let {
                it.visibility = View.VISIBLE
                it.text = trialGame.params?.getStartGameGoButton() ?: ""
                ApplicationHolder.getReportService()
                    .userV2("go_game_show", hashMapOf<String, Any>("gamecode" to trialGame.gameCode.orEmpty()))
            }
        }
        // The listener is attached in every case. The game is launched and the dialog dismissed
        // only when the host is an AppCompatActivity, while the click is reported either way.
        binding.negativeButton.setDebouncedClickListener {
            val activity = activity
            if (activity is AppCompatActivity) {
                ServiceLocator.get(GameLauncher::class.java)
                    .startGame(
                        activity,
                        trialGame.params!!.getStartGameGoCode(),
                        "game_confirm_dialog"
                    )
                dismiss()
            }
            ApplicationHolder.getReportService()
                .userV2(
                    "go_game_click",
                    hashMapOf<String, Any>("gamecode" to trialGame.gameCode.orEmpty())
                )
        }

        // Handled only when the download response and its configInfo are both present.
        downloadConfigResp?.configInfo?.let { configInfo ->
            Logger.d(
                tag,
                "downloadUrl ${configInfo.downloadUrl}, pkg ${configInfo.packageName}"
            )
            // Button text and bold typeface are written onto configInfo before the view is created
            // from it.
            configInfo.btnText = getString(R.string.game_download_view_download)
            configInfo.typeface = Typeface.DEFAULT_BOLD

            ReportServiceHolder.getService().userV2(
                "game_download_show",
                hashMapOf<String, Any>(
                    "from" to "start_window",
                    "tagcode" to trialGame.tagCode.orEmpty(),
                    "gamecode" to trialGame.gameCode.orEmpty(),
                    "game_name" to trialGame.name.orEmpty()
                )
            )

            binding.rootFrameLayout.visibility = View.VISIBLE
            // This container is made visible only here, so it stays in its layout state when no
            // download config exists.
            val view = ServiceLocator.getService("gaming", GamingService::class.java)
                .createDownloadView(context, configInfo)
            // Checks run in order: downloaded, then downloading, then paused, else start. Example:
            // a finished file launches the installed package when it has a launch intent;
            // otherwise it opens the downloaded file.
            view.setDebouncedClickListener {
                // A null download URL becomes "", and that empty key is passed to every check.
                val url = configInfo.downloadUrl ?: ""
                val downloadMgr = ServiceLocator.getService("game", DownloadGameService::class.java)
                if (downloadMgr.isGameDownloaded(url)) {
                    ReportServiceHolder.getService().userV2(
                        "start_local_game_click",
                        hashMapOf<String, Any>(
                            "from" to "start_window",
                            "tagcode" to trialGame.tagCode.orEmpty(),
                            "gamecode" to trialGame.gameCode.orEmpty(),
                            "game_name" to trialGame.name.orEmpty()
                        )
                    )
                    val launcher = AppLauncher
                    if (launcher.hasLaunchIntent(configInfo.packageName)) {
                        launcher.launchApp(configInfo.packageName)
                    } else {
                        downloadMgr.openGameFile(url)
                    }
                } else if (downloadMgr.isDownloading(url)) {
                    ReportServiceHolder.getService().userV2(
                        "game_download_pause",
                        hashMapOf<String, Any>(
                            "from" to "start_window",
                            "tagcode" to trialGame.tagCode.orEmpty(),
                            "gamecode" to trialGame.gameCode.orEmpty(),
                            "game_name" to trialGame.name.orEmpty()
                        )
                    )
                    downloadMgr.pauseDownload(url)
                } else if (downloadMgr.isPaused(url)) {
                    ReportServiceHolder.getService().userV2(
                        "game_download_continue",
                        hashMapOf<String, Any>(
                            "from" to "start_window",
                            "tagcode" to trialGame.tagCode.orEmpty(),
                            "gamecode" to trialGame.gameCode.orEmpty(),
                            "game_name" to trialGame.name.orEmpty()
                        )
                    )
                    downloadMgr.resumeDownload(url)
                } else {
                    ReportServiceHolder.getService().userV2(
                        "game_download_click",
                        hashMapOf<String, Any>(
                            "from" to "start_window",
                            "tagcode" to trialGame.tagCode.orEmpty(),
                            "gamecode" to trialGame.gameCode.orEmpty(),
                            "game_name" to trialGame.name.orEmpty()
                        )
                    )
                    // Only this branch dismisses the dialog and fires dismissCallback; pause,
                    // resume and launch leave the dialog open.
                    ServiceLocator.getService("game", DownloadGameService::class.java)
                        .startGameDownload(
                            url,
                            trialGame.gameCode.orEmpty(),
                            configInfo.packageName,
                            DownloadGameService.DownloadScene.start_game_dialog
                        )
                    dismiss()
                    dismissCallback?.call()
                }
            }
            // -1 is MATCH_PARENT, so the view fills the width at a fixed 40dp height.
            binding.rootFrameLayout.addView(view, FrameLayout.LayoutParams(-1, 40.dp()))
        }

        // A non-empty bottomTip is shown as given; otherwise the start-game tips are parsed as
        // HTML, and a missing params gives "".
        val hintText = if (!downloadConfigResp?.configInfo?.bottomTip.isNullOrEmpty()) {
            downloadConfigResp?.configInfo?.bottomTip!!
        } else {
            Html.fromHtml(trialGame.params?.getStartGameTips().orEmpty())
        }
        binding.hintText.setTextOrHide(hintText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // contentView exists because init set the content layout; binding must be assigned before
        // applyData runs.
        binding = ButtonPanelBinding.bind(contentView!!)

        binding.positiveButton.setCornerRadius(24.dp().toFloat())
        // The dialog is dismissed first, then the callback fires.
        binding.positiveButton.setDebouncedClickListener {
            dismiss()
            dismissCallback?.call()
        }

        // With no response supplied, applyData runs only when the trial-time request answers,
        // after the result is stored in remainResp. Until then the dialog shows the bare layout.
        if (remainResp == null) {
            ServiceLocator.getService("game", GameService::class.java)
                .requestTrialTimeRemain(
                    trialGame.gameCode.orEmpty(),
                    SimpleHttp.ResponseCallback<TrialGameRemainResp> { resp ->
                        remainResp = resp
                        applyData()
                    }
                )
        } else {
            applyData()
        }
    }
}
