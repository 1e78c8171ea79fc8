/*
 * Renders coupon rows in a RecyclerView, with one layout for every item. bindData stores the
 * coupon in the holder and sets the use-scene footer, an optional title with a leading icon, the
 * value text by use type and the expiry subtitle. It also resets the action button to its enabled
 * look. updateCountDown reads that stored coupon and rewrites the subtitle as a countdown; when
 * time has run out, it hides the subtitle and switches the button to a disabled "expired" state.
 * Because bindData resets the button before any countdown runs, a recycled holder does not keep
 * the disabled look from an expired coupon.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding3.ConstraintActionBinding
import app.report.ReportServiceHolder
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import app.text.CenteredImageSpan
import app.text.RoundedTagSpan
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.CouponItem
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.show

class GamingCouponListAdapter(private val gameCode: String, context: Context) : HeaderFooterRecyclerAdapter<GamingCouponListAdapter.ViewHolder, CouponItem>(context) {

    interface OnCouponClickListener {
        fun onItemClick(item: CouponItem)
    }

    var listener: OnCouponClickListener? = null

    override fun getItemType(index: Int): Int {
        return LayoutRes.gaming_coupon_list_item
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Positions go through toDataPosition before indexing items.
        holder.bindData(items[toDataPosition(position)])
    }

    override fun onCreateItemHolder(parent: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(ConstraintActionBinding.inflate((LayoutInflater.from(context)), parent, false))
    }

    inner class ViewHolder(val binding: ConstraintActionBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set by bindData and read by updateCountDown, so a countdown refresh always applies to
         * whichever coupon this holder currently shows.
         */
        private var coupon: CouponItem? = null

        fun bindData(data: CouponItem) {
            coupon = data

            ReportServiceHolder.getReporter().report("view_run_fuli_coupon", hashMapOf("game_code" to gameCode, "coupon_id" to (data.id ?: ""), "use_type" to (data.useType ?: "")))

            // footer text
            val sceneText = when (data.useScene) {
                // useScene is compared with enum constant names as strings; an unknown or null
                // scene gives "" for the footer.
                CouponItem.UseScene.mobile.name -> {
                    getResString(ResourceIdsPrimary.coupon_use_scene_mobile)
                }
                CouponItem.UseScene.pc.name -> {
                    getResString(ResourceIdsPrimary.coupon_use_scene_pc)
                }
                else -> ""
            }
            binding.valueUnitText.setTextOrHide(sceneText)

            // title
            if (data.name.isNullOrEmpty()) {
                binding.titleText.hideView()
            } else {
                binding.titleText.show()
                val builder = SpannableStringBuilder()
                        .append(getResString(ResourceIdsPrimary.span_placeholder))
                        .append(" ")
                        .append(data.name)
                // The span covers index 0 to 1, which assumes the placeholder string is one
                // character long; the " " that follows separates the icon from the name.
                builder.setSpan(CenteredImageSpan(getDrawable(DrawableIds.ic_coupon_title)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.titleText.text = builder
            }

            // These four lines undo the disabled state that updateCountDown may have set on this
            // recycled holder for an expired coupon.
            binding.button.isEnabled = true
            binding.button.setTextColor(getColor(ColorRes.coupon_button_text))
            binding.button.background = getDrawable(DrawableIds.bg_coupon_button)
            binding.button.text = getResString(ResourceIdsPrimary.coupon_use_now)

            // description
            when (data.useType) {
                CouponItem.UseType.discount.name -> {
                    // Worked value: discount 85 is formatted as 8.5, and reduce 500 below is
                    // formatted as 5.0.
                    binding.valueText.setTextOrHide(formatResString(ResourceIdsPrimary.coupon_discount_format, data.discount / 10.0f))
                }
                CouponItem.UseType.reduce.name -> {
                    binding.valueText.setTextOrHide(formatResString(ResourceIdsPrimary.coupon_reduce_format, data.reduce / 100.0f))
                }
                else -> {
                    // With an unrecognised useType the value text is hidden; nothing here makes it
                    // visible again for a later item, so it relies on setTextOrHide in the other
                    // branches.
                    binding.valueText.visibility = View.GONE
                }
            }

            // subtitle
            if (data.endTime > 0) {
                // Made visible again here because updateCountDown hides it for an expired coupon
                // and this holder may be reused.
                binding.subtitleText.visibility = View.VISIBLE
                if (data.hasCountDown) {
                    updateCountDown()
                } else {
                    // endTime is compared against currentTimeMillis()/1000 in updateCountDown, so
                    // it holds seconds and is multiplied by 1000 before formatting.
                    binding.subtitleText.text = formatResString(ResourceIdsPrimary.coupon_expire_format, TimeUtils.formatDate(data.endTime * 1000))
                }
            } else {
                binding.subtitleText.visibility = View.GONE
            }

            // action button
            binding.button.setDebouncedClickListener {
                listener?.onItemClick(data)
            }
        }

        /**
         * Recomputes the remaining time from the stored coupon and the current clock, so repeated
         * calls move the countdown forward. It returns at once if bindData has not run, and does
         * nothing for coupons without hasCountDown.
         */
        fun updateCountDown() {
            val coupon = coupon ?: return
            if (coupon.hasCountDown) {
                val remain = (coupon.endTime - System.currentTimeMillis() / 1000).toInt()
                if (remain > 0) {
                    // Example: remain = 3725 gives day 0, hour 1, min 2, sec 5. hour is not taken
                    // modulo 24, but it is only shown when day is 0, when remain is under 86400
                    // and hour stays below 24.
                    val day = remain / 86400
                    val hour = remain / 3600
                    val min = (remain % 3600) / 60
                    // Equivalent to remain % 60, the seconds left after whole minutes.
                    val sec = remain % 3600 - min * 60

                    // With at least one full day left only the day count is shown; under a day the
                    // h/m/s form is used.
                    val countDownText = if (day > 0) {
                        formatResString(ResourceIdsPrimary.coupon_countdown_days, day)
                    } else {
                        formatResString(ResourceIdsPrimary.coupon_countdown_time, hour, min, sec)
                    }

                    // 将 "天"、"小时"、"分钟"、"秒" 前面的数字渲染到圆角矩形中
                    binding.subtitleText.text = SpannableStringBuilder(countDownText).apply {
                        // pos marks where the next number starts. Each tag is searched from pos
                        // onward, and the span runs from pos up to the tag, so the number before
                        // each unit gets the rounded background. A tag that is not found leaves
                        // pos unchanged, and that tag is skipped.
                        var pos = 0
                        arrayOf(" 天", " 小时 ", " 分钟 ", " 秒").forEach { tag ->
                            val currentPos = countDownText.indexOf(tag, pos)
                            if (currentPos >= 0) {
                                val span = RoundedTagSpan(getColor(ColorRes.countdown_tag_background), getColor(ColorRes.countdown_tag_text))
                                // The 16dp maximum width and 2dp horizontal padding apply to each
                                // number tag.
                                span.setMaxWidth(dpToPx(16))
                                span.setPadding(dpToPx(2), 0)
                                setSpan(span, pos, currentPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                pos = currentPos + tag.length
                            }
                        }
                    }
                } else {
                    // At zero or negative remaining time the countdown is replaced by the expired
                    // state, and the button is disabled so its click listener no longer fires.
                    binding.subtitleText.visibility = View.GONE
                    binding.button.text = getResString(ResourceIdsPrimary.coupon_expired)
                    binding.button.setTextColor(getColor(ColorRes.coupon_button_text_disabled))
                    binding.button.background = getDrawable(DrawableIds.bg_coupon_button_disabled)
                    binding.button.isEnabled = false
                }
            }
        }
    }
}
