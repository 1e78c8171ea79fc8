/*
 * Lets the user pick at most one PC and at most one mobile free-time option, where each option
 * costs star coins, and keeps the combined cost within transferInfo.coinCount. onCreate creates a
 * TextView per option and records it in pcOptionViews or mobileOptionViews, and the two
 * selected-view fields are the only selection state. On each tap the matching select method must
 * accept the change before refreshOptionStyles and then refreshCosts recompute appearance and
 * totals from both selections. The commit button needs at least one selection before
 * submitExchange posts it, and a successful post dismisses the dialog.
 */
package cash.exchange

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.profit.data.TimeExchangeOpt
import com.netease.android.cloudgame.plugin.profit.data.TransferInfo
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.intOrZero
import app.toast.ToastUtils
import hb.R

class TimeExchangeDialog(activity: Activity, val transferInfo: TransferInfo) : BaseDialog2(activity), View.OnClickListener {

    /**
     * Null means nothing is chosen for that platform. A selection is stored as the view itself and
     * is resolved to its option through the maps below.
     */
    private var selectedPcView: TextView? = null
    private var selectedMobileView: TextView? = null

    private lateinit var costsTv: TextView
    private lateinit var exchangeTipTv: TextView

    /**
     * These are filled once in onCreate and map each generated option view to the option it
     * displays.
     */
    private val pcOptionViews = HashMap<TextView, TimeExchangeOpt>()
    private val mobileOptionViews = HashMap<TextView, TimeExchangeOpt>()

    init {
        setContentLayout(R.layout.time_exchange_dialog_layout)
    }

    /**
     * Tapping the selected view again deselects it without any cost check. Otherwise the option is
     * accepted only if its cost plus the PC selection's cost fits coinCount. For example, with 100
     * coins and PC at 60, a mobile option at 50 totals 110, so it is refused with a toast and the
     * selection stays as it was. The return value tells the click handler whether to refresh.
     */
    private fun selectMobileOption(view: TextView): Boolean {
        if (selectedMobileView == view) {
            selectedMobileView = null
            return true
        }
        val current = selectedPcView?.let { pcOptionViews[it] }?.costs.intOrZero() +
                mobileOptionViews[view]?.costs.intOrZero()
        return if (transferInfo.coinCount - current >= 0) {
            selectedMobileView = view
            true
        } else {
            ToastUtils.showToastText("星币不足")
            false
        }
    }

    /**
     * This works like selectMobileOption with the two maps swapped, so it counts the mobile
     * selection's cost against this PC option.
     */
    private fun selectPcOption(view: TextView): Boolean {
        if (selectedPcView == view) {
            selectedPcView = null
            return true
        }
        val current = selectedMobileView?.let { mobileOptionViews[it] }?.costs.intOrZero() +
                pcOptionViews[view]?.costs.intOrZero()
        return if (transferInfo.coinCount - current >= 0) {
            selectedPcView = view
            true
        } else {
            ToastUtils.showToastText("星币不足")
            false
        }
    }

