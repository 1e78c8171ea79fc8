/*
 * Shows a dialog of the user's mobile rights, built from the game-rights info, account info and
 * daily-card status passed in at construction. When the dialog is created, the close button is set
 * to dismiss it and refreshRights fills a container with rows in a fixed order: the daily card
 * still awaiting a date, game rights, member period, the active free interval, then queued
 * intervals. The daily-card row comes last, after an async fetch of card dates. It is inserted at
 * an index counted while the earlier rows were added, so it lands in its place in that order.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.export.data.DailyCardStatus
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.UserUltimateGameInfo
import com.netease.android.cloudgame.plugin.export.data.VipDailyCard
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import logging.Logger
import kotlin.math.abs

class MobileRightsDialog(
    private val ultimateGameInfo: UserUltimateGameInfo?,
    private val userInfo: UserInfoResponse?,
    private val vipDailyStatus: VipDailyStatus?,
    activity: Activity
) : BaseDialog2(activity) {
    private val logTag = "MobileRightsDialog"
    /**
     * Card-length words stripped from the game-rights name before it is shown as the row title.
     */
    private val filterList by lazy {
        listOf("日卡", "周卡", "月卡", "季卡", "年卡")
    }

    init {
        setContentLayout(LayoutRes.mobileRightsDialog)
    }

    /**
     * Appends one free-interval row whose description has three lines: valid days, start and end
     * hours, and a text read from CustomizeSettings under time_package/effective_privilege, which
     * falls back to an empty line. isNow true shows the active tag and hides the pending one;
     * false does the reverse.
     */
    private fun addIntervalItem(
        container: ViewGroup,
        interval: UserInfoResponse.FreeInterval,
        isNow: Boolean
    ) {
        val itemView = LayoutInflater.from(context).inflate(LayoutRes.mobileRightsIntervalItem, container, false)
        itemView.findViewById<RoundCornerConstraintLayout>(IdRes.intervalTagLayout)!!.visibility =
            View.VISIBLE
        itemView.findViewById<TextView>(IdRes.intervalTitle)!!.text = interval.typeName
        itemView.findViewById<TextView>(IdRes.intervalDesc)!!.text = formatResString(
            AccountStrings.intervalValidDays, interval.freeValidDays
        ) + "\n" + formatResString(
            AccountStrings.intervalHours, interval.freeStartHour, interval.freeEndHour
        ) + "\n" + CustomizeSettings.getStringOrDefault(
            "time_package", "effective_privilege", ""
        )
        itemView.findViewById<TextView>(IdRes.intervalActiveTag)!!.visibility =
            if (isNow) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(IdRes.intervalPendingTag)!!.visibility =
            if (isNow) View.GONE else View.VISIBLE
        container.addView(itemView)
    }

    /**
     * Inflates one rights row. The icon comes from iconRes when it is positive, otherwise from
     * iconUrl, and is left unset when neither is given. isToday shows the active tag instead of
     * the pending one. A negative position appends the row. A non-negative one inserts it at that
     * index; if the insert throws, the row is appended and the error logged, which covers the
     * async daily-card insert landing on an index the container does not have.
     */
    private fun addRightsItem(
        container: ViewGroup,
        iconRes: Int,
        iconUrl: String?,
        title: String?,
        date: String?,
        isToday: Boolean,
        position: Int = -1
    ) {
        val itemView = LayoutInflater.from(context).inflate(LayoutRes.mobileRightsItem, container, false)
        if (iconRes > 0) {
            ImageLoader.glideLoader.displayResource(
                itemView.context,
                itemView.findViewById<ImageView>(IdRes.rightsIcon)!!,
                iconRes
            )
        } else if (iconUrl != null) {
            ImageLoader.glideLoader.displayUrl(
                itemView.context,
                itemView.findViewById<ImageView>(IdRes.rightsIcon)!!,
                iconUrl
            )
        }
        itemView.findViewById<TextView>(IdRes.rightsTitle)!!.text = title
        itemView.findViewById<TextView>(IdRes.rightsDate)!!.text = date
        itemView.findViewById<TextView>(IdRes.rightsActiveTag)!!.visibility =
            if (isToday) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(IdRes.rightsPendingTag)!!.visibility =
            if (isToday) View.GONE else View.VISIBLE

        if (position >= 0) {
            try {
                container.addView(itemView, position)
            } catch (e: Exception) {
                container.addView(itemView)
                Logger.error(logTag, e)
            }
        } else {
            container.addView(itemView)
        }
    }

    /**
     * Adds no rows when userInfo is null. itemCount counts the rows placed before the intervals
     * (date selection, game rights, member period). spentCount also counts the active interval.
     * The daily-card row uses these counts to go either before the intervals or right after the
     * active one.
     */
    private fun refreshRights() {
        val userInfo = userInfo ?: return
        // Game rights count only while their end time has not passed currentTime.
        val hasUltimateGame =
            ultimateGameInfo != null && ultimateGameInfo.gameLimitMobileVip.userGameUltimateVipEndTime >= ultimateGameInfo.currentTime
        val uvip = userInfo.isVip()
        // 同时有游戏权益和会员时长，且到期时间相差不足60秒时，不再单独展示会员时长
        val ultimateEqualUvip = hasUltimateGame && uvip && abs(
            ultimateGameInfo!!.gameLimitMobileVip.userGameUltimateVipEndTime - userInfo.vip!!.endTime
        ) < 60
        // A status above zero means a daily card exists. WAIT_TO_SELECT_DATE gets the
        // date-selection row. dailyVip covers any other positive status while the user is not
        // currently daily VIP.
        val canVip = vipDailyStatus != null && vipDailyStatus.status > 0
        val canVipDailySpecific =
            canVip && vipDailyStatus!!.status == DailyCardStatus.WAIT_TO_SELECT_DATE.status
        val dailyVip = canVip && !canVipDailySpecific && !userInfo.isNowDailyVip
        // The member row is hidden while daily VIP is active or when it ends together with the
        // game rights.
        val showUvip = uvip && !userInfo.isNowDailyVip && !ultimateEqualUvip
        val showUvipInterval = userInfo.userFreeInterval != null
        if (!showUvipInterval) {
            userInfo.isUserIntervalToBeEffective()
        }
        val hasIntervalInQueue = userInfo.isUserIntervalToBeEffective()
        val container = findViewById<LinearLayout>(IdRes.rightsContainer)!!
        // Clearing first keeps the counted indices matched to the rows this pass adds.
        container.removeAllViews()
        var itemCount: Int
        var spentCount: Int

        // 每日卡待选择日期
        itemCount = 0
        spentCount = 0
        if (canVipDailySpecific) {
            addRightsItem(
                container,
                AccountDrawableRes.mobileRightsIcon,
                null,
                getResString(AccountStrings.dailyCardTitle),
                getResString(AccountStrings.dailyCardSelectDate),
                userInfo.isNowDailyVip
            )
            itemCount++
            spentCount++
        }

        // 游戏权益
        if (hasUltimateGame) {
            // These times are in seconds and are scaled to milliseconds for formatDate.
            val startTime =
                TimeUtils.formatDate(ultimateGameInfo!!.gameLimitMobileVip.userGameUltimateVipBeginTime * 1000)
            val endTime =
                TimeUtils.formatDate(ultimateGameInfo.gameLimitMobileVip.userGameUltimateVipEndTime * 1000)
            var title = ultimateGameInfo.gameLimitMobileVip.icon
            var subtitle = ultimateGameInfo.gameLimitMobileVip.name
            filterList.forEach {
                subtitle = subtitle.replace(it, "")
            }
            val date = formatResString(AccountStrings.rightsValidPeriod, "$startTime~$endTime")
            // iconRes 0 makes addRightsItem load the icon URL held in title; the stripped name is
            // passed as the row title.
            addRightsItem(container, 0, title, subtitle, date, true)
            itemCount++
            spentCount++
        }

        // 会员时长
        if (showUvip) {
            // With game rights present, the member period is shown as starting when they end, and
            // it gets the pending tag instead of the active one.
            val startTime = if (hasUltimateGame) {
                TimeUtils.formatDate(ultimateGameInfo!!.gameLimitMobileVip.userGameUltimateVipEndTime * 1000)
            } else {
                TimeUtils.formatDate(userInfo.vip!!.startTime * 1000)
            }
            val endTime = TimeUtils.formatDate(userInfo.vip!!.endTime * 1000)
            addRightsItem(
                container,
                AccountDrawableRes.mobileRightsIcon,
                null,
                getResString(AccountStrings.mobileVipTitle),
                formatResString(AccountStrings.rightsValidPeriod, "$startTime~$endTime"),
                !hasUltimateGame
            )
            itemCount++
            spentCount++
        }

        // 生效中时段
        if (showUvipInterval) {
            val interval = userInfo.userFreeInterval!!
            addIntervalItem(container, interval, true)
            // Only spentCount grows here, so a non-current daily card goes after this active
            // interval and a current one goes before it.
            spentCount++
        }

        // 待生效时段
        if (hasIntervalInQueue) {
            // Queued intervals are not counted, so the daily-card row is always inserted ahead of
            // them.
            userInfo.userFreeIntervalRewards!!.forEach {
                addIntervalItem(container, it, false)
            }
        }

        // 每日指定
        if (userInfo.isNowDailyVip || dailyVip) {
            val iconRes = AccountDrawableRes.mobileRightsIcon
            val title = getResString(AccountStrings.dailyCardTitle)
            var date = getResString(AccountStrings.dailyCardDatePrefix)
            // Builds the date text as the prefix followed by the card dates joined with 、; for
            // example, dates A and B give the prefix plus A、B.
            val onCardLoaded: (List<VipDailyCard>) -> Unit = {
                for ((index, item) in it.withIndex()) {
                    date += item.date
                    if (index != it.size - 1) {
                        date += "、"
                    }
                }
                addRightsItem(
                    container,
                    iconRes,
                    null,
                    title,
                    date,
                    userInfo.isNowDailyVip,
                    if (userInfo.isNowDailyVip) itemCount else spentCount
                )
            }
            // On failure the row still appears, with an empty date, and the error code and message
            // are logged.
            val onCardLoadFailed: (Int, String?) -> Unit = { code, s ->
                addRightsItem(
                    container,
                    iconRes,
                    null,
                    title,
                    "",
                    userInfo.isNowDailyVip,
                    if (userInfo.isNowDailyVip) itemCount else spentCount
                )
                Logger.warn(logTag, "loadMobileRights daily error, $code, $s")
            }
            AccountPlugin.getInstance().getAccountService()
                ?.fetchDailyCards(onCardLoaded, onCardLoadFailed)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(IdRes.mobileRightsClose)!!.setDebouncedClickListener {
            dismiss()
        }
        refreshRights()
    }
}
