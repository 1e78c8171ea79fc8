/*
 * Shows two cards, PC free time and mobile free time, built from three values held by the account
 * service's user info view model: user info, ultimate game info and start-game VIP config. The
 * fields start from the current LiveData values when the presenter is built. onAttach adds
 * forever-observers that store each new value and call updateView, and onDetach removes them.
 * updateView recomputes the card texts from the three cached fields, so the order in which
 * observers fire does not change the result. buildTimeText styles a formatted duration so the
 * digits show large and the unit words show small and grey.
 */
package com.netease.android.cloudgame.presenter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.plugin.account.view.PcTimeLeftDialog
import com.netease.android.cloudgame.plugin.export.data.StartGameVipConfig
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.UserUltimateGameInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.longOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.sp2px
import com.netease.android.cloudpc.R
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.ui.binding2.FreeTimeBinding
import kotlin.math.max
import logging.Logger
import app.res2.ServiceLocator
import app.text.CenteredImageSpan

/**
 * The binding must expose the pcFreeTime and mobileFreeTime sub-bindings, and its root is the view
 * this presenter manages.
 */
class LoginFreeTimePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: FreeTimeBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    /**
     * Log tag for the state summary written by updateView.
     */
    private val TAG = "LoginFreeTimePresenter"

    /**
     * Null until account data loads, and updateView returns early while it is null.
     */
    private var userInfo: UserInfoResponse? = ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.value
    /**
     * May stay null, in which case isUltimate in updateView is false and the ultimate branch is
     * skipped.
     */
    private var ultimateGameInfo: UserUltimateGameInfo? = ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().gameInfoViewModel.getInfo().value
    /**
     * Read only by the regular and daily VIP branch to build the daily-minutes tip.
     */
    private var startGameVipConfig: StartGameVipConfig? = ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().startGameVipConfig.value
    /**
     * Looks for the day, hour and minute unit strings in order. Each digit run before a unit gets
     * 14sp, and the unit itself gets grey 10sp. With units d, h and m, "2d5h" gives digits [0,1)
     * and unit [1,2), then digits [2,3) and unit [3,4). The minute unit is not found, so that step
     * adds no span.
     */
    private fun buildTimeText(value: Int): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(TimeUtils.formatDuration(value))

        // 缩小天/小时/分钟文字，剩余数字保持大
        val dayIndex = ssb.indexOf(getResString(R.string.time_unit_day), ignoreCase = false)
        // Marks the end of the last unit found. If there is no day unit it stays 0, so the hour
        // digits are styled from the start of the text.
        var endIndex = 0
        if (dayIndex >= 0) {
            ssb.setSpan(
                AbsoluteSizeSpan(14.sp2px()),
                0,
                dayIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Moves past the unit so the next search and the next digit span begin after it.
            endIndex = dayIndex + getResString(R.string.time_unit_day).length
            ssb.setSpan(
                ForegroundColorSpan(R.color.color_b4c0c9.getResColor()),
                dayIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // This size span overlaps the color span on the same range, so the unit is both grey
            // and small.
            ssb.setSpan(
                AbsoluteSizeSpan(10.sp2px()),
                dayIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Searching from endIndex skips text already styled. If the hour unit is missing, endIndex
        // does not move and the minute digits span from the end of the day unit.
        val hourIndex = ssb.indexOf(getResString(R.string.time_unit_hour), startIndex = endIndex, ignoreCase = false)
        if (hourIndex >= 0) {
            ssb.setSpan(
                AbsoluteSizeSpan(14.sp2px()),
                endIndex,
                hourIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            endIndex = hourIndex + getResString(R.string.time_unit_hour).length
            ssb.setSpan(
                ForegroundColorSpan(R.color.color_b4c0c9.getResColor()),
                hourIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(
                AbsoluteSizeSpan(10.sp2px()),
                hourIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Same step for minutes. Any text after the last unit found keeps the default style.
        val minuteIndex = ssb.indexOf(getResString(R.string.time_unit_minute), startIndex = endIndex, ignoreCase = false)
        if (minuteIndex >= 0) {
            ssb.setSpan(
                AbsoluteSizeSpan(14.sp2px()),
                endIndex,
                minuteIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            endIndex = minuteIndex + getResString(R.string.time_unit_minute).length
            ssb.setSpan(
                ForegroundColorSpan(R.color.color_b4c0c9.getResColor()),
                minuteIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(
                AbsoluteSizeSpan(10.sp2px()),
                minuteIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The returned text is used for both the PC timer and the mobile timer.
        return ssb
    }

    /**
     * Fills the PC card first. It then either hides the mobile card, in one configured layout, or
     * fills the mobile card from the first matching state: ultimate, regular or daily VIP, free
     * interval, experience free, or plain time left.
     */
    private fun updateView() {
        // With no user info, the views keep whatever they showed before.
        val userInfo = userInfo ?: return

        // PC 免费时长
        if (userInfo.hasPcFreeTimeLeft()) {
            // Cooperation accounts do not see the timer. They get the coin-pay tip that the
            // no-time branch also uses.
            if (!userInfo.pcCooperation) {
                // PC免费时长
                setTextOrHide(binding.pcFreeTime.timeText, buildTimeText(userInfo.pcFreeTimeLeft))
                setTextOrHide(
                    binding.pcFreeTime.titleText,
                    SpannableStringBuilder()
                        .append(getResString(R.string.common_unicode_obj))
                        .append(getResString(R.string.app_mine_ui_pc_free_time_title)).also {
                            // The span covers index 0, the first character from
                            // common_unicode_obj, and draws the clock icon in its place.
                            it.setSpan(CenteredImageSpan(R.drawable.mine_ui_icon_time_clock.getResDrawable()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                )

                // PC周免时长过期
                if (userInfo.pcFreeTimeLeftThisWeek > 0 || userInfo.pcFreeTimeLeftLastWeek > 0) {
                    setTextOrHide(
                        binding.pcFreeTime.tipText, if (userInfo.pcFreeTimeLeftThisWeek > 0) {
                            formatResString(R.string.account_pc_corn_expire_next_week, TimeUtils.formatDuration(userInfo.pcFreeTimeLeftThisWeek))
                        } else {
                            formatResString(R.string.account_pc_corn_expire_this_week, TimeUtils.formatDuration(userInfo.pcFreeTimeLeftLastWeek))
                        }
                    )
                    binding.pcFreeTime.detailLayout.setVisibility(View.VISIBLE)
                    binding.pcFreeTime.detailText.setText(getResString(R.string.app_mine_ui_pc_free_time_detail))
                    // The listener is set again on each update. The dialog opens only when the
                    // context resolves to an activity.
                    binding.pcFreeTime.detailLayout.setDebouncedClickListener {
                        // 打开PC剩余时长弹窗
                        context.getActivity()?.let {
                            PcTimeLeftDialog(it).show()
                        }
                    }
                } else {
                    // With no weekly amounts, both the detail entry and the tip are hidden.
                    binding.pcFreeTime.detailLayout.setVisibility(View.GONE)
                    binding.pcFreeTime.tipText.setVisibility(View.GONE)
                }
            } else {
                // Same hiding as the no-free-time branch below, so cooperation and no-time
                // accounts look the same.
                binding.pcFreeTime.detailLayout.setVisibility(View.GONE)
                binding.pcFreeTime.timeText.setVisibility(View.GONE)
                setTextOrHide(
                    binding.pcFreeTime.titleText,
                    getResString(R.string.account_pc_coin_pay_tip)
                )
                binding.pcFreeTime.tipText.setVisibility(View.GONE)
            }
        } else {
            binding.pcFreeTime.detailLayout.setVisibility(View.GONE)
            binding.pcFreeTime.timeText.setVisibility(View.GONE)
            setTextOrHide(
                binding.pcFreeTime.titleText,
                getResString(R.string.account_pc_coin_pay_tip)
            )
            binding.pcFreeTime.tipText.setVisibility(View.GONE)
        }

        // When this config check passes, the mobile card is hidden and the PC card is laid out
        // alone. The guideline moves, the extra view appears, and detailLayout gets rounded
        // corners and is centered vertically with a right margin. The early return also skips the
        // marquee call at the end.
        if (CustomizeSettingsConfig.alwaysAllowed("limit_mobilegame_show", "recharge_new", DeviceBrandList.INSTANCE.getBrandListTertiary())) {
            binding.mobileFreeTime.root.setVisibility(View.GONE)
            binding.pcFreeTime.guideline.setGuidelineBegin(16.dp2px())
            binding.pcFreeTime.extraView.setVisibility(View.VISIBLE)
            binding.pcFreeTime.detailLayout.setCornerRadii(10.dp2px().toFloat(), 10.dp2px().toFloat(), 10.dp2px().toFloat(), 10.dp2px().toFloat())
            // The cast requires detailLayout to sit directly inside a ConstraintLayout. Assigning
            // layoutParams again below applies the changed constraints.
            val lp = binding.pcFreeTime.detailLayout.layoutParams as ConstraintLayout.LayoutParams
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightMargin = 16.dp2px()
            binding.pcFreeTime.detailLayout.layoutParams = lp
            return
        }

        // Both times come from the same response, so the check uses the server's current time
        // rather than the device clock.
        val isUltimate = ultimateGameInfo?.let {
            it.gameLimitMobileVip.userGameUltimateVipEndTime >= it.currentTime
        } ?: false
        val isVip = userInfo.isVip()
        // The !! holds because isUltimate is only true when ultimateGameInfo was non-null. End
        // times that differ by less than 60, such as 1000 and 1030, count as the same membership.
        val isPlusVipEqualsVip = if (isUltimate && isVip) {
            Math.abs(ultimateGameInfo!!.gameLimitMobileVip.userGameUltimateVipEndTime - userInfo.vip!!.endTime) < 60
        } else {
            false
        }
        val isDailyVipInEffective = userInfo.isNowDailyVip
        // A VIP whose end time matches the ultimate one, or one whose daily VIP is in effect, does
        // not count as regular here.
        val isRegularVip = isVip && !isDailyVipInEffective && !isPlusVipEqualsVip

        val isIntervalSet = userInfo.userFreeInterval != null
        // This value is only logged. The branches below test isIntervalSet instead.
        val isInterval = if (isIntervalSet) true else userInfo.isUserIntervalToBeEffective()
        // Cooperation accounts never take the experience-free branch.
        val isExperienceFree = if (userInfo.mobileCooperation) false else userInfo.isMobileFree()

        Logger.info(
            TAG,
            "onUserInfoUpdate, isVip: $isVip, isPlusVipEqualsVip: $isPlusVipEqualsVip" +
                ", isDailyVipInEffective: $isDailyVipInEffective, isIntervalInEffective: $isIntervalSet" +
                ", isInterval: $isInterval, isExperienceFree $isExperienceFree"
        )
        // ultimateGameInfo is checked again because it is a mutable property, and the !! below
        // relies on this check.
        if (isUltimate && ultimateGameInfo != null) {
            setTextOrHide(
                binding.mobileFreeTime.timeText,
                getResString(R.string.app_mine_ui_mobile_no_limit_time_title)
            )
            setTextOrHide(
                binding.mobileFreeTime.titleText,
                SpannableStringBuilder()
                    .append(getResString(R.string.common_unicode_obj))
                    .append(ultimateGameInfo!!.gameLimitMobileVip.name)
                    .also {
                        it.setSpan(CenteredImageSpan(R.drawable.mine_ui_icon_mobile_vip.getResDrawable()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            )
            setTextOrHide(
                binding.mobileFreeTime.tipText,
                "高配手游不限时畅玩"
            )
        } else if (isRegularVip || isDailyVipInEffective) {
            setTextOrHide(
                binding.mobileFreeTime.timeText,
                getResString(R.string.app_mine_ui_mobile_no_limit_time_title)
            )
            setTextOrHide(
                binding.mobileFreeTime.titleText,
                SpannableStringBuilder()
                    .append(getResString(R.string.common_unicode_obj))
                    .append(getResString(R.string.app_mine_ui_mobile_vip))
                    .also {
                        it.setSpan(CenteredImageSpan(R.drawable.mine_ui_icon_mobile_vip.getResDrawable()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            )
            // The check reads vipUltimateDailyMinutes, but the number shown is derived from
            // ultimateUserDailyTimeSeconds.
            if (intOrZero(startGameVipConfig?.vipUltimateDailyMinutes) == 0) {
                binding.mobileFreeTime.tipText.setVisibility(View.GONE)
            } else {
                val min: Long = startGameVipConfig?.let { longOrZero(it.ultimateUserDailyTimeSeconds) } ?: 0L
                // Converts seconds to whole minutes but shows at least 1 for any positive value.
                // For example, 30 gives 1, 150 gives 2 and 0 gives 0.
                val minText = if (min > 0) {
                    val m = min / 60
                    max(1L, m)
                } else {
                    0L
                }
                setTextOrHide(
                    binding.mobileFreeTime.tipText, "高配手游体验" + minText + "分钟"
                )
            }
        } else if (isIntervalSet) {
            setTextOrHide(
                binding.mobileFreeTime.timeText,
                getResString(R.string.app_mine_ui_mobile_no_limit_time_title)
            )
            setTextOrHide(
                binding.mobileFreeTime.titleText,
                SpannableStringBuilder()
                    .append(getResString(R.string.common_unicode_obj))
                    .append(
                        formatResString(
                            R.string.app_mine_ui_mobile_interval_name,
                            userInfo.userFreeInterval!!.typeName
                        )
                    )
                    .also {
                        it.setSpan(CenteredImageSpan(R.drawable.mine_ui_icon_mobile_vip.getResDrawable()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            )
            // The tip shows the hour at which today's free interval ends.
            setTextOrHide(
                binding.mobileFreeTime.tipText,
                formatResString(R.string.account_mobile_interval_expire_today_tip, userInfo.userFreeInterval!!.getFreeEndHour())
            )
        } else if (isExperienceFree) {
            setTextOrHide(
                binding.mobileFreeTime.timeText,
                getResString(R.string.app_mine_ui_mobile_no_limit_time_title)
            )
            setTextOrHide(
                binding.mobileFreeTime.titleText,
                formatResString(R.string.app_mine_ui_mobile_valid_time_to, TimeUtils.formatDate(userInfo.free!!.endTime * 1000L))
            )
            setTextOrHide(
                binding.mobileFreeTime.tipText,
                CustomizeSettings.getString("new_user", "experience_vip")
            )
        } else {
            // 手机免费时长
            setTextOrHide(
                binding.mobileFreeTime.timeText,
                buildTimeText(userInfo.freeTimeLeft)
            )
            setTextOrHide(
                binding.mobileFreeTime.titleText,
                SpannableStringBuilder()
                    .append(getResString(R.string.common_unicode_obj))
                    .append(getResString(R.string.app_mine_ui_mobile_free_time_title))
                    .also {
                        it.setSpan(CenteredImageSpan(R.drawable.mine_ui_icon_time_clock.getResDrawable()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            )
            setTextOrHide(
                binding.mobileFreeTime.tipText,
                CustomizeSettingsConfig.getRawValue("game_free_time", "personal_center")
            )
        }
        // Runs after every mobile branch, so whichever tip was set scrolls if it is too long.
        binding.mobileFreeTime.tipText.startMarquee()
    }

    /**
     * Each observer replaces only its own cached field and then rebuilds the whole view from all
     * three.
     */
    private val vipConfigObserver = Observer<StartGameVipConfig?> {
        startGameVipConfig = it
        updateView()
    }

    private val ultimateGameInfoObserver = Observer<UserUltimateGameInfo> {
        ultimateGameInfo = it
        updateView()
    }

    private val userInfoObserver = Observer<UserInfoResponse?> {
        userInfo = it
        updateView()
    }

    /**
     * observeForever is not tied to a lifecycle, so onDetach must remove these observers or the
     * presenter stays registered. LiveData delivers any current value right away, which gives the
     * first render.
     */
    override fun onAttach() {
        super.onAttach()
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.observeForever(userInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().gameInfoViewModel.getInfo().observeForever(ultimateGameInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().startGameVipConfig.observeForever(vipConfigObserver)
    }

    /**
     * Removes the same observer instances that onAttach added, from the same three sources.
     */
    override fun onDetach() {
        super.onDetach()
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.removeObserver(userInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().gameInfoViewModel.getInfo().removeObserver(ultimateGameInfoObserver)
        ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().startGameVipConfig.removeObserver(vipConfigObserver)
    }
}
