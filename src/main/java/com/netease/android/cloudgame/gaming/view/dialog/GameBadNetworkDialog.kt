/*
 * Shows a dialog comparing the measured bandwidth and one media server's latency against that
 * server's required and recommended thresholds. In onCreate each response's resolution string is
 * parsed into width and height. The responses are then sorted by height and width, and the first
 * usable one is picked. If none is usable, the dialog dismisses itself. Otherwise the values fill
 * two table rows, with failing values in red. Confirm reports to the callback whether bandwidth
 * strictly exceeds the requirement.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

class GameBadNetworkDialog(
    activity: Activity,
    private val responses: List<MediaServerResponse>,
    private val bandwidth: Int,
    private val callback: (isContinue: Boolean) -> Unit
) : BaseDialog2(activity) {
    private val logTag = "GameBadNetworkDialog"

    init {
        setContentLayout(LayoutRes.gaming_dialog_game_bad_network)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onEach writes the parsed size back into the shared response objects, and sortedWith
        // forces it for every element. For example, "1280*720" sets width 1280 and height 720,
        // while a string with no '*' leaves both fields untouched.
        val response = responses.asSequence().onEach {
            it.resolutionType?.split('*')?.takeIf { wh ->
                wh.size >= 2
            }?.let { wh ->
                it.resolutionWidth = wh[0].toInt()
                it.resolutionHeight = wh[1].toInt()
            }
        }.sortedWith(compareBy<MediaServerResponse>({ it.resolutionHeight }, { it.resolutionWidth }))
            .firstOrNull {
                // A UDP-test response needs both an IP and a port, and any other response needs a
                // ping URL; after the ascending sort, the lowest resolution that passes wins.
                if (it.isUdpTest) (!it.udpPort.isNullOrEmpty() && !it.udpIp.isNullOrEmpty())
                else (!it.pingUrl.isNullOrEmpty())
            } ?: run {
                Logger.i(logTag, "no usable media server response")
                // The dismissal is queued on the window's view rather than run inside onCreate,
                // and the return leaves the table unfilled.
                window?.decorView?.post { dismiss() }
                return
            }
        // For example, bandwidthRequired 10 becomes ">10Mbps"; the latency strings use "<"
        // instead.
        val bandwidthRequired = ">${response.bandwidthRequired}Mbps"
        val bandwidthRecommend = ">${response.bandwidthRecommended}Mbps"
        val delayRequired = "<${response.latencyRequired}ms"
        val delayRecommend = "<${response.latencyRecommended}ms"
        Logger.i(logTag, "bandwidth: $bandwidth, required: $bandwidthRequired, recommend: $bandwidthRecommend")
        Logger.i(logTag, "delay: ${response.latencyMs}, required: $delayRequired, recommend: $delayRecommend")

        // 網速/延時
        var bandwidthTableRow: TableRow
        var delayTableRow: TableRow
        // Rows 1 and 2 hold bandwidth and delay; in each row cell 1 shows the measured value, cell
        // 2 the requirement and cell 3 the recommendation.
        findViewById<TableLayout>(ViewIds.gaming_bad_network_table).also {
            bandwidthTableRow = it.getChildAt(1) as TableRow
            delayTableRow = it.getChildAt(2) as TableRow
        }

        // Equality counts as failing: 10 against a requirement of 10 is shown in red.
        if (bandwidth <= response.bandwidthRequired) {
            (bandwidthTableRow.getChildAt(1) as TextView).setTextColor(Color.RED)
        }
        (bandwidthTableRow.getChildAt(1) as TextView).text = bandwidth.toString() + "Mbps"
        (bandwidthTableRow.getChildAt(2) as TextView).text = bandwidthRequired
        (bandwidthTableRow.getChildAt(3) as TextView).text = bandwidthRecommend

        // Delay uses the response's own isDelayPass flag and displays latencyForUser, not the
        // latencyMs value logged above.
        if (!response.isDelayPass) {
            (delayTableRow.getChildAt(1) as TextView).setTextColor(Color.RED)
        }
        (delayTableRow.getChildAt(1) as TextView).text = response.latencyForUser.toString() + "ms"
        (delayTableRow.getChildAt(2) as TextView).text = delayRequired
        (delayTableRow.getChildAt(3) as TextView).text = delayRecommend

        // 繼續/退出
        findViewById<Button>(ViewIds.bad_network_close_btn).setOnClickListener {
            // Closing only dismisses, so the callback is not invoked on this path.
            dismiss()
        }
        findViewById<View>(ViewIds.bad_network_confirm_btn).setDebouncedClickListener {
            // Only bandwidth decides the result, so delay is ignored: 12 against a requirement of
            // 10 gives true, and 10 against 10 gives false.
            callback.invoke(bandwidth > response.bandwidthRequired)
            dismiss()
        }
    }
}
