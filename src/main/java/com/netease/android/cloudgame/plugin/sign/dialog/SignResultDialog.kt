/*
 * The init block sets the layout and corner radius. onCreate then fills the title with the day
 * index and the award list from the records, and adds the VIP line for non-VIP users. Last, it
 * wires the OK button to close the dialog.
 */
package com.netease.android.cloudgame.plugin.sign.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.sign.model.SignAward
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R

import signmodel.SignRecord

/**
 * Shown once a sign-in succeeds: the day signed and the awards its records gave; a user who is no
 * VIP also sees the VIP awards of that day.
 */
class SignResultDialog(
    activity: Activity,
    private val index: Int,
    private val isVip: Boolean,
    private val signResult: List<SignRecord>,
    private val vipAwards: List<SignAward>
) : BaseDialog2(activity) {

    init {
        setContentLayout(R.layout.dialog_sign_result)
        setCornerRadius(8.dpToPx())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = contentView()!!
        view.findViewById<TextView>(R.id.sign_result_title).text = formatResString(R.string.sign_result_title, index)
        view.findViewById<TextView>(R.id.sign_result_awards).text =
            signResult.flatMap { it.awards ?: emptyList() }.joinToString("\n") { awardText(it) }
        if (!isVip && vipAwards.isNotEmpty()) {
            view.findViewById<TextView>(R.id.sign_result_vip_awards).apply {
                visibility = View.VISIBLE
                // VIP awards are joined with the 、 separator on a single line inside the formatted
                // string.
                text = formatResString(R.string.sign_result_vip_awards, vipAwards.joinToString("、") { awardText(it) })
            }
        }
        view.findViewById<View>(R.id.sign_result_ok).setDebouncedClickListener { dismiss() }
    }

    /**
     * Null parts are dropped: number "10" and name "coins" give "10 coins", and a null number
     * gives just "coins".
     */
    private fun awardText(award: SignAward): String = listOfNotNull(award.number, award.name).joinToString(" ")
}
