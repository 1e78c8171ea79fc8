/*
 * Opens group settings in mode 3 with a value required. groupInfo is read at invoke time, so later
 * changes on the activity are picked up.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import router.Router

internal class OpenGroupSettingsType3Action(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        Router.getInstance().build("/livechat/GroupSettingsActivity")
            .withInt("GROUP_SETTINGS_TYPE", 3).withBoolean("GROUP_VALUE_REQUIRED", true)
            .withSerializable("GROUP_INFO", activity.groupInfo)
            .navigation(activity)
    }
}
