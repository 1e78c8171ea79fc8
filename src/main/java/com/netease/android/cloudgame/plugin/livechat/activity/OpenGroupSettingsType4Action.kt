/*
 * Opens group settings in mode 4 without a required value, passing the activity's group info and
 * using the activity to navigate.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import router.Router

internal class OpenGroupSettingsType4Action(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        Router.getInstance().build("/livechat/GroupSettingsActivity")
            .withInt("GROUP_SETTINGS_TYPE", 4).withBoolean("GROUP_VALUE_REQUIRED", false)
            .withSerializable("GROUP_INFO", activity.groupInfo)
            .navigation(activity)
    }
}
