/*
 * Builds a dialog that shows the user's growth level, styled by the level read from
 * UserInfoService. onCreate checks the thresholds 4, 6, 7, 8, 9 and 10 in ascending order. Each
 * tier that applies adds reward items to the front of the tab row, replaces the pending action
 * bars and overwrites the hint, gradient and button colors, so the highest tier reached decides
 * the look. The chosen gradient is kept in the colors field and applied to the level and growth
 * figures in the footer. It is applied again to the title once an asynchronous level-info fetch
 * reports how much growth the next level needs.
 */
package com.netease.android.cloudgame.plugin.growth.view

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.binding.panel.ConstraintPanelBinding
import app.contract.UserInfoService
import app.res2.ServiceLocator
import growth.Api
import growth.ColorIds
import growth.DrawableIds
import growth.LayoutIds
import growth.StringIds
import growth.ViewIds
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.growth.model.UserLevelInfo
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResColor
import span.GradientSpan
import logging.Logger

/**
 * receiveMode affects only the confirm button: its label and the web path it opens.
 */
class GrowthUpdateDialog(activity: Activity, private val receiveMode: Boolean): CommonDialog(activity) {

    private val tag = "GrowthUpdateDialog"

    private lateinit var binding: ConstraintPanelBinding
    /**
     * Holds the gradient stops of the highest tier reached in onCreate: two colors below level 10
     * and three at level 10. The level-info callback reads it again, and that callback can run
     * after onCreate has returned.
     */
    private lateinit var colors: IntArray

    init {
        // onCreate reads this layout back through getContentView() and asserts it with !!, so it
        // has to be set before the dialog is created.
        setContentLayout(LayoutIds.e)
    }

    /**
     * Inflated with no parent, so the bar has no layout params until onCreate adds it to actionRow
     * with its own.
     */
    private fun createTextBar(color: Int, text: String): View {
        val actionText = View.inflate(context, LayoutIds.b, null)
        actionText.setBackgroundColor(color)
        actionText.findViewById<TextView>(ViewIds.n).text = text
        return actionText
    }

