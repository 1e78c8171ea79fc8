/*
 * Handles the upgrade check started from the confirm dialog and shows a toast only when no upgrade
 * is available.
 */
package com.netease.android.cloudgame.api.ad

import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import app.contract.UpgradeChecker
import app.toast.ToastUtils

class UpgradeCallback : UpgradeChecker.UpgradeCallback {
    override fun onUpgradeResponse(data: UpgradeResponse) {
        if (!data.hasUpgrade) {
            ToastUtils.showToastRes(R.string.ad_no_upgrade_toast)
        }
    }
}
