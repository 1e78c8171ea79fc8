/*
 * Shows the given JSON in a custom dialog, pretty-printed with a four-space indent, with a close
 * button that dismisses it.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import org.json.JSONObject

class ShowRoomFullInfoAction(private val activity: LiveRoomActivity, private val json: JSONObject) : Function0<Unit> {
    override fun invoke() {
        // One-slot holder, so the click listener, created inside apply before the dialog is
        // returned, can still reach the dialog once it is stored below.
        val ref = arrayOfNulls<BaseDialog2>(1)
        val view = DialogHelper.createCustomDialog(activity, LiveGameLayouts.roomInfoDialog)
                .apply {
                    findViewById<TextView>(LiveGameResIds.roomInfoText).text = json.toString(4)
                    findViewById<Button>(LiveGameResIds.closeButton).setOnClickListener { b(ref, it) }
                }
        ref[0] = view
        ref[0]?.show()
    }
    private fun b(ref: Array<BaseDialog2?>, it: View) {
        ref[0]?.dismiss()
    }
}
