/*
 * Starts activities for the app: the main screen (native or old variant, chosen by
 * CustomizeSettingsConfig), the splash screen, the APK installer, and other installed apps by
 * package name. It also finds the task that hosts the main activity through ActivityTracker.
 * Errors from installing or launching are caught and not thrown.
 */
package com.netease.android.cloudgame.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.device.CustomizeSettingsConfig
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import java.io.File
import logging.Logger

object AppLauncher {

  /**
   * Returns the task id of the configured main activity variant, or 0 when ActivityTracker has no
   * activity under that class name.
   */
  fun findMainTaskId(): Int {
    val clsName = if (CustomizeSettingsConfig.instance.getUseNativeMainActivity()) {
      "com.netease.android.cloudgame.activity.MainActivity"
    } else {
      "com.netease.android.cloudgame.activity.OldMainActivity"
    }

    var taskId = 0
    val activity = ActivityTracker.getActivity(clsName)
    if (activity != null) {
      taskId = activity.taskId
    }
    return taskId
  }

  fun installApk(apkFile: File?, context: Context) {
    if (apkFile == null || !apkFile.exists()) {
      return
    }
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      var uri = Uri.fromFile(apkFile)
      // From Android N on, file URIs can't be handed to other apps, so the URI comes from the
      // FileProvider registered under the package name plus ".enhance.fileprovider". The
      // read-grant flag lets the installer open it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val authority = CGApp.getApplication().packageName + ".enhance.fileprovider"
        uri = FileProvider.getUriForFile(context, authority, apkFile)
      }
      intent.setDataAndType(uri, "application/vnd.android.package-archive")
      context.startActivity(intent)
    } catch (e: Throwable) {
      Logger.e("AppLauncher", "installApk failed: ${apkFile.path}", e)
    }
  }

  /**
   * 某个app是否可以启动
   */
  fun hasLaunchIntent(pkName: String?): Boolean {
    if (pkName.isNullOrEmpty()) {
      return false
    }

    val intent = CGApp.getApplication().packageManager.getLaunchIntentForPackage(pkName)
    return intent != null
  }

  /**
   * 根据包名启动某个app
   */
  fun launchApp(pkName: String?) {
    // The launch intent is looked up twice, once in hasLaunchIntent and again here. Any exception
    // is caught and ignored, so a failed launch makes no sound.
    try {
      if (pkName.isNullOrEmpty()) {
        return
      }
      if (hasLaunchIntent(pkName)) {
        val intent = CGApp.getApplication().packageManager.getLaunchIntentForPackage(pkName)
        CGApp.getApplication().startActivity(intent)
      }
    } catch (e: Throwable) {
    }
  }

  fun openMainActivityDefault(context: Context) {
    openMainActivity(context, null, null)
  }

  /**
   * The extras fragment_id, fragment_path and jump_link_name are attached only for the native
   * MainActivity; the old variant gets none. CLEAR_TOP brings an existing instance forward by
   * closing the activities above it, and NEW_TASK allows starting from a context that is not an
   * activity.
   */
  fun openMainActivity(
    context: Context,
    fragmentId: Int?,
    fragmentPath: String?,
    fragmentURL: String? = null
  ) {
    val intent = Intent()
    if (CustomizeSettingsConfig.instance.getUseNativeMainActivity()) {
      intent.component = ComponentName(
        CGApp.getApplication().packageName,
        "com.netease.android.cloudgame.activity.MainActivity"
      )

      if (fragmentId != null) {
        intent.putExtra("fragment_id", fragmentId)
      }

      if (!fragmentPath.isNullOrEmpty()) {
        intent.putExtra("fragment_path", fragmentPath)
      }

      if (!fragmentURL.isNullOrBlank()) {
        intent.putExtra("jump_link_name", fragmentURL)
      }
    } else {
      intent.component = ComponentName(
        CGApp.getApplication().packageName,
        "com.netease.android.cloudgame.activity.OldMainActivity"
      )
    }

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }

  fun openSplashActivity(context: Context) {
    val intent = Intent()
    intent.setClassName(context.packageName, "com.netease.android.cloudgame.activity.SplashActivity")
    context.startActivity(intent)
  }
}
