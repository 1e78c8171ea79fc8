/*
 * Drives one runtime-permission request and reports its outcome to a RoomHandlerProvider through
 * bindRoomHandler. request() returns early for skipped or already granted permissions, then either
 * asks the interceptor for confirmation or goes straight to the system request. Grant and
 * permanent-denial results land in finishCheck, which stores them for isReady and isConnected and
 * notifies the callback. setInterceptor must be called before request() for the confirmation step
 * to apply.
 */
package app.activityresult

import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.contract.EventListener
import app.contract.RoomController
import app.contract.RoomHandlerProvider
import logging.Logger
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.utils.PermissionActivity
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.ConfirmResult
import com.netease.android.cloudgame.utils.SystemUtils

class PermissionRequest : RoomController {

    private val logTag = "PluginPermission"

    private var permission: String? = null

    private var callback: RoomHandlerProvider? = null
    private var interceptor: EventListener? = null

    /**
     * Both flags stay false until finishCheck or the already-granted path in request() sets them.
     */
    private var granted = false
    private var permanentlyDenied = false
    /**
     * Counts the system requests made on this instance; request() stops once this exceeds 3.
     */
    private var requestCount = 0

    override fun isReady(): Boolean {
        return granted
    }

    override fun reset() {
        // Opens this app's details page in system settings, falls back to the general settings
        // screen, and shows a toast if neither opens; NEW_TASK is needed because the application
        // context, not an activity, starts them.
        val uri = Uri.fromParts("package", CGApp.getApplication().packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            CGApp.getApplication().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val settingsIntent = Intent(Settings.ACTION_SETTINGS)
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                CGApp.getApplication().startActivity(settingsIntent)
            } catch (e1: ActivityNotFoundException) {
                ToastUtils.showToastRes(R.string.common_setting_start_failed)
            }
        }
    }

    override fun isConnected(): Boolean {
        return permanentlyDenied
    }

    override fun isPlaying(): Boolean {
        // Returns true only when app-op checks are enabled, the device runs KitKat or later, and
        // the op is set to ignored.
        if (!SystemUtils.shouldCheckAppOps()) {
            return false
        }
        var ignored = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // true when the fine-location app-op is set to ignored for this app
            val appOps = CGApp.getApplication().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            if (appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), CGApp.getApplication().packageName) == AppOpsManager.MODE_IGNORED) {
                ignored = true
            }
        }
        return ignored
    }

    override fun attachTo(activity: Activity) {
        // A null permission is reported as neither granted nor permanently denied.
        if (permission == null) {
            finishCheck(false, false)
            return
        }
        val granted = ContextCompat.checkSelfPermission(activity, permission!!) == PackageManager.PERMISSION_GRANTED
        // A permission that is not granted and has no rationale to show is read as permanently
        // denied; the system also reports no rationale before the first request.
        val permanentlyDenied = !granted && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission!!)
        finishCheck(granted, permanentlyDenied)
    }

    private fun hasPermission(permission: String?): Boolean {
        if (!TextUtils.isEmpty(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CGApp.getApplication(), permission!!) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun finishCheck(granted: Boolean, permanentlyDenied: Boolean) {
        this.granted = granted
        this.permanentlyDenied = permanentlyDenied
        callback?.bindRoomHandler(this)
        Logger.d(logTag, "done", permission, this.granted, this.permanentlyDenied)
    }

    fun setInterceptor(interceptor: EventListener?): RoomController {
        this.interceptor = interceptor
        return this
    }

    fun request(permission: String?, callback: RoomHandlerProvider?, activity: Activity?): Int {
        Logger.d(logTag, "request", permission, activity, requestCount, this)
        // After four system requests on this object, for example with requestCount at 4, further
        // calls return without storing the new callback or notifying anyone.
        if (requestCount > 3) {
            Logger.w("Requester", "already tried our best.skipping this request")
            return requestCount
        }
        this.permission = permission
        this.callback = callback

        // A skipped permission notifies the callback without touching the flags, so isReady keeps
        // its previous value.
        if (com.netease.android.cloudgame.utils.ApkChannelUtil.isPermissionSkipped(permission)) {
            this.callback?.bindRoomHandler(this)
            return requestCount
        }

        if (hasPermission(permission)) {
            this.granted = true
            this.permanentlyDenied = false
            this.callback?.bindRoomHandler(this)
            Logger.d(logTag, "done", this.permission, this.granted, this.permanentlyDenied)
            return requestCount
        }

        // With an interceptor, the user is asked first: confirm runs retryRequest and cancel runs
        // onRefused, so the count only rises when a system request is actually made.
        if (this.interceptor != null) {
            val confirmResult = ConfirmResult()
                    .onConfirm { retryRequest(permission, activity, it) }
                    .onCancel { onRefused(it) }
            interceptor?.onEventReceived(confirmResult)
        } else {
            requestCount++
            requestPermission(permission, activity)
        }
        return requestCount
    }

    private fun retryRequest(permission: String?, activity: Activity?, obj: Any?) {
        // Clearing the interceptor lets a later request() go straight to the system without asking
        // again.
        interceptor = null
        requestCount++
        requestPermission(permission, activity)
    }

    private fun onRefused(obj: Any?) {
        // The callback is notified while granted is still false.
        interceptor = null
        callback?.bindRoomHandler(this)
        Logger.d(logTag, "user refuse", this.permission)
    }

    private fun requestPermission(permission: String?, activity: Activity?) {
        // A BaseActivity performs the request itself; otherwise PermissionActivity handles it and
        // no activity is passed.
        val baseActivity = activity as? BaseActivity
        if (baseActivity != null) {
            baseActivity.requestPermission(permission, this)
            Logger.d(logTag, "realRequestPermission", baseActivity)
        } else {
            PermissionActivity.requestPermission(permission, this)
            Logger.d(logTag, "realRequestPermission", "new")
        }
    }
}
