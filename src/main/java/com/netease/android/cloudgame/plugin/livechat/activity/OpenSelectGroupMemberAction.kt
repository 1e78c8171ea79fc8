/*
 * Opens the member selection screen in view mode with the all-members filter for the activity's
 * group tid. The action type is sent as the enum ordinal, so reordering ActionType changes the
 * number the target screen receives.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.FilterFlag
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.getString
import router.Router

internal class OpenSelectGroupMemberAction(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        Router.getInstance().build("/livechat/SelectGroupMemberActivtiy")
            .withString("TITLE", getString(LiveChatStrings.title))
            .withInt("ACTION_TYPE", ActionType.View.ordinal)
            .withInt("FILTER_TYPE", FilterFlag.All.flag)
            .withString("GROUP_TID", activity.groupTid)
            .navigation(activity)
    }
}
