/*
 * Captures a checked state and, when invoked, applies it through the activity's
 * updateJoinNeedVerify.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

internal class SetJoinNeedVerifyAction(private val activity: GroupDetailActivity, private val isChecked: Boolean) :
    () -> Unit {

    override fun invoke() {
        activity.updateJoinNeedVerify(isChecked)
    }
}
