/*
 * Shows a game's name, icon and its limited-free high-tier play time, along with how the platform
 * will consume free and experience time. The caller can set remainResp before the dialog is shown.
 * Otherwise onCreate requests the data from the game service and fills the views when it arrives.
 * updateViews picks one of three text layouts by a fixed priority. The confirm button dismisses
 * the dialog and then invokes callback.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.binding3.GameDetailBinding
import app.contract.UserInfoService
import app.res2.ServiceLocator
import resources.R
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide

class UltimateGameDailyFreeTimeDialog(
    activity: Activity,
    private val info: GameInfo
) : BaseDialog2(activity) {
    private lateinit var binding: GameDetailBinding
    /**
     * Set by the caller to skip the request. When it is null at onCreate, it is filled from the
     * service reply.
     */
    var remainResp: TrialGameRemainResp? = null
    /**
     * Invoked after dismissal when the confirm button is pressed; in this class only that click
     * calls it.
     */
    var callback: Callback? = null

    init {
        setContentView(R.layout.ultimate_daily_free_time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the content view is missing, so the binding depends on the layout set
        // in init.
        val contentView = contentView()!!
        binding = GameDetailBinding.bind(contentView)

        binding.confirmButton.setCornerRadius(dp(24).toFloat())

        binding.confirmButton.setDebouncedClickListener {
            dismiss()
            this.callback?.call()
        }
        if (remainResp == null) {
            val service = ServiceLocator.getService("game", GameService::class.java)
            // remainResp is stored before updateViews runs, so the update reads the fresh reply.
            service.requestTrialTimeRemain(info.gameCode ?: "", {
                remainResp = it
                updateViews()
            })
        } else {
            updateViews()
        }
    }

    private fun updateViews() {
        // Every value falls back to 0 when remainResp is null. That steers the layout to the
        // generic branch unless the IS_VIP check returns true.
        val totalTime = remainResp?.userUltimateFreeLimitTimeSecond ?: 0
        val dailyTime = remainResp?.userUltimateDailyTime1 ?: 0
        val remainTime = remainResp?.userUltimateDailyTime2 ?: 0
        val dailyLeftTime = remainResp?.userUltimateDailyFreeLeftTime ?: 0
        binding.statusText.text = info.name
        val imageUrl = if (info.icon.isNullOrEmpty()) info.cover else info.icon
        ImageLoader.load(context, binding.avatarImage, imageUrl, R.color.placeholder)
        // 判断标准
        val limitFree = ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.IS_VIP, false)
        val limitClo = ServiceLocator.get(UserInfoService::class.java).loadAccountInt(AccountKey.MOBILE_FREE_TIME_LEFT, 0)
        val endTime = remainResp?.userUltimateDailyFreeEndTime ?: 0L
        val localTime = endTime
        // The end time is passed to formatDate as-is, with no conversion, and falls back to 0 when
        // there is no reply.
        var timeStr = TimeUtils.formatDate(localTime, "yyyy.MM.dd HH:mm:ss")
        binding.timeText.text = "高配限免至：$timeStr"
        // 显示优先级如下
        val coinBuilder = StringBuilder()
        // Priority order: positive daily and remaining experience time wins first, then the IS_VIP
        // check, then the generic rule. For example, dailyTime 3600, remainTime 0 and a false flag
        // fall through to the generic branch.
        if (dailyTime > 0 && remainTime > 0) {
            coinBuilder.append(getFormattedString(R.string.dialog_ultimate_daily_free_time, TimeUtils.formatDuration(dailyTime)))
            coinBuilder.append("\n您今日剩余高配体验时长：" + TimeUtils.formatDuration(remainTime))
            binding.countText.text = "限免期间不消耗高配体验时长"
            binding.subtitleText.text =
                "平台将优先消耗限免时长，限免时长用完/限免结束后将开始消耗您的高配体验时长"
            binding.subtitleText.setTextColor(getColor(R.color.secondary))
            binding.titleText.visibility = View.GONE
        } else if (limitFree) {
            coinBuilder.append(getFormattedString(R.string.dialog_ultimate_daily_free_time, TimeUtils.formatDuration(dailyTime)))
            // Only this branch hides containerLayout and leaves the subtitle's color unchanged.
            binding.containerLayout.visibility = View.GONE
            binding.subtitleText.text = "平台将优先消耗高配限免时长，限免结束后需额外购买高配会员游玩"
            binding.titleText.visibility = View.GONE
        } else {
            // 通用规则
            if (totalTime > 0 && dailyTime > 0) {
                coinBuilder.append(getFormattedString(R.string.dialog_ultimate_daily_free_time, TimeUtils.formatDuration(dailyTime)))
                // The mobile free-time line is added only when total and daily free time are
                // positive and the stored MOBILE_FREE_TIME_LEFT value is above 0. For example,
                // totalTime 7200, dailyTime 3600 and limitClo 1800 give two lines.
                if (limitClo > 0) {
                    coinBuilder.append("\n" + getFormattedString(R.string.gaming_info_limit_free_mobile, TimeUtils.formatDuration(limitClo)))
                }
                binding.countText.text = getString(R.string.dialog_free_time_count)
                binding.subtitleText.text = "平台将优先消耗限免时长，限免时长用完/限免结束后将开始消耗您的手游免费时长"
            } else {
                coinBuilder.append(getFormattedString(R.string.dialog_ultimate_daily_free_time, TimeUtils.formatDuration(dailyTime)))
                binding.countText.text = getString(R.string.dialog_free_time_count)
                binding.subtitleText.text = "平台将优先消耗限免时长，限免时长用完/限免结束后将开始消耗您的手游免费时长"
            }
            binding.subtitleText.setTextColor(getColor(R.color.secondary))
            binding.titleText.visibility = View.GONE
        }
        // Every branch appends the daily free line, so the builder always holds text at this
        // point.
        binding.priceText.setTextOrHide(coinBuilder)
    }
}
