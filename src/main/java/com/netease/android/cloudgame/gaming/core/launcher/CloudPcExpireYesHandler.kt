/*
 * Forwards a click to the supplied listener, then dismisses the process's cloudPcExpireDialog,
 * which must be non-null by then. Finally it reports one of two user events, chosen by whether a
 * recharge coupon was offered.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.view.View
import app.report.ReportService

class CloudPcExpireYesHandler(
    private val yesListener: View.OnClickListener,
    private val process: StartGameProcess,
    private val hasRechargeCoupon: Boolean
) : (View) -> Unit {
    override fun invoke(view: View) {
        yesListener.onClick(view)
        process.cloudPcExpireDialog!!.dismiss()
        // 上报埋点
        if (hasRechargeCoupon) {
            ReportService.api().userV2(
                "expire_outer_discount_alert_pay"
            )
        } else {
            ReportService.api().userV2(
                "expire_outer_alert_pay"
            )
        }
    }
}
