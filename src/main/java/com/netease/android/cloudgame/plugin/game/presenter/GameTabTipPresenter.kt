/*
 * Shows a one-time explanatory dialog for the PC or OTHER game grid tab and records in private
 * SharedPreferences which tips have already appeared. showFirstTimeTip needs an Activity resolved
 * from the presenter's context and returns silently without one. Other grid types do nothing. The
 * flag is written before the dialog is shown, so the tip counts as seen even if the dialog is
 * dismissed at once.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import androidx.lifecycle.LifecycleOwner
import app.binding5.StubListBinding
import app.ids.StringIds
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.game.fragment.GameGridFragment
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getResText

class GameTabTipPresenter(
    lifecycleOwner: LifecycleOwner,
    binding: StubListBinding,
    private val gridType: GameGridFragment.GameGridType
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    fun showFirstTimeTip() {
        // With no Activity, no flag is written, so the tip stays pending for a later call.
        val activity: Activity = getActivity(context) ?: return
        if (gridType == GameGridFragment.GameGridType.PC) {
            val hasShown = createPrefs().getBoolean(SP_KEY_PC, false)
            if (!hasShown) {
                // The flag is stored asynchronously with apply and is set before show, so the
                // dialog will not appear again on the next call.
                createPrefs().edit().putBoolean(SP_KEY_PC, true).apply()
                DialogHelper.createAlertDialog(
                    activity, getResText(
                        StringIds.pcTitle),
                    Html.fromHtml(getResString(StringIds.pcContent)),
                    getResText(StringIds.confirmButton),
                    null,
                ).show()
            }
        }
        else if (gridType == GameGridFragment.GameGridType.OTHER) {
            val hasShown = createPrefs().getBoolean(SP_KEY_OTHER, false)
            if (!hasShown) {
                createPrefs().edit().putBoolean(SP_KEY_OTHER, true).apply()
                DialogHelper.createAlertDialog(
                    activity, getResText(
                        StringIds.otherTitle),
                    Html.fromHtml(getResString(StringIds.otherContent)),
                    getResText(StringIds.confirmButton),
                    null,
                ).show()
            }
        }
    }

    companion object {
        /**
         * Separate keys let each tab show its own tip once, independently of the other.
         */
        private const val SP_KEY_PC = "pc_shown"
        private const val SP_KEY_OTHER = "other_shown"

        /**
         * The same prefs file is opened through the application context on each call, so the flags
         * do not depend on any Activity.
         */
        private fun createPrefs() : SharedPreferences {
            return CGApp.getApplication().getSharedPreferences("cg_game_tab_tips", Context.MODE_PRIVATE)
        }
    }
}
