/*
 * Shows a BroadcastMenuDialog for the activity's current item, passing true as its third argument,
 * each time it is invoked.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import com.netease.android.cloudgame.plugin.broadcast.dialog.BroadcastMenuDialog

internal class InstallActionBarMenuAction(val baseActivity: BroadcastFeedDetailActivity) : () -> Unit {

    override fun invoke() {
        val item = baseActivity.item!!
        BroadcastMenuDialog(baseActivity, item, true).show()
    }
}
