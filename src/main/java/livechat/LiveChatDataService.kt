package livechat

import android.app.Activity
import android.view.View
import app.contract.ViewStateUpdater
import app.res2.PluginBase
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.api.livechat.data.GroupMemberList
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo

/**
 * Group data the screens share: group info cached per tid and kept fresh while views watch it,
 * blocked groups, member pages, and the invite dialogs.
 */
interface LiveChatDataService : PluginBase.BaseApi {
    fun addBlackTid(tid: String)

    fun removeBlackTid(tid: String?)

    fun isBlackTid(tid: String?): Boolean

    fun cacheGroupInfo(info: GroupInfo)

    fun getGroupInfo(tid: String): GroupInfo?

    /** Drops the group's cached info, once the user has left it or it was dismissed. */
    fun removeGroup(tid: String)

    /** Loads soon, for a group a user is looking at. */
    fun requestUserGroupInfo(tid: String)

    /** Loads in a larger background batch. */
    fun requestOtherGroupInfo(tid: String)

    /** [listener] gets the group's info while [owner] is attached to a window. */
    fun observeGroupInfo(tid: String, owner: View, listener: ViewStateUpdater<GroupInfo>)

    fun getBlacklist(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, errorCallback: SimpleHttp.ErrorCallback?)

    fun getGroupMemberList(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<GroupMemberList>?, errorCallback: SimpleHttp.ErrorCallback?)

    fun getMuteMembers(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, errorCallback: SimpleHttp.ErrorCallback?)

    fun showInviteGroupDialog(activity: Activity?, chatInfo: LiveChatInfo)

    fun showInviteFriendDialog(activity: Activity?, chatInfo: LiveChatInfo)

    /** Loads the group info again when nothing is cached yet or the cached copy has expired. */
    fun refreshGroupInfo(tid: String)

    /** The group exists and the user is still in it, as the cached group info tells. */
    fun isGroupAvailable(tid: String): Boolean
}
