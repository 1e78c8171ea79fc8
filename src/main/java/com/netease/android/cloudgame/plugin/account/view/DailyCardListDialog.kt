/*
 * A dialog that lists the user's daily cards, one row per card showing its date and weekday name.
 * onCreate makes the confirm button close the dialog and asks the account HTTP service for the
 * list; on success showCards appends the rows, and on failure the message is toasted and the
 * dialog closes. When no service is available, no request is made and the list stays empty.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.export.data.VipDailyCard
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 签到卡列表
 */
class DailyCardListDialog(activity: Activity) : BaseDialog2(activity) {

    init {
        setContentLayout(R.layout.account_daily_card_list_dialog)
    }

    private var dateFormat = SimpleDateFormat("yyyy-MM-dd")

    private fun showCards(list: List<VipDailyCard>) {
        val container = findViewById<LinearLayout>(R.id.card_list_container)!!
        val calendar = Calendar.getInstance()
        // Rows are appended without clearing the container, so each call adds to what is already
        // there.
        list.forEach {
            val tv = TextView(context)
            calendar.time = dateFormat.parse(it.date)
            tv.textSize = 14F
            tv.setTextColor(getColor2(R.color.account_text_1))
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes a
            // week array that starts with Sunday; e.g. a Monday gives 2, which becomes index 1.
            tv.text = "${it.date} ${context.resources.getStringArray(R.array.account_week_array)[calendar[Calendar.DAY_OF_WEEK] - 1]}"
            tv.setPadding(0, dpToPx(8), 0, dpToPx(8))
            container.addView(tv)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        findViewById<View>(R.id.confirm_btn)!!.setDebouncedClickListener {
            dismiss()
        }
        AccountPlugin.getInstance().getAccountHttpService()?.queryDailyCardList({
            showCards(it)
        }) { _, msg ->
            ToastUtils.showIconToast(msg)
            dismiss()
        }
    }
}
