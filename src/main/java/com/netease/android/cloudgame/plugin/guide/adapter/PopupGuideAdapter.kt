/*
 * Builds the pages of a looping popup pager, one page per guide item, and picks the layout and
 * click action from the item's type: game, link, scene, coupon or linkV2. setItems fills the item
 * list and clears the exposure record. bindView inflates each page into the FrameLayout made by
 * createView and appends the bound position to exposedPositions. A click on any page first reports
 * "popupclick" and then starts a game, opens a link, shows a reward video ad or opens a pay page.
 * reportExpose sends the recorded positions with their ids and types as "popupexpose" and then
 * empties the record.
 */
package com.netease.android.cloudgame.plugin.guide.adapter

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.activityresult.ApplicationHolder
import ad.AdReporter
import app.contract.GameLauncher
import app.guide.R
import logging.Logger
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ViewPagerLoopAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GuideItem
import com.netease.android.cloudgame.plugin.export.data.PopupData
import com.netease.android.cloudgame.utils.DateUtils
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.sizeOrZero
import com.netease.android.cloudgame.utils.spToPx
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * The activity is the context for inflating layouts, loading images and launching games, links,
 * ads and pay pages from clicks.
 */
class PopupGuideAdapter(val activity: Activity) : ViewPagerLoopAdapter() {

    private val logTag = "PopupGuideAdapter"

    /**
     * Backing list for every page. bindView and reportExpose index it by position, so a position
     * must lie in 0 until size.
     */
    private val items = ArrayList<GuideItem>()
    /**
     * Positions in the order bindView saw them. A page bound more than once appears more than
     * once. setItems and reportExpose clear it.
     */
    private val exposedPositions = ArrayList<Int>()

    override fun getRealCount(): Int {
        return this.items.size
    }

    /**
     * Returns an empty FrameLayout and ignores position. bindView fills it and attaches it to the
     * pager.
     */
    override fun createView(viewGroup: ViewGroup, position: Int): View {
        val v = FrameLayout(activity)
        return v
    }

