/*
 * Shows an app update download in a dialog and turns the upgrade manager's callbacks into one of
 * four views: downloading, paused, failed or ready to install. The dialog registers itself as a
 * callback on UpgradeMgr.service when created and unregisters when dismissed, and dismissing also
 * finishes the host activity. Each view rewrites the title text and colour, the background
 * button's visibility and the switch button's text, state and click handler, so the most recent
 * callback decides what a tap does. A forced update cannot be cancelled, and its downloading view
 * hides the background button.
 */
package com.netease.android.cloudgame.plugin.upgrade.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import app.report.ReportServiceHolder
import app.ui.dialog2.SwitchDialogBinding
import app.contract.UpgradeChecker
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import com.netease.android.cloudgame.plugin.upgrade.UpgradeMgr
import com.netease.android.cloudgame.plugin.upgrade.WorkService
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import res.UpgradeColors
import res.UpgradeStrings
import logging.Logger

class UpgradeProgressDialog(private val activity: Activity, private val upgradeResponse: UpgradeResponse) :
    BaseDialog2(activity), UpgradeMgr.UpgradeCallback {
    private val tag = "UpgradeProgressDialog"
    /**
     * Last byte position reported by the download, kept so that going back to the downloading view
     * shows the progress so far instead of zero.
     */
    private var downloadPosition = 0L
    /**
     * Assigned in onCreate before the dialog registers as a callback, so callbacks that arrive
     * after registration find it set.
     */
    private lateinit var binding: SwitchDialogBinding

    override fun onProgressChanged(position: Long, total: Long) {
        Logger.d(tag, "download progress, position: $position, total $total")
        downloadPosition = position

        binding.titleView.setTextColor(getColor(UpgradeColors.colorNormal))
        // Sizes are shown in MiB, so 3145728 bytes gives 3.0; the second figure comes from the
        // response's size, not from the total argument.
        binding.titleView.text = formatResString(
            UpgradeStrings.textDownloadProgress,
            position * 1.0f / (1024 * 1024),
            upgradeResponse.size * 1.0f / (1024 * 1024)
        )
        // Percent for the bar: position 5242880 of total 20971520 gives 25.
        binding.progressBar.progress = (position * 100f / total).toInt()
    }

    override fun onUpgrade(response: UpgradeResponse) {
        Logger.d(tag, "download start")

        showDownloadingState()
    }

    private fun showDownloadingState() {
        binding.titleView.setTextColor(getColor(UpgradeColors.colorNormal))
        binding.titleView.text = formatResString(
            UpgradeStrings.textDownloadProgress,
            downloadPosition * 1.0f / (1024 * 1024),
            upgradeResponse.size * 1.0f / (1024 * 1024)
        )

        // 后台更新按钮，仅非强制更新时显示
        binding.actionButton.isVisible = !upgradeResponse.forceUpdate

        // switch button shows "pause" when downloading
        binding.switchButton.setOffText(UpgradeStrings.textPause)
        // Off state, so the pause text set above is what shows; the other views use the on state
        // with their own on text.
        binding.switchButton.setIsOn(false)
        // Each view sets a new listener that replaces the one from the previous view, so a tap
        // acts on the view shown last.
        binding.switchButton.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("renew_pause")
            UpgradeMgr.service.pause()
        }
    }

    private fun showPausedState() {
        binding.titleView.setTextColor(getColor(UpgradeColors.colorNormal))
        binding.titleView.text = getResString(UpgradeStrings.textPaused)

        binding.actionButton.isVisible = false

        binding.switchButton.setOnText(UpgradeStrings.textResume)
        binding.switchButton.setIsOn(true)
        binding.switchButton.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("renew_continue")
            // Resuming restarts the upgrade with the response this dialog was created with.
            UpgradeMgr.service.startUpgrade(upgradeResponse, true)
        }
    }

    override fun onPaused() {
        Logger.d(tag, "download pause")
        showPausedState()
    }

    override fun onError(code: Int, message: String) {
        Logger.e(tag, "download error, code $code, message $message")

        binding.titleView.setTextColor(getColor(UpgradeColors.colorError))
        // An empty message falls back to the unknown-error text.
        binding.titleView.text = formatResString(
            UpgradeStrings.textErrorFormat,
            message.ifEmpty(getResString(UpgradeStrings.textUnknownError))
        )

        binding.actionButton.isVisible = false

        binding.switchButton.setOnText(UpgradeStrings.textRetry)
        binding.switchButton.setIsOn(true)
        // Retry does not reuse the stored response; it asks the checker for a fresh one and starts
        // the upgrade with that.
        binding.switchButton.setDebouncedClickListener {
            // 重新检查升级
            ServiceLocator.get("upgrade", UpgradeChecker::class.java)
                .checkUpgrade(object : UpgradeChecker.UpgradeCallback {
                    override fun onUpgradeResponse(response: UpgradeResponse) {
                        UpgradeMgr.service.startUpgrade(response, true)
                    }
                })
        }
    }

    override fun onReady() {
        Logger.d(tag, "download success")
        // 显示升级确认
        showDownloadSuccess()
    }

    override fun onCancelled() {
        Logger.d(tag, "download resume")
        // Goes back to the downloading view with the last stored position.
        showDownloadingState()
    }

    private fun showDownloadSuccess() {
        binding.descView.text = getResString(UpgradeStrings.textSuccessTitle)

        binding.titleView.setTextColor(getColor(UpgradeColors.colorNormal))
        binding.titleView.text = getResString(UpgradeStrings.textInstallNow)

        binding.actionButton.isVisible = false

        binding.switchButton.setOnText(UpgradeStrings.textInstall)
        binding.switchButton.setIsOn(true)
        binding.switchButton.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("renew_install")
            // Installing is left to the service, given this dialog's context.
            UpgradeMgr.service.installApk(context)
        }
    }

    private fun startUpgradeService() {
        // startService can throw at runtime, for example IllegalStateException when the app may
        // not start a background service; the error is only logged and the caller still dismisses.
        try {
            val service = Intent(activity, WorkService::class.java)
            service.action = "action_upgrade"
            service.putExtra("extra_upgrade_response", upgradeResponse)
            activity.startService(service)
        } catch (e: RuntimeException) {
            Logger.w(tag, e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = SwitchDialogBinding.inflate(layoutInflater)
        setCustomView(binding.root)
        cancelable(!upgradeResponse.forceUpdate)
        // The custom view and the cancel rule are given to the base dialog before its onCreate
        // runs.
        super.onCreate(savedInstanceState)

        binding.descView.text = formatResString(
            UpgradeStrings.textTitleVersion,
            upgradeResponse.versionName
        )

        // A valid cached download for this response skips straight to the install view.
        if (UpgradeMgr.cache.isCacheValid(upgradeResponse)) {
            showDownloadSuccess()
        } else {
            showDownloadingState()
        }

        Logger.d(tag, "upgrade resp $upgradeResponse")
        // Registration comes after the binding exists and the first view is drawn.
        UpgradeMgr.service.addCallback(this)

        binding.actionButton.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("renew_backstage")
            startUpgradeService()
            // Dismissing also finishes the activity through the listener below, leaving the
            // download to WorkService.
            dismiss()
        }

        setOnDismissListener {
            // Removing the callback stops the service from updating a dismissed dialog.
            UpgradeMgr.service.removeCallback(this)
            activity.finish()
        }
    }
}
