/*
 * Shows a dialog of remaining PC free time. On creation the close button is set to dismiss it, and
 * loadPcTimeLeft requests the data from the account HTTP service, then fills a container with one
 * row per returned record.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class PcTimeLeftDialog(activity: Activity) : BaseDialog2(activity) {
    init {
        setContentLayout(LayoutRes.pcTimeLeftDialog)
    }

    /**
     * Only a success callback is passed. It sets the description text and appends a row for each
     * record in list order, with the remaining time formatted by TimeUtils.formatDuration.
     */
    private fun loadPcTimeLeft() {
        val container = findViewById<LinearLayout>(IdRes.pcTimeLeftContainer)!!
        // Old rows are removed before the request so a reload does not duplicate them.
        container.removeAllViews()
        ServiceLocator.getService(
            "account", AccountHttpService::class.java
        ).fetchPcFreeTimeLeft(
            { detail ->
                findViewById<TextView>(IdRes.pcTimeLeftDesc)!!.text = detail.description
                detail.recordList.forEach { record ->
                    val subView = LayoutInflater.from(context).inflate(
                        LayoutRes.pcTimeLeftItem, container, false
                    )
                    subView.findViewById<TextView>(IdRes.pcTimeLeftName)!!.text = record.name
                    // The expire-date view is made visible only for a non-empty date; otherwise it
                    // keeps the visibility set in the layout.
                    if (record.expireDate?.isNotEmpty() == true) {
                        subView.findViewById<TextView>(IdRes.pcTimeLeftExpireDate)!!.apply {
                            visibility = View.VISIBLE
                            text = record.expireDate
                        }
                    }
                    subView.findViewById<TextView>(IdRes.pcTimeLeftValue)!!.text =
                        TimeUtils.formatDuration(record.timeLeft)
                    container.addView(subView)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(IdRes.pcTimeLeftClose)!!.setDebouncedClickListener {
            dismiss()
        }
        loadPcTimeLeft()
    }
}