    /**
     * Empties the reused container, inflates the layout for the item's type and wires its clicks.
     * An item whose type matches no branch still gets its empty container attached, and its
     * position is still recorded.
     */
    override fun bindView(viewGroup: ViewGroup, position: Int, contentView: View) {
        val container = contentView as FrameLayout
        // A reused container may still hold the previous item's layout. Without this step the new
        // layout would stack on top of it.
        container.removeAllViews()
        // Throws IndexOutOfBoundsException if position is not below items.size.
        val item = this.items[position]
        if (item.type == PopupData.Type.game) {
            val gameLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_game, container, false)
            gameLayout.setBackgroundColor(getColor(R.color.transparent))
            container.addView(gameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The game page shows item.background in the icon view.
            ImageLoader.glideLoader.displayUrl(activity, gameLayout.findViewById(R.id.iv_guide_icon), item.background)
            gameLayout.findViewById<TextView>(R.id.tv_game_name)!!.setTextOrHide(item.gameName)
            gameLayout.findViewById<TextView>(R.id.tv_game_description)!!.setTextOrHide(item.recommendation)


            val gameTag = gameLayout.findViewById<TextView>(R.id.tv_game_tag)!!
            // Only "qq-game" and "pc" get their own tag. Any other gameType, null included, gets
            // the cloud tag and drawable.
            if (item.gameType == "qq-game") {
                gameTag.text = getResString(R.string.plugin_guide_tag_qq)
                gameTag.background = getDrawable(R.drawable.plugin_guide_qq_tag)
            } else if (item.gameType == "pc") {
                gameTag.text = getResString(R.string.plugin_guide_tag_pc)
                gameTag.background = getDrawable(R.drawable.plugin_guide_pc_tag)
            } else {
                gameTag.text = getResString(R.string.plugin_guide_tag_cloud)
                gameTag.background = getDrawable(R.drawable.plugin_guide_cloud_tag)
            }

            val startGameContainer = gameLayout.findViewById<View>(R.id.fl_start_game_container)!!

            // Every click reports the click. A game starts only when the activity is an
            // AppCompatActivity; otherwise the click is only reported.
            startGameContainer.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                // Payload values are non-null Any, so a null id or type is sent as "".
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                // Holds the position captured when this page was bound.
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)
                (activity as? AppCompatActivity)?.also {
                    // "popup_guide" is passed to the launcher as the source string, with
                    // item.gameCode as the game.
                    ServiceLocator.get(GameLauncher::class.java).startGame(it, item.gameCode, "popup_guide", null)
                }
            }
        } else if (item.type == PopupData.Type.link) {
            // Link pages show only the background image, and that image is the click target.
            val linkLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_link, container, false)
            linkLayout.setBackgroundColor(getColor(R.color.transparent))
            container.addView(linkLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val imageView = linkLayout.findViewById<ImageView>(R.id.iv_guide_icon)!!
            ImageLoader.glideLoader.displayUrl(activity, imageView, item.background)

            imageView.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)
                LinkOpener.open(activity, item.link)
            }
        } else if (item.type == PopupData.Type.scene) {
            // Scene pages reuse the link layout. Only the click action differs: it shows a reward
            // video ad instead of opening a link.
            val linkLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_link, container, false)
            linkLayout.setBackgroundColor(getColor(R.color.transparent))
            container.addView(linkLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val imageView = linkLayout.findViewById<ImageView>(R.id.iv_guide_icon)!!
            ImageLoader.glideLoader.displayUrl(activity, imageView, item.background)

            imageView.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)

                Logger.info(logTag, "sceneValue ${item.sceneValue}")

                // The ad service is looked up under the name "ad" on each click, not once at bind
                // time.
                val service = ServiceLocator.getService("ad", AdReporter::class.java)
                // A null sceneValue is passed as "".
                service.checkAndShowRewardVideoAd(activity, item.sceneValue ?: "", null)
            }
        } else if (item.type == PopupData.Type.coupon) {
            // A coupon item with a non-empty couponContentList gets the compat layout. A null or
            // empty list gets the normal layout.
            if (!item.couponContentList.isNullOrEmpty()) {
                processCompatCouponLayout(container, item, position)
            } else {
                processNormalCouponLayout(container, item, position)
            }
        } else if (item.type == PopupData.Type.linkV2) {
            // Unlike the other branches, linkV2 uses its own layout and does not set a transparent
            // background.
            val linkLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_link_v2, container, false)
            container.addView(linkLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val imageView = linkLayout.findViewById<ImageView>(R.id.iv_guide_icon)!!
            ImageLoader.glideLoader.displayUrl(activity, imageView, item.background)

            imageView.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)
                LinkOpener.open(activity, item.link)
            }
        }
        // The page is attached to the pager only here, after its content is built.
        viewGroup.addView(contentView)

        // Records every bind, repeats included, for the next reportExpose.
        exposedPositions.add(position)

    }


    /**
     * Inflates the normal coupon card, shows its background and adds one 72dp row per entry in
     * couponList. A null couponList leaves the card with no rows.
     */
    private fun processNormalCouponLayout(container: FrameLayout, item: GuideItem, position: Int) {
        val couponLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_coupon, container, false)
        container.addView(couponLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        ImageLoader.glideLoader.displayUrl(activity, couponLayout.findViewById(R.id.iv_card_background), item.background)

        val couponContainer = couponLayout.findViewById<LinearLayout>(R.id.ll_coupon_container)!!

        // Each row's click reports the card's position, not the coupon index.
        item.couponList?.forEachIndexed { index, couponItem ->
            val couponItemLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_coupon_item, couponContainer, false)

            // The same cardMobile image goes on every row. When it is null or empty, the row's
            // image view keeps whatever the layout inflated.
            if (!item.cardMobile.isNullOrEmpty()) {
                ImageLoader.glideLoader.displayUrl(activity, couponItemLayout.findViewById(R.id.iv_card_mobile), item.cardMobile)
            }

            // A useType other than "reduce" or "discount" leaves the price view as inflated.
            if (couponItem.useType == "reduce") {
                val couponPriceTextView = couponItemLayout.findViewById<TextView>(R.id.tv_coupon_price)!!
                // The span starts after the "￥" sign, so only the amount is enlarged and the sign
                // keeps the layout's size.
                val sb = SpannableStringBuilder("￥")
                val priceBegin = sb.length
                // A reduce of 0 shows reducePrice as given. A reduce of 500 gives "5", so the view
                // shows "￥5".
                val priceText = if (couponItem.reduce == 0) {
                    couponItem.reducePrice
                } else {
                    // price is in unit of fen
                    if (couponItem.reduce % 100 == 0) {
                        (couponItem.reduce / 100).toString() // yuan no decimal places
                    } else {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device locale.
                        String.format("%.2f", couponItem.reduce * 1f / 100) // 2 decimal places
                    }
                }
                sb.append(priceText)
                // spToPx converts 28sp to pixels for AbsoluteSizeSpan, which is in pixels by
                // default.
                sb.setSpan(AbsoluteSizeSpan(spToPx(28)), priceBegin, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                couponPriceTextView.text = sb
            } else if (couponItem.useType == "discount") {
                val couponDiscountTextView = couponItemLayout.findViewById<TextView>(R.id.tv_coupon_price)!!
                // A discount of 80 shows "80%", with the whole string enlarged.
                val sb = SpannableStringBuilder("${couponItem.discount}%")
                sb.setSpan(AbsoluteSizeSpan(spToPx(28)), 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                couponDiscountTextView.text = sb
            }

            // A leastPrice of 0 shows the fixed no-threshold label. Any other value shows the
            // coupon's condition text.
            couponItemLayout.findViewById<TextView>(R.id.tv_coupon_condition)!!.text = if (couponItem.leastPrice == 0) "无门槛" else couponItem.condition
            couponItemLayout.findViewById<TextView>(R.id.tv_coupon_title)!!.text = couponItem.name
            // An endTime of 0 shows the fixed long-term label. Any other value is in seconds and
            // is converted to milliseconds below.
            if (couponItem.endTime == 0L) {
                couponItemLayout.findViewById<TextView>(R.id.tv_coupon_expire_time)!!.text = "长期有效"
            } else {
                val nowCal = Calendar.getInstance()
                val expireCal = Calendar.getInstance()
                expireCal.timeInMillis = couponItem.endTime * 1000
                // Labels compare only calendar year and day-of-year. An expiry in another year,
                // even the next day across a year end, always shows the formatted date.
                couponItemLayout.findViewById<TextView>(R.id.tv_coupon_expire_time)!!.text = if (nowCal[Calendar.YEAR] == expireCal[Calendar.YEAR]) {
                    // Same day gives the today label. An expiry earlier in the same year gives a
                    // negative difference: for example, now day 100 and expiry day 98 give -2,
                    // which falls through to the formatted date.
                    if (nowCal[Calendar.DAY_OF_YEAR] == expireCal[Calendar.DAY_OF_YEAR]) {
                        "今天过期"
                    } else if (expireCal[Calendar.DAY_OF_YEAR] - nowCal[Calendar.DAY_OF_YEAR] == 1) {
                        // When the days differ by 1, DateUtils.isToday on the expiry time chooses
                        // between the today and tomorrow labels.
                        if (DateUtils.isToday(expireCal.time)) {
                            "今天过期"
                        } else {
                            "明天过期"
                        }
                    } else if (expireCal[Calendar.DAY_OF_YEAR] - nowCal[Calendar.DAY_OF_YEAR] == 2) {
                        // When the days differ by 2, DateUtils.isToday chooses between the
                        // tomorrow label and the formatted date.
                        if (DateUtils.isToday(expireCal.time)) {
                            "明天过期"
                        } else {
                            TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                        }
                    } else {
                        // A difference of 3 or more days shows the date from TimeUtils.formatDate
                        // plus the expiry suffix.
                        TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                    }
                } else {
                    TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                }
            }

            // Reports the click, then opens the pay page with paytype "pc" when useScene passes
            // equalsNonEmpty("pc"). Any other result opens it with "mobile".
            couponItemLayout.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)

                if (couponItem.useScene.equalsNonEmpty("pc")) {
                    WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "pc")
                } else {
                    WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "mobile")
                }

            }

            // Rows are 72dp high. The first has no top margin and each later row has 8dp, so there
            // are gaps only between rows.
            val itemParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(72))
            itemParams.topMargin = if (index == 0) {
                0
            } else {
                dpToPx(8)
            }

            couponContainer.addView(couponItemLayout, itemParams)
        }
    }

    /**
     * Builds the compat coupon card. At most two content rows, each with an icon and text, fill a
     * weighted column. A scroll view is then sized by coupon count, and one 56dp coupon row is
     * added per coupon with 24sp prices.
     */
    private fun processCompatCouponLayout(container: FrameLayout, item: GuideItem, position: Int) {
        val couponLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_item_coupon_compat, container, false)
        container.addView(couponLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        ImageLoader.glideLoader.displayUrl(activity, couponLayout.findViewById(R.id.iv_card_background), item.background)

        val couponContainerScrollView = couponLayout.findViewById<ScrollView>(R.id.sv_coupon_container)!!
        val couponContainer = couponLayout.findViewById<LinearLayout>(R.id.ll_coupon_container)!!
        val couponContentContainer = couponLayout.findViewById<LinearLayout>(R.id.ll_coupon_content)!!
        // only the first two content entries are shown
        item.couponContentList?.forEachIndexed { index, content ->
            if (index < 2) {
                // Each content row is horizontal: a 40dp cropped icon, then bold 12sp text of at
                // most two lines, cut with an ellipsis and set 8dp from the icon.
                val contentItem = LinearLayout(activity)
                contentItem.orientation = LinearLayout.HORIZONTAL
                contentItem.gravity = Gravity.CENTER_VERTICAL
                val contentIcon = ImageView(activity)
                contentIcon.scaleType = ImageView.ScaleType.CENTER_CROP;
                ImageLoader.glideLoader.displayUrl(activity, contentIcon, content.icon)
                contentItem.addView(contentIcon, dpToPx(40), dpToPx(40))
                val contentTextView = TextView(activity)
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                contentTextView.setTextColor(getColor(R.color.fontColor1))
                contentTextView.setTypeface(contentTextView.typeface, Typeface.BOLD)
                contentTextView.maxLines = 2
                contentTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                contentTextView.ellipsize = TextUtils.TruncateAt.END
                contentTextView.text = content.content
                val contentTextViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                contentTextViewParams.marginStart = dpToPx(8)
                contentItem.addView(contentTextView, contentTextViewParams)

                // Height 0 with weight 1 makes the shown content rows share
                // couponContentContainer's height equally.
                val contentItemParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                contentItemParams.weight = 1F
                couponContentContainer.addView(contentItem, contentItemParams)

                // The check uses the full list's size. With three entries, indices 0 and 1 both
                // differ from 2, so both get a 1dp divider, and index 2 is never shown.
                if (index != item.couponContentList!!.size - 1) {
                    val contentDivider = View(activity)
                    contentDivider.setBackgroundColor(getColor(R.color.whiteAlpha30))
                    couponContentContainer.addView(contentDivider, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1))
                }
            }
        }


        // A null couponList counts as 0. Fewer than four coupons lets the scroll view wrap its
        // content. Four or more fix the scroll view at 190dp instead.
        if (item.couponList.sizeOrZero() < 4) {
            // Assigning layoutParams back makes the view apply the changed size.
            val scrollViewParams = couponContainerScrollView.layoutParams
            scrollViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            scrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            couponContainerScrollView.layoutParams = scrollViewParams
        } else {
            val scrollViewParams = couponContainerScrollView.layoutParams
            scrollViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            scrollViewParams.height = dpToPx(190)
            couponContainerScrollView.layoutParams = scrollViewParams
        }

        // Coupon rows follow the same rules as the normal layout, except for a 24sp price span,
        // 56dp height and 4dp gaps.
        item.couponList?.forEachIndexed { index, couponItem ->
            val couponItemLayout = LayoutInflater.from(activity).inflate(R.layout.plugin_guide_coupon_item_compat, couponContainer, false)

            if (!item.cardMobile.isNullOrEmpty()) {
                ImageLoader.glideLoader.displayUrl(activity, couponItemLayout.findViewById(R.id.iv_card_mobile), item.cardMobile)
            }

            if (couponItem.useType == "reduce") {
                val couponPriceTextView = couponItemLayout.findViewById<TextView>(R.id.tv_coupon_price)!!
                val sb = SpannableStringBuilder("￥")
                val priceBegin = sb.length
                // As in the normal layout, a reduce of 0 shows reducePrice as given.
                // 1550 fen shows "￥15.50".
                val priceText = if (couponItem.reduce == 0) {
                    couponItem.reducePrice
                } else if (couponItem.reduce % 100 == 0) {
                    (couponItem.reduce / 100).toString() // yuan no decimal places
                } else {
                    String.format("%.2f", couponItem.reduce * 1f / 100) // 2 decimal places
                }
                sb.append(priceText)
                // 24sp here, against 28sp in the normal layout.
                sb.setSpan(AbsoluteSizeSpan(spToPx(24)), priceBegin, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                couponPriceTextView.text = sb
            } else if (couponItem.useType == "discount") {
                val couponDiscountTextView = couponItemLayout.findViewById<TextView>(R.id.tv_coupon_price)!!
                val sb = SpannableStringBuilder("${couponItem.discount}%")
                sb.setSpan(AbsoluteSizeSpan(spToPx(24)), 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                couponDiscountTextView.text = sb
            }

            // Same condition, title and expiry rules as the normal layout.
            couponItemLayout.findViewById<TextView>(R.id.tv_coupon_condition)!!.text = if (couponItem.leastPrice == 0) "无门槛" else couponItem.condition
            couponItemLayout.findViewById<TextView>(R.id.tv_coupon_title)!!.text = couponItem.name
            if (couponItem.endTime == 0L) {
                couponItemLayout.findViewById<TextView>(R.id.tv_coupon_expire_time)!!.text = "长期有效"
            } else {
                val nowCal = Calendar.getInstance()
                val expireCal = Calendar.getInstance()
                expireCal.timeInMillis = couponItem.endTime * 1000
                // Same year and day-of-year comparison as the normal layout. For example, today
                // day 50 and expiry day 51 give the tomorrow label, unless DateUtils.isToday holds
                // for the expiry time.
                couponItemLayout.findViewById<TextView>(R.id.tv_coupon_expire_time)!!.text = if (nowCal[Calendar.YEAR] == expireCal[Calendar.YEAR]) {
                    if (nowCal[Calendar.DAY_OF_YEAR] == expireCal[Calendar.DAY_OF_YEAR]) {
                        "今天过期"
                    } else if (expireCal[Calendar.DAY_OF_YEAR] - nowCal[Calendar.DAY_OF_YEAR] == 1) {
                        if (DateUtils.isToday(expireCal.time)) {
                            "今天过期"
                        } else {
                            "明天过期"
                        }
                    } else if (expireCal[Calendar.DAY_OF_YEAR] - nowCal[Calendar.DAY_OF_YEAR] == 2) {
                        if (DateUtils.isToday(expireCal.time)) {
                            "明天过期"
                        } else {
                            TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                        }
                    } else {
                        TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                    }
                } else {
                    TimeUtils.formatDate(couponItem.endTime * 1000) + "到期"
                }
            }

            // Reports with the card's position and opens the pay page, choosing paytype the same
            // way as the normal layout.
            couponItemLayout.setDebouncedClickListener {
                val payload: MutableMap<String, Any> = HashMap()
                payload["popup_id"] = item.id ?: ""
                payload["popup_type"] = item.type ?: ""
                payload["index"] = position
                ApplicationHolder.getReportService().userV2("popupclick", payload)

                if (couponItem.useScene.equalsNonEmpty("pc")) {
                    WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "pc")
                } else {
                    WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "mobile")
                }

            }

            // Compat rows are 56dp high. Gaps are 4dp, and there is none above the first row.
            val itemParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(56))
            itemParams.topMargin = if (index == 0) {
                0
            } else {
                dpToPx(4)
            }

            couponContainer.addView(couponItemLayout, itemParams)
        }
    }


    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach it. Null leaves the adapter empty.
     */
    fun setItems(items: List<GuideItem>?) {
        this.items.clear()
        if (items != null) {
            this.items.addAll(items)
        }
        // Clearing here means recorded positions never index a newer list.
        this.exposedPositions.clear()
    }

    /**
     * Sends three parallel lists in bind order: positions, their ids and their types. If any step
     * throws, for example because a recorded position is past the end of items, the error is
     * logged and no event is sent.
     */
    fun reportExpose() {
        Logger.info(logTag, "report expose, $exposedPositions")
        try {
            val payload = HashMap<String, Any>()
            payload["popup_frames"] = exposedPositions
            // Ids and types go into these lists as they are, so nulls are not replaced by "" as
            // they are in the click payload.
            payload["popup_ids"] = exposedPositions.map { items[it].id }
            payload["popup_type"] = exposedPositions.map { items[it].type }
            ApplicationHolder.getReportService().userV2("popupexpose", payload)
        } catch (e: Exception) {
            Logger.error(logTag, e)
        }
        // Runs after the try/catch whether it succeeded or failed, so each report starts from an
        // empty record.
        this.exposedPositions.clear()
    }

}
