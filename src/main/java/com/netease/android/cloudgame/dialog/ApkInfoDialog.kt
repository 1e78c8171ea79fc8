/*
 * Shows a dialog that lists build and device details in one text view and closes when the OK
 * button is tapped. The layout is set in init, so the views are looked up only after
 * super.onCreate has run. Each detail is added as its own line under whatever text the layout
 * already holds.
 */
package com.netease.android.cloudgame.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.netease.android.cloudgame.api.ad.AdPlatformHelper
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R

class ApkInfoDialog(activity: Activity) : BaseDialog2(activity) {

    init {
        setContentLayout(R.layout.main_ui_apk_info_dialog)
        // Touches outside the dialog do not close it, so the OK button's dismiss is the shown way
        // to close it.
        setOutsideCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentText = findViewById<TextView>(R.id.apk_info_tv)!!
        // The code uses append rather than setText, so any text already in the view stays above
        // these entries, and each entry starts with a newline.
        contentText.append("\n[VersionName]：${CGApp.appInfo.versionName}")
        contentText.append("\n[VersionCode]：${CGApp.appInfo.versionCode}")
        contentText.append("\n[Channel]：${ApkChannelUtil.getChannel()}")
        contentText.append("\n[Revision]：${CGApp.appInfo.gitRevision}")
        // DEBUG and IS_DEV are fixed text here, not values read from the app info.
        contentText.append("\n[DEBUG]：false")
        contentText.append("\n[IS_DEV]：false")
        contentText.append("\n[BUILD_TAG]：${CGApp.appInfo.buildTag}")
        contentText.append("\n[RID]：${DevicesUtils.getDeviceId()}")
        contentText.append("\n[AID]：${DevicesUtils.getAndroidId(CGApp.getApplication())}")
        contentText.append("\n[ADS_IDX]：${AdPlatformHelper.getAdPlatformIndex()}")

        findViewById<Button>(R.id.ok_btn)!!.setDebouncedClickListener {
            dismiss()
        }
    }
}
