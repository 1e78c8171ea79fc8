/*
 * Builds its whole view in init: a vertical layout with the response's tip above one button. The
 * button opens the download link through an ACTION_VIEW intent, then closes the dialog.
 */
package com.netease.android.cloudgame.plugin.upgrade.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.upgrade.model.TestUpgradeResponse
import logging.Logger

/** Offers a test-flight build: its tip, and a button that opens its download link. */
class TestFlightUpgradeDialog(
    private val activity: Activity,
    private val response: TestUpgradeResponse,
) : BaseDialog2(activity) {
    init {
        val tip = TextView(activity).apply { text = response.updateTip }
        val download = Button(activity).apply {
            text = "下载内测版"
            setOnClickListener {
                openDownloadUrl()
                dismiss()
            }
        }
        setCustomView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tip)
            addView(download)
        })
    }

    private fun openDownloadUrl() {
        try {
            // An error starting the activity, such as no app handling the link, is logged rather
            // than thrown, and the click still dismisses the dialog.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(response.downloadUrl)))
        } catch (e: Exception) {
            Logger.error("TestFlightUpgradeDialog", e)
        }
    }
}