    /**
     * A platform with no selection counts as 0. The colour span covers the last costsStr.length
     * characters, so only the number is highlighted and not the label.
     */
    private fun refreshCosts() {
        val costs = selectedMobileView?.let { mobileOptionViews[it] }?.costs.intOrZero() +
                selectedPcView?.let { pcOptionViews[it] }?.costs.intOrZero()
        val costsStr = costs.toString()
        val spannable = SpannableStringBuilder()
        spannable.append("所需星币 ")
        spannable.append(costsStr)
        spannable.setSpan(
            ForegroundColorSpan(colorOf(R.color.warning)), spannable.length - costsStr.length, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        costsTv.text = spannable
        costsTv.setTextColor(colorOf(R.color.text_normal))

        // The warning shows only when the balance is at or above cashThreshold and the spend would
        // take it below. For example, with a threshold of 500, 520 coins and a cost of 30, the
        // result is 490 and the warning appears. A balance already under the threshold keeps the
        // normal tip.
        if (transferInfo.coinCount >= transferInfo.cashThreshold
            && transferInfo.coinCount - costs < transferInfo.cashThreshold) {
            exchangeTipTv.text = transferInfo.cashThresholdWarn
            exchangeTipTv.setTextColor(colorOf(R.color.error))
        } else {
            exchangeTipTv.text = transferInfo.exchangeTip
            exchangeTipTv.setTextColor(colorOf(R.color.text_normal))
        }
    }

    /**
     * An unselected option looks disabled when it would not fit alongside the other platform's
     * selection. This changes appearance only, and the select methods still do their own cost
     * check on a tap.
     */
    private fun refreshOptionStyles() {
        for ((optionView, optionInfo) in pcOptionViews) {
            if (optionView == selectedPcView) {
                optionView.setBackgroundResource(R.drawable.ui_option_selected_bg)
                optionView.setTextColor(colorOf(R.color.text_selected))
            } else {
                // The current PC selection is left out here because picking this option would
                // replace it.
                val current = selectedMobileView?.let { mobileOptionViews[it] }?.costs.intOrZero() + optionInfo.costs
                if (transferInfo.coinCount - current >= 0) {
                    optionView.setBackgroundResource(R.drawable.ui_option_normal_bg)
                    optionView.setTextColor(colorOf(R.color.text_option_normal))
                } else {
                    optionView.setBackgroundResource(R.drawable.ui_option_disabled_bg)
                    optionView.setTextColor(colorOf(R.color.text_disabled))
                }
            }
        }

        for ((optionView, optionInfo) in mobileOptionViews) {
            if (optionView == selectedMobileView) {
                optionView.setBackgroundResource(R.drawable.ui_option_selected_bg)
                optionView.setTextColor(colorOf(R.color.text_selected))
            } else {
                val current = selectedPcView?.let { pcOptionViews[it] }?.costs.intOrZero() + optionInfo.costs
                if (transferInfo.coinCount - current >= 0) {
                    optionView.setBackgroundResource(R.drawable.ui_option_normal_bg)
                    optionView.setTextColor(colorOf(R.color.text_option_normal))
                } else {
                    optionView.setBackgroundResource(R.drawable.ui_option_disabled_bg)
                    optionView.setTextColor(colorOf(R.color.text_disabled))
                }
            }
        }
    }

    /**
     * Each platform adds its free time and cost only when it has a selection, and
     * current_star_coin sends the balance this dialog was given.
     */
    private fun submitExchange() {
        val request = ApplyFreeTimeRequest(ApiUrls.buildUrl("/api/v2/superstar/apply_free_time"))
        request.putParam("current_star_coin", transferInfo.coinCount)
        selectedPcView?.let { optionView ->
            pcOptionViews[optionView]?.let { opt ->
                request.putParam("pc_free_time", opt.freeTime)
                request.putParam("pc_costs", opt.costs)
            }
        }
        selectedMobileView?.let { optionView ->
            mobileOptionViews[optionView]?.let { opt ->
                request.putParam("mobile_free_time", opt.freeTime)
                request.putParam("mobile_costs", opt.costs)
            }
        }

        request.setSuccessCallback {
            ToastUtils.showToastText("兑换成功")
            dismiss()
        }.setErrorCallback { code, msg ->
            ToastUtils.showIconToast(msg)
        }.send()
    }

    /**
     * Only close_btn uses this listener, because commit gets its own listener in onCreate.
     */
    override fun onClick(v: View) {
        dismiss()
        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        costsTv = findViewById(R.id.costs)
        exchangeTipTv = findViewById(R.id.exchange_tip)

        val pcContainer = findViewById<LinearLayout>(R.id.pc_opt_container)
        // Each click listener captures its own TextView, which is the same object used as the key
        // in pcOptionViews.
        transferInfo.pcOpts.orEmpty().forEachIndexed { i, optInfo ->
            val opt = TextView(hostActivity)
            opt.text = optInfo.desc
            opt.gravity = Gravity.CENTER
            opt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            opt.setOnClickListener {
                if (selectPcOption(opt)) {
                    refreshOptionStyles()
                    refreshCosts()
                }
            }
            pcOptionViews[opt] = optInfo

            val lp = LinearLayout.LayoutParams(dpToPx(80), dpToPx(36))
            // Only a start margin is set, which gives 8dp gaps between options and none before the
            // first.
            lp.marginStart = if (i == 0) 0 else dpToPx(8)
            pcContainer.addView(opt, lp)
        }

        val mobileContainer = findViewById<LinearLayout>(R.id.mobile_opt_container)
        transferInfo.mobileOpts.orEmpty().forEachIndexed { i, optInfo ->
            val opt = TextView(hostActivity)
            opt.text = optInfo.desc
            opt.gravity = Gravity.CENTER
            opt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            opt.setOnClickListener {
                if (selectMobileOption(opt)) {
                    refreshOptionStyles()
                    refreshCosts()
                }
            }
            mobileOptionViews[opt] = optInfo

            val lp = LinearLayout.LayoutParams(dpToPx(80), dpToPx(36))
            lp.marginStart = if (i == 0) 0 else dpToPx(8)
            mobileContainer.addView(opt, lp)
        }

        // This runs before any selection exists, so options dearer than the whole balance start
        // out disabled.
        refreshOptionStyles()
        // True when at least one single option is affordable with the current coins
        val enable = pcOptionViews.values.plus(mobileOptionViews.values).any {  it.costs <= transferInfo.coinCount }
        // With no affordable single option, including the case where both option lists are empty,
        // the cost line becomes an error message instead of showing a total of 0.
        if (enable) {
            refreshCosts()
        } else {
            costsTv.text = "星币不足，暂不可兑换时长"
            costsTv.setTextColor(colorOf(R.color.error))
            exchangeTipTv.text = transferInfo.exchangeTip
            exchangeTipTv.setTextColor(colorOf(R.color.text_normal))
        }

        findViewById<View>(R.id.close_btn).setOnClickListener(this)
        findViewById<View>(R.id.commit).setOnClickListener {
            // Committing with nothing chosen shows a toast and sends no request.
            if (selectedMobileView == null
                && selectedPcView == null) {
                ToastUtils.showToastText("当前未选中任一奖励哦~")
                return@setOnClickListener
            }
            submitExchange()
        }
    }

    /**
     * This is a POST whose response type is the generic SimpleHttp.Response, and the success
     * callback above reads no data from it.
     */
    class ApplyFreeTimeRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

}
