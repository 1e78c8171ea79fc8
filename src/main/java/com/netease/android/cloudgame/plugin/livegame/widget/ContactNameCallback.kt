/*
 * Fills a TextView with the dangerous-user tip, formatted with the contact's nickname, whenever
 * the contact update arrives.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.widget.TextView
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.formatResString as formatStringRes
import app.contract.ViewStateUpdater

class ContactNameCallback(private val textView: TextView) : ViewStateUpdater<Contact>() {

    override fun onUpdate(force: Boolean, res: Contact?) {
        // A null contact leaves the current text unchanged.
        if (null != res) {
            textView.text = formatStringRes(LiveGameStrings.dangerous_user_tip, res.nickName)
        }
    }
}
