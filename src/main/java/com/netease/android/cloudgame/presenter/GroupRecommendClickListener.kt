/*
 * Reports a group_join_click event for a recommended group, then has the adapter it was built with
 * open that group's chat.
 */
package com.netease.android.cloudgame.presenter

import app.activityresult.ApplicationHolder

import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo

class GroupRecommendClickListener(private val adapter: GroupListAdapter): GroupListAdapter.OnGroupClickListener {
    override fun onItemClick(info: GroupRecommendInfo) {
        // A null tid, tag or tag list becomes an empty value, so the report map holds no nulls.
        ApplicationHolder.getReportService().userV2("group_join_click", hashMapOf(
            "type" to "index_group_recommend",
            "group_tid" to (info.tid ?: ""),
            "primary_tag" to (info.primaryTag ?: ""),
            "secondary_tag" to (info.secondaryTags ?: listOf<String>())
        ))
        adapter.jumpToGroupChat(info)
    }
}
