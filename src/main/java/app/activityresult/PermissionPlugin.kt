/*
 * Implements GameRegistry in terms of Android runtime permissions, where each name passed in is a
 * permission string. registerGame builds a PermissionRequest, gives it the interceptor, starts the
 * request and returns that request as the controller. The grant check treats an empty name or a
 * pre-M device as granted, while the other two methods keep a per-permission "never ask" flag in
 * private SharedPreferences.
 */
package app.activityresult

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.contract.EventListener
import app.contract.GameRegistry
import app.contract.RoomController
import app.contract.RoomHandlerProvider
import app.res2.PluginBase
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.ActivityTracker

class PermissionPlugin : PluginBase(), GameRegistry {

    private val neverAskPrefKey = "sp_cg_permission_never_ask"

    override fun install() {}

    override fun uninstall() {}

    override fun registerGame(permission: String?, interceptor: EventListener?, callback: RoomHandlerProvider?, activity: Activity?): RoomController {
        val request = PermissionRequest()
        request.setInterceptor(interceptor)
        // When no activity is given, the top tracked activity is used instead.
        request.request(permission, callback, activity ?: ActivityTracker.getTopActivity())
        return request
    }

    override fun isGameRegistered(permission: String?): Boolean {
        if (!TextUtils.isEmpty(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CGApp.getApplication(), permission!!) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun isGameInstalled(permission: String?): Boolean {
        // neverAskPrefKey names the preferences file and the permission string is the key, so a
        // permission that was never flagged reads false.
        val sp = CGApp.getApplication().getSharedPreferences(neverAskPrefKey, Context.MODE_PRIVATE)
        return sp.getBoolean(permission, false)
    }

    override fun unregisterGame(permission: String?) {
        CGApp.getApplication().getSharedPreferences(neverAskPrefKey, Context.MODE_PRIVATE).edit()
                .putBoolean(permission, true).apply()
    }

}
