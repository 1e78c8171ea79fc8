/*
 * Handles every action raised by a cloud PC card and routes each one to the game-opening service,
 * a confirmation dialog or the multi-instance API, depending on whether the instance is primary or
 * a proxy. Primary instances are launched, shut down and deleted by their name as a game code.
 * Proxy instances are addressed by their id. Queue clicks on the primary are mostly left to the
 * global queue dialog and the "gaming" service, while proxy queue clicks call the API directly.
 * Many proxy paths end by asking CloudPcMultiRepoService to resync that instance, and deletes
 * instead remove the entry locally and then re-pull the whole list. The Activity is looked up
 * afresh on every click, and some paths fall back to the current foreground activity.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.netease.android.cloudgame.api.push.data.QueueStatus
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.lifecycle.ActivityLifecycle
import com.netease.android.cloudgame.plugin.export.data.OpenGameParams
import com.netease.android.cloudgame.plugin.game.dialog.CloudPcMoreDialog
import com.netease.android.cloudgame.plugin.game.dialog.CloudPcRemarkDialog
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiInstance
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiApiService
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService
import com.netease.android.cloudgame.plugin.game.view.CloudPcCardView
import com.netease.android.cloudgame.presenter.BasePresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.orDefault

import logging.Logger

import app.toast.ToastUtils

import opengame.OpenGameService

import res.CloudPcStrings

import app.res2.ServiceLocator

import gaming.GamingQueueDialog
import gaming.GamingService

/**
 * 云电脑卡片的 presenter —— 处理所有按钮点击 + 弹窗触发
 */
