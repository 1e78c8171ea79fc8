/*
 * Gates and records the wardrobe new-user guide using flags in a private SharedPreferences file.
 * canShare allows the guide only while the remote guidance_switch is 1 and the shown flag is
 * unset. onClose sets that flag, so canShare stays false from then on. share shows a one-time
 * floating-ball exit dialog for the "floating" platform and otherwise continues at once.
 */
package com.netease.android.cloudgame.plugin.wardrobe.service

import android.app.Activity
import android.content.Context
import app.wardrobe.WardrobeShareHost
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.utils.Callback
import app.device.CustomizeSettings
import app.wardrobe2.StringRes

class WardrobeGuideService : WardrobeShareHost {

    /**
     * Opened from the application context on first use.
     */
    private val guideSp by lazy {
        CGApp.getApplication().getSharedPreferences("cg_wardrobe_guide", Context.MODE_PRIVATE)
    }


    override fun onClose() {
        guideSp.edit().putBoolean("new_user_guide_shown", true).apply()
    }

    override fun canShare(): Boolean {
        // A missing setting counts as 1, so the guide is on unless the setting holds another
        // value.
        return CustomizeSettings.getIntOrDefault("wardrobe","guidance_switch",1)==1 && !guideSp.getBoolean("new_user_guide_shown", false)
    }

    override fun share(activity: Activity, platform: String, callback: Callback) {
        // The flag is written before the dialog is shown, so the dialog appears at most once per
        // install data, however it ends.
        if (platform == "floating" && !guideSp.getBoolean("floating_ball_exit", false)) {
            guideSp.edit().putBoolean("floating_ball_exit", true).apply()
            DialogHelper.createAlertDialog(
                activity,
                StringRes.floatingExitGuideMessage,
                StringRes.floatingExitGuideButton
            ).withCancelable(false).apply {
                // The caller's callback waits for dismissal here; in every other case it runs
                // immediately.
                setOnDismissListener {
                    callback.call()
                }
            }.show()
        } else {
            callback.call()
        }
    }

    override fun onRegister() {
        super.onRegister()
    }

    override fun onUnregister() {
        super.onUnregister()
    }
}
