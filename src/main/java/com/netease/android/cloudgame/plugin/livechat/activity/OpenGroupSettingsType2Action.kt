/*
 * Opens the group settings screen in mode 2 without a required value. The group info is read from
 * the activity when invoked.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import router.Router

internal class OpenGroupSettingsType2Action(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        Router.getInstance().build("/livechat/GroupSettingsActivity")
            .withInt("GROUP_SETTINGS_TYPE", 2).withBoolean("GROUP_VALUE_REQUIRED", false)
            .withSerializable("GROUP_INFO", activity.groupInfo)
            .navigation(activity)
    }
}
