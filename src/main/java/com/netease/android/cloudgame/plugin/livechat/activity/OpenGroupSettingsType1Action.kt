/*
 * Opens the group settings screen in mode 1 with a value required, passing the detail activity's
 * group info as a serializable extra.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import router.Router

internal class OpenGroupSettingsType1Action(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        Router.getInstance().build("/livechat/GroupSettingsActivity")
            .withInt("GROUP_SETTINGS_TYPE", 1).withBoolean("GROUP_VALUE_REQUIRED", true)
            .withSerializable("GROUP_INFO", activity.groupInfo)
            .navigation(activity)
    }
}