    /**
     * Inflated from the host activity, while createTextBar uses the dialog context. The caller
     * chooses the position in the tab row.
     */
    private fun createRewardItem(drawable: Drawable?, text: String, color: Int): View {
        val rewardItem = View.inflate(getHostActivity(), LayoutIds.a, null)
        rewardItem.findViewById<ImageView>(ViewIds.l).setImageDrawable(drawable)
        rewardItem.findViewById<TextView>(ViewIds.n).run {
            this.text = text
            this.setTextColor(color)
        }
        return rewardItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = getContentView()!!
        binding = ConstraintPanelBinding.bind(rootView)

        // Both values come from the same service: userLevel is read from userStatus and
        // growthValue from userLevel. Every threshold below tests userLevel.
        val userLevel = ServiceLocator.get<UserInfoService>(UserInfoService::class.java).userStatus
        val growthValue = ServiceLocator.get<UserInfoService>(UserInfoService::class.java).userLevel
        Logger.log(tag, "userLevel $userLevel, growthValue $growthValue")

        // The span offsets below are found by position. They expect the formatted footer to
        // contain "Lv" followed by the level, and to end with the growth value.
        val footerCharSequence = formatString(StringIds.p, userLevel, growthValue)
        val footerString = SpannableString(footerCharSequence)

        // These are the defaults for levels below 6. Each tier block below reassigns them, so the
        // last block that matches decides.
        var hintColor = getResColor(ColorIds.c)
        var footerColorStart = Color.parseColor("#949ECA")
        var footerColorEnd = Color.parseColor("#F7FAFC")
        colors = intArrayOf(footerColorStart, footerColorEnd)
        var btnForegroundColor = Color.parseColor("#949ECA")
        var btnBackgroundColor = Color.parseColor("#F7FAFC")
        val actionRowViews = mutableListOf<View>()

        // lv1-lv3
        val levelIcon = getResDrawable(DrawableIds.i)
        // This item is always shown, and its label switches at level 5 even though no tier block
        // tests 5. Every item is inserted at index 0, so later items end up leftmost. At level 8
        // the order is the two level-8 items, then the level-7, level-6 and level-4 items, then
        // this one.
        binding.tabRow.addView(
            createRewardItem(levelIcon,
                if (userLevel >= 5) getResString(StringIds.o) else getResString(StringIds.i),
                getResColor(ColorIds.i)
            ),
            0
        )
        // Only the bars of the highest tier survive, because each later tier clears the list
        // before adding its own.
        actionRowViews.add(createTextBar(getResColor(ColorIds.c), getResString(StringIds.d)))

        // lv4
        if (userLevel >= 4) {
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.d),
                    getResString(StringIds.d),
                    getResColor(ColorIds.i))
                , 0)
            // Replaces the base bar rather than adding a second one.
            actionRowViews.apply {
                clear()
                add(createTextBar(getResColor(ColorIds.c), getResString(StringIds.m)))
            }
        }

        // lv6
        if (userLevel >= 6) {
            // The hint tint changes from level 6 upward and is applied once, after all tiers.
            hintColor = getResColor(ColorIds.d)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.m),
                getResString(StringIds.m),
                getResColor(ColorIds.j))
            , 0)

            // The gradient and the button colors change together. The footer spans and the later
            // title span all read the same colors array.
            footerColorStart = Color.parseColor("#33a678")
            footerColorEnd = Color.parseColor("#E7FDEF")
            colors = intArrayOf(footerColorStart, footerColorEnd)
            btnForegroundColor = Color.parseColor("#34a779")
            btnBackgroundColor = Color.parseColor("#E7FDEF")

            actionRowViews.apply {
                clear()
                add(createTextBar(getResColor(ColorIds.d), getResString(StringIds.c)))
            }
        }

        // lv7
        if (userLevel >= 7) {
            hintColor = getResColor(ColorIds.e)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.c),
                    getResString(StringIds.c),
                    getResColor(ColorIds.k))
            , 0)

            footerColorStart =  Color.parseColor("#3571F9")
            footerColorEnd = Color.parseColor("#95E2FC")
            colors = intArrayOf(footerColorStart, footerColorEnd)
            btnForegroundColor =  Color.parseColor("#3571f9")
            btnBackgroundColor = Color.parseColor("#95E2FC")

            actionRowViews.apply {
                clear()
                add(createTextBar(getResColor(ColorIds.e), getResString(StringIds.j)))
                add(createTextBar(getResColor(ColorIds.e), getResString(StringIds.l)))
            }
        }

        // lv8
        if (userLevel >= 8) {
            // Levels 8, 9 and 10 each add more than one reward item, inserted in turn at index 0.
            hintColor = getResColor(ColorIds.f)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.l),
                getResString(StringIds.l),
                getResColor(ColorIds.l))
            , 0)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.j),
                getResString(StringIds.j),
                getResColor(ColorIds.l))
            , 0)

            footerColorStart = Color.parseColor("#99827C")
            footerColorEnd = Color.parseColor("#EDD6CF")
            colors = intArrayOf(footerColorStart, footerColorEnd)
            btnForegroundColor =  Color.parseColor("#9A837D")
            btnBackgroundColor = Color.parseColor("#EDD6CF")

            actionRowViews.apply {
                clear()
                add(createTextBar(getResColor(ColorIds.f), getResString(StringIds.g)))
                add(createTextBar(getResColor(ColorIds.f), getResString(StringIds.f)))
            }
        }

        // lv9
        if (userLevel >= 9) {
            hintColor = getResColor(ColorIds.g)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.f),
                getResString(StringIds.f),
                getResColor(ColorIds.m))
            , 0)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.g),
                getResString(StringIds.g),
                getResColor(ColorIds.m))
            , 0)

            footerColorStart = Color.parseColor("#D38214")
            footerColorEnd = Color.parseColor("#F9EBB8")
            colors = intArrayOf(footerColorStart, footerColorEnd)
            btnForegroundColor =  Color.parseColor("#D38214")
            btnBackgroundColor = Color.parseColor("#F9EBB8")

            actionRowViews.apply {
                clear()
                add(createTextBar(getResColor(ColorIds.g), getResString(StringIds.k)))
                add(createTextBar(getResColor(ColorIds.g), getResString(StringIds.e)))
                add(createTextBar(getResColor(ColorIds.g), getResString(StringIds.n)))
                add(createTextBar(getResColor(ColorIds.g), getResString(StringIds.h)))
            }
        }

        // lv10
        if (userLevel >= 10) {
            hintColor = getResColor(ColorIds.b)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.h),
                getResString(StringIds.h),
                getResColor(ColorIds.h))
            , 0)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.n),
                getResString(StringIds.n),
                getResColor(ColorIds.h))
            , 0)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.e),
                getResString(StringIds.e),
                getResColor(ColorIds.h))
            , 0)
            binding.tabRow.addView(
                createRewardItem(getResDrawable(DrawableIds.k),
                getResString(StringIds.k),
                getResColor(ColorIds.h))
            , 0)

            // Level 10 is the only tier with a three-stop gradient.
            footerColorStart = Color.parseColor("#EB6130")
            footerColorEnd = Color.parseColor("#E442DD")
            val footerColorEndEnd = Color.parseColor("#6B18F0")
            colors = intArrayOf(footerColorStart, footerColorEnd, footerColorEndEnd)
            btnForegroundColor =  Color.parseColor("#6B18F0")
            btnBackgroundColor = Color.parseColor("#EBC2F6")

            // Level 10 leaves the action row empty, replaces the message text and hides the tab
            // row entirely.
            actionRowViews.apply {
                clear()
            }
            binding.messageView.text = getResString(StringIds.r)
            binding.tabScroll.visibility = View.GONE
        }

        // Tints the existing background drawable of the hint view rather than replacing it.
        binding.hintView.background.setTint(hintColor)

        // Levels up to 5 share one background. Above that, the drawable is looked up by name in
        // the application package. For example, level 7 resolves growth_update_dialog_bg_7.
        if (userLevel <= 5) {
            binding.root.setBackgroundResource(DrawableIds.o)
        } else {
            binding.root.run {
                setBackgroundResource(CGApp.getResources().getIdentifier(
                    "growth_update_dialog_bg_$userLevel",
                    "drawable", CGApp.getApplication().packageName))
            }
        }

        // The span covers the "Lv" prefix, one more character and the level digits. With "Lv" at
        // index 10 and level 7, the end is 10 + 3 + 1 = 14, covering indices 10 to 13. The
        // gradient endpoints treat each character as textSize wide, giving x = 10 × textSize and
        // 14 × textSize.
        val lvBeginIndex = footerCharSequence.indexOf("Lv")
        val lvEndIndex = lvBeginIndex + 3 + userLevel.toString().length
        val textSize = binding.footerView.textSize
        footerString.setSpan(GradientSpan(colors,
            PointF(lvBeginIndex * textSize, 0f),
            PointF(lvEndIndex * textSize, 0f)
        ), lvBeginIndex, lvEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The span covers the trailing digits of the footer. For a 20-character footer ending in a
        // growth value of 350, the span runs from 17 to 20.
        val growthBeginIndex = footerCharSequence.length - growthValue.toString().length
        val growthEndIndex = footerCharSequence.length
        footerString.setSpan(GradientSpan(colors,
            PointF(growthBeginIndex * textSize, 0f),
            PointF(growthEndIndex * textSize, 0f)
        ), growthBeginIndex, growthEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The footer is set here with both spans. The fetch callback below sets the same spannable
        // again.
        binding.footerView.text = footerString

        // Both buttons take the tier's colors. The text color and background tint are set before
        // the click handlers.
        binding.confirmButton.run {
            setTextColor(btnForegroundColor)
            background.setTint(btnBackgroundColor)
            if (receiveMode) {
                text = getResString(StringIds.s)
                // Both confirm branches report the same event name. Only the web path and, in
                // receive mode, the label differ.
                setDebouncedClickListener { _ ->
                    WebViewLauncher.openFormattedUrl(this@GrowthUpdateDialog.context, "#/growthgrade")
                    // The dialog is dismissed before the event is reported.
                    dismiss()
                    ApplicationHolder.getReportService().userV2("growth_cm_receive")
                }
            } else {
                setDebouncedClickListener { _ ->
                    WebViewLauncher.openFormattedUrl(this@GrowthUpdateDialog.context, "#/growth")
                    dismiss()
                    ApplicationHolder.getReportService().userV2("growth_cm_receive")
                }
            }
        }

        // The cancel button also opens the growth page, closes the dialog and reports
        // growth_cm_upgrade, whatever receiveMode is.
        binding.cancelButton.run {
            setTextColor(btnForegroundColor)
            background.setTint(btnBackgroundColor)
            setDebouncedClickListener { _ ->
                WebViewLauncher.openFormattedUrl(this@GrowthUpdateDialog.context, "#/growth")
                dismiss()
                ApplicationHolder.getReportService().userV2("growth_cm_upgrade")
            }
        }

        // Each surviving bar is added with wrap-content size and a 4dp left margin, in list order.
        actionRowViews.forEach {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = dpToPx(4)
            binding.actionRow.addView(it, layoutParams)
        }

        // Level 10 has no next level, so the fetch is skipped and the title keeps its layout
        // state.
        if (userLevel < 10) {
            Api.get().userApi().fetchUserLevelInfo {
                // Looks up the reward entry for the next level. If there is no entry, or its
                // minGrowthValue is 0 or less, nothing below runs and the title is not made
                // visible.
                val levelInfo = it.rewardList.firstOrNull { item -> item.level == userLevel + 1}
                val upgradeNeedGrowthValue = levelInfo?.minGrowthValue ?: 0
                if (upgradeNeedGrowthValue > 0) {
                    // Shows the growth still needed. With minGrowthValue 1000 and growthValue 640,
                    // the title shows 360.
                    val titleText = formatString(StringIds.q, upgradeNeedGrowthValue - growthValue)
                    val titleSpanString = SpannableString(titleText)
                    val textSize = binding.titleView.textSize
                    // The gradient starts at character 7 and stops before the last character. The
                    // endpoints again use index × textSize, here with the title's text size.
                    titleSpanString.setSpan(GradientSpan(colors,
                        PointF(7 * textSize, 0f),
                        PointF((titleSpanString.length - 1) * textSize, 0f)
                    ), 7, titleSpanString.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Reassigns the footer spannable built above, unchanged, before the title is
                    // shown.
                    binding.footerView.text = footerString
                    binding.titleView.text = titleSpanString
                    binding.titleView.visibility = View.VISIBLE
                }
            }
        }
    }

}
