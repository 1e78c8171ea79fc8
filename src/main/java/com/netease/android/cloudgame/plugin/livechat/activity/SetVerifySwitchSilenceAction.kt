/*
 * Stores a checked state and passes it to updateJoinNeedVerify on the activity when invoked.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

internal class SetVerifySwitchSilenceAction(
    private val activity: GroupDetailActivity,
    private val isChecked: Boolean
) : () -> Unit {

    override fun invoke() {
        activity.updateJoinNeedVerify(isChecked)
    }
}
