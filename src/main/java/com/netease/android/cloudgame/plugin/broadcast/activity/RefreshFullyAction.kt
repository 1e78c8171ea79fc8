/*
 * Enables refreshing on the activity's refresh layout each time it is invoked.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

internal class RefreshFullyAction(val baseActivity: BroadcastFeedDetailActivity) : () -> Unit {

    override fun invoke() {
        baseActivity.viewBinding.refreshLayout.setRefreshEnabled(true)
    }
}