class CloudPcCardPresenter(
    lifecycleOwner: LifecycleOwner,
    view: View,
) : BasePresenter(lifecycleOwner, view), CloudPcCardView.ActionListener {

    /**
     * Start and enter both go through launchGame, so this method and onEnterClick behave
     * identically apart from what they log.
     */
    override fun onStartClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onStartClick: isPrimary=${instance.isPrimary}, " +
            "id=${instance.id}, gameCode=${instance.name}")
        // The safe cast gives null when the context resolves to a plain Activity, so the click is
        // dropped silently with no warning logged.
        val activity = context.getActivity() as? AppCompatActivity ?: return
        launchGame(activity, instance)
    }

    /**
     * The status is only logged here; the launch route depends solely on isPrimary inside
     * launchGame.
     */
    override fun onEnterClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onEnterClick: isPrimary=${instance.isPrimary}, " +
            "status=${instance.status}, id=${instance.id}")
        val activity = context.getActivity() as? AppCompatActivity ?: return
        launchGame(activity, instance)
    }

    /**
     * For the primary, the queue status is read from the gaming service. For a proxy, the snapshot
     * stored on the instance itself is used.
     */
    override fun onViewQueueClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onViewQueueClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        if (instance.isPrimary) {
            showPrimaryQueueDialog()
        } else {
            showProxyQueueDialog(instance)
        }
    }

    override fun onQueueEnterClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onQueueEnterClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        if (instance.isPrimary) {
            // 主实例由全局弹窗处理, 不在卡片按钮处理
            Logger.i(TAG, "onQueueEnterClick on primary, ignore (handled by global dialog)")
            return
        }
        // If the card's own context does not yield an AppCompatActivity, the foreground activity
        // is tried next, and the click is abandoned with a warning only when both lookups fail.
        val activity = context.getActivity() as? AppCompatActivity
            ?: ActivityLifecycle.currentActivity() as? AppCompatActivity
        if (activity == null) {
            Logger.w(TAG, "onQueueEnterClick: no alive AppCompatActivity, id=${instance.id}")
            return
        }
        // extra_info carries the token needed to enter the queued proxy session; when it is null,
        // the method neither launches nor syncs.
        val ticket = instance.extra_info
        if (ticket == null) {
            Logger.w(TAG, "onQueueEnterClick: ticket is null, proxyUserId=${instance.id}")
            return
        }
        // 凭 ticket 拉起游戏 + 同步 instance 状态
        ServiceLocator.getService(OpenGameService::class.java).launchGameWithTicket(
            activity,
            ticket.token,
            "cloud_pc_multi",
        )
        // The sync is issued right after the launch request rather than from a callback, so it
        // does not wait for the launch outcome.
        CloudPcMultiRepoService.syncInstance(instance, "queueEnterProxyGame")
    }

    /**
     * Only the primary forwards the confirmation to the gaming service; a tap on a proxy card does
     * nothing.
     */
    override fun onQueueSuccessClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onQueueSuccessClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        if (instance.isPrimary) {
            ServiceLocator.getService("gaming", GamingService::class.java).confirmQueueSuccess()
        }
    }

    override fun onQueueAbandonClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onQueueAbandonClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        if (instance.isPrimary) {
            // 主实例由全局弹窗处理, 这里不处理
            Logger.i(TAG, "onQueueAbandonClick on primary, ignore (handled by global dialog)")
            return
        }
        // Unlike onQueueEnterClick, any Activity is accepted here because the confirm dialog does
        // not need an AppCompatActivity.
        val activity = context.getActivity() ?: ActivityLifecycle.currentActivity()
        if (activity == null) {
            Logger.w(TAG, "onQueueAbandonClick: no alive activity, id=${instance.id}")
            return
        }
        // 代理实例 => 确认后放弃排队, 无论成功失败都同步 instance
        DialogHelper.createConfirmDialog(
            activity,
            title = getStringRes(CloudPcStrings.abandon_queue_title),
            message = null,
            positiveText = getStringRes(CloudPcStrings.common_confirm),
            negativeText = getStringRes(CloudPcStrings.common_cancel),
            onConfirm = {
                Logger.i(TAG, "abandon proxy queue, proxyUserId=${instance.id}")
                CloudPcMultiApiService.abandonQueue(
                    instance.id,
                    {
                        // Both callbacks resync, so the card refreshes from the server whether or
                        // not the abandon call succeeded; failure code and message are ignored and
                        // no toast is shown.
                        CloudPcMultiRepoService.syncInstance(instance, "queueAbandonSuccess")
                    },
                    { _, _ ->
                        CloudPcMultiRepoService.syncInstance(instance, "queueAbandonFail")
                    }
                )
            },
            onCancel = null
        ).show()
    }

    /**
     * A primary instance returns immediately without logging; only proxies ask the server to clear
     * their tips.
     */
    override fun onQueueAbandonTimeout(instance: CloudPcMultiInstance) {
        if (instance.isPrimary) {
            return
        }
        Logger.i(TAG, "onQueueAbandonTimeout on proxy, clearTicketTips+sync, " +
            "proxyUserId=${instance.id}")
        // 通知后端清空提示, 并同步 instance
        CloudPcMultiApiService.clearTicketTips(
            instance.id,
            successCallback = {
                CloudPcMultiRepoService.syncInstance(instance, "queueAbandonTimeout")
            },
            failedCallback = { code, msg ->
                Logger.w(TAG, "clearTicketTips fail: proxyUserId=${instance.id}, " +
                    "code=$code, msg=$msg")
                CloudPcMultiRepoService.syncInstance(instance, "queueAbandonTimeout")
            }
        )
        // The sync is called from the clearTicketTips callbacks, so it runs after the clear
        // request finishes, whether it succeeds or fails.
    }

    /**
     * Cancelling a start applies only to proxies; primary taps are ignored after the log line.
     */
    override fun onCancelStartingClick(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "onCancelStartingClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        if (instance.isPrimary) {
            return
        }
        // There is no fallback to the foreground activity here, so no dialog appears if the card's
        // context has no Activity.
        val activity = context.getActivity() ?: return
        DialogHelper.createConfirmDialog(
            activity,
            title = getStringRes(CloudPcStrings.cancel_starting_title),
            message = null,
            positiveText = getStringRes(CloudPcStrings.cancel_starting_confirm),
            negativeText = getStringRes(CloudPcStrings.cancel_starting_dismiss),
            onConfirm = {
                doCancelStarting(instance)
            },
            onCancel = null
        ).show()
    }

    /**
     * Remarks work for both kinds of instance, and isPrimary is passed through to the dialog
     * unchanged.
     */
    override fun onRemarkClick(instance: CloudPcMultiInstance) {
        showRemarkDialog(instance, instance.isPrimary)
    }

    /**
     * The more-dialog is built with instance.isPrimary, and each listener callback forwards the
     * isPrimary value the dialog reports back.
     */
    override fun onMoreClick(instance: CloudPcMultiInstance, view: View) {
        Logger.i(TAG, "onMoreClick: isPrimary=${instance.isPrimary}, id=${instance.id}")
        val activity = context.getActivity() ?: return
        val dialog = CloudPcMoreDialog(activity, instance, instance.isPrimary)
        dialog.setListener(object : CloudPcMoreDialog.Listener {
            override fun onDelete(instance: CloudPcMultiInstance, isPrimary: Boolean) {
                confirmDeleteDevice(instance, isPrimary)
            }

            override fun onShutdown(instance: CloudPcMultiInstance, isPrimary: Boolean) {
                confirmShutdown(instance, isPrimary)
            }

            override fun onRemark(instance: CloudPcMultiInstance, isPrimary: Boolean) {
                showRemarkDialog(instance, isPrimary)
            }

            override fun onIgnore(instance: CloudPcMultiInstance, isPrimary: Boolean) {
                ignoreInstance(instance)
            }
        })
        dialog.show()
    }

    /**
     * Shutdown is allowed only for RUNNING. Any other status shows a toast before the activity
     * lookup. A RUNNING primary skips the confirm dialog and goes straight to openGame, while a
     * proxy must be confirmed first.
     */
    private fun confirmShutdown(instance: CloudPcMultiInstance, isPrimary: Boolean) {
        Logger.i(TAG, "confirmShutdown: isPrimary=$isPrimary, id=${instance.id}, " +
            "status=${instance.status}")
        if (instance.status != CloudPcMultiInstance.Status.RUNNING) {
            ToastUtils.showToastRes(CloudPcStrings.shutdown_not_running_tip)
            return
        }
        val activity = context.getActivity() ?: return
        if (isPrimary) {
            doShutdownPrimary(activity, instance)
            return
        }
        DialogHelper.createConfirmDialog(
            activity,
            title = null,
            message = getStringRes(CloudPcStrings.shutdown_confirm_message),
            positiveText = getStringRes(CloudPcStrings.shutdown_confirm),
            negativeText = getStringRes(CloudPcStrings.shutdown_cancel),
            onConfirm = { doShutdownProxy(instance) },
            onCancel = null
        ).show()
    }

    /** 主实例关机:走 openGame(gameCode, "pc"),回调确认关机 */
    private fun doShutdownPrimary(activity: Activity, instance: CloudPcMultiInstance) {
        Logger.i(TAG, "doShutdownPrimary: gameCode=${instance.name}")
        ServiceLocator.getService(OpenGameService::class.java).openGame(
            OpenGameParams(
                activity = activity,
                gameCode = instance.name,
                region = "pc",
                success_callback = { onShutdownPrimarySuccess() },
            )
        )
    }

    /**
     * 主实例关机成功回调(不展示任何 UI,仅打日志).
     */
    private fun onShutdownPrimarySuccess() {
        Logger.i(TAG, "doShutdownPrimary success callback")
    }

    /** 代理实例关机:调用 stopProxyInstance,失败时提示错误信息 */
    private fun doShutdownProxy(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "doShutdownProxy: proxyUserId=${instance.id}")
        // On success, a toast is shown and the instance is resynced. On failure, the server
        // message is shown, or a default text when it is missing, and there is no resync, so the
        // card keeps its previous state.
        CloudPcMultiApiService.stopProxyInstance(
            instance.id,
            successCallback = {
                Logger.i(TAG, "proxy shutdown success: proxyUserId=${instance.id}")
                ToastUtils.showIconToastRes(CloudPcStrings.shutdown_success_tip)
                // 主动从服务端同步该实例
                CloudPcMultiRepoService.syncInstance(instance, "doShutdownProxy")
            },
            failedCallback = { code, msg ->
                Logger.w(TAG, "proxy shutdown fail: code=$code, msg=$msg")
                ToastUtils.showToastText(msg.orDefault(getStringRes(CloudPcStrings.shutdown_fail_tip)))
            }
        )
    }

    /** 删除设备:仅空闲时可删,主实例调 deleteMyPc, 代理实例调 deleteProxy */
    private fun confirmDeleteDevice(instance: CloudPcMultiInstance, isPrimary: Boolean) {
        Logger.i(TAG, "confirmDeleteDevice: isPrimary=$isPrimary, id=${instance.id}, " +
            "status=${instance.status}")
        // Example: RUNNING shows the in-use toast, QUEUING shows the queuing toast, IDLE falls
        // through to the confirm dialog, and any status not listed returns silently with no toast.
        when (instance.status) {
            CloudPcMultiInstance.Status.STARTING,
            CloudPcMultiInstance.Status.QUEUE_SUCCESS,
            CloudPcMultiInstance.Status.RUNNING,
            CloudPcMultiInstance.Status.EXITING -> {
                ToastUtils.showToastRes(CloudPcStrings.delete_in_use_tip)
                return
            }
            CloudPcMultiInstance.Status.QUEUING -> {
                ToastUtils.showToastRes(CloudPcStrings.delete_queuing_tip)
                return
            }
            CloudPcMultiInstance.Status.IDLE -> { /* IDLE 可以删除 */ }
            else -> return
        }
        val activity = context.getActivity() ?: return
        DialogHelper.createConfirmDialog(
            activity,
            title = null,
            message = getStringRes(CloudPcStrings.delete_confirm_message),
            positiveText = getStringRes(CloudPcStrings.common_confirm),
            negativeText = getStringRes(CloudPcStrings.common_cancel),
            onConfirm = { dispatchDelete(instance, isPrimary) },
            onCancel = null
        ).show()
    }

    /**
     * The isPrimary value supplied by the caller, not instance.isPrimary, decides which delete API
     * is called.
     */
    private fun dispatchDelete(instance: CloudPcMultiInstance, isPrimary: Boolean) {
        if (isPrimary) {
            doDeleteMyPc(instance)
        } else {
            doDeleteProxy(instance)
        }
    }

    private fun doDeleteMyPc(instance: CloudPcMultiInstance) {
        // A primary is deleted by its name, the same value launchGame passes as the game code.
        val gameCode = instance.name
        Logger.i(TAG, "doDeleteMyPc: gameCode=$gameCode")
        // On success, the local entry is removed first and then the server list is fetched again.
        // On failure, only a toast is shown and the repository is left untouched.
        CloudPcMultiApiService.deleteMyPc(
            gameCode,
            successCallback = {
                ToastUtils.showIconToastRes(CloudPcStrings.delete_success_tip)
                // 本地移除后再从服务端同步以刷新 UI
                CloudPcMultiRepoService.removeMyPc(gameCode)
                CloudPcMultiRepoService.syncMyPcsFromServer()
            },
            failedCallback = { _, msg ->
                ToastUtils.showToastText(msg.orDefault(getStringRes(CloudPcStrings.delete_fail_tip)))
            }
        )
    }

    /**
     * This mirrors doDeleteMyPc but is keyed by instance.id and refreshes the proxy list instead
     * of the my-PC list.
     */
    private fun doDeleteProxy(instance: CloudPcMultiInstance) {
        val proxyUserId = instance.id
        Logger.i(TAG, "doDeleteProxy: proxyUserId=$proxyUserId")
        CloudPcMultiApiService.deleteProxy(
            proxyUserId,
            successCallback = {
                ToastUtils.showIconToastRes(CloudPcStrings.delete_success_tip)
                CloudPcMultiRepoService.removeProxy(proxyUserId)
                CloudPcMultiRepoService.syncProxyFromServer()
            },
            failedCallback = { _, msg ->
                ToastUtils.showToastText(msg.orDefault(getStringRes(CloudPcStrings.delete_fail_tip)))
            }
        )
    }

    private fun showPrimaryQueueDialog() {
        // A null status means there is nothing to display, so the method logs a warning and
        // returns without a dialog.
        val queueStatus = ServiceLocator.getService("gaming", GamingService::class.java).getQueueStatusData().e()
        if (queueStatus == null) {
            Logger.w(TAG, "showPrimaryQueueDialog: queueStatus is null")
            return
        }
        showQueueDialog(queueStatus)
    }

    /** 代理实例本地无排队状态时, 改为同步 instance */
    private fun showProxyQueueDialog(instance: CloudPcMultiInstance) {
        val queueStatus = instance.queueStatus
        if (queueStatus != null) {
            showQueueDialog(queueStatus)
        } else {
            Logger.e(TAG, "showProxyQueueDialog: local queueStatus null, sync instance, " +
                "proxyUserId=${instance.id}")
            CloudPcMultiRepoService.syncInstance(instance, "showProxyQueueDialog")
        }
    }

    private fun showQueueDialog(queueStatus: QueueStatus) {
        // The foreground activity is used instead of the card's context, so both primary and proxy
        // paths show the dialog on whichever screen is currently active.
        val activity = ActivityLifecycle.currentActivity()
        if (activity == null) {
            Logger.w(TAG, "showQueueDialog: no alive activity")
            return
        }
        ServiceLocator.getService("gaming", GamingQueueDialog::class.java).showQueueDialog(activity, queueStatus)
    }

    /**
     * The method returns before logging when no Activity is found, so a missing dialog leaves no
     * trace in the log.
     */
    private fun showRemarkDialog(instance: CloudPcMultiInstance, isPrimary: Boolean) {
        val activity = context.getActivity() ?: return
        Logger.i(TAG, "showRemarkDialog: isPrimary=$isPrimary, id=${instance.id}")
        CloudPcRemarkDialog(activity, instance, isPrimary).show()
    }

    /** 取消正在服务: 调 stopProxyInstance, 成功后同步 instance */
    private fun doCancelStarting(instance: CloudPcMultiInstance) {
        Logger.i(TAG, "doCancelStarting: proxyUserId=${instance.id}")
        // This uses the same stop API as proxy shutdown, but success shows no toast, and failure
        // shows the raw server message with no fallback text.
        CloudPcMultiApiService.stopProxyInstance(
            instance.id,
            successCallback = {
                Logger.i(TAG, "cancelStarting success: proxyUserId=${instance.id}")
                CloudPcMultiRepoService.syncInstance(instance, "doCancelStarting")
            },
            failedCallback = { code, msg ->
                Logger.w(TAG, "cancelStarting fail: proxyUserId=${instance.id}, " +
                    "code=$code, msg=$msg")
                ToastUtils.showToastText(msg)
            }
        )
    }

    private fun ignoreInstance(instance: CloudPcMultiInstance) {
    }

    /**
     * A primary launches by name with source "cloud_pc_my" and no extras. A proxy launches by the
     * same name with "cloud_pc_multi" and its id passed as proxy_user_id.
     */
    private fun launchGame(activity: AppCompatActivity, instance: CloudPcMultiInstance) {
        if (instance.isPrimary) {
            ServiceLocator.getService(OpenGameService::class.java).launchGame(
                activity,
                instance.name,
                "cloud_pc_my",
                null,
            )
        } else {
            ServiceLocator.getService(OpenGameService::class.java).launchGame(
                activity,
                instance.name,
                "cloud_pc_multi",
                mapOf("proxy_user_id" to instance.id),
            )
        }
    }

    /**
     * TAG prefixes every log line in this presenter, including those written from inside async
     * callbacks.
     */
    private companion object {
        const val TAG = "CloudPcCardPresenter"
    }
}
