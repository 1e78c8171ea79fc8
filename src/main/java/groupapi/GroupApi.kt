/*
 * Declares calls only. Results arrive through a SimpleHttp ResponseCallback, and every method but
 * getMemberIdentity and getTagClusters also takes an ErrorCallback. Paged lists take page and size
 * as Ints.
 */
package groupapi

import com.netease.android.cloudgame.api.livechat.data.GroupMemberIdentity
import com.netease.android.cloudgame.api.livechat.data.GroupTagCluster
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.data.ShareHandler
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfoList

/** The chat group server calls: group info, the user's groups, joining, and group recommendations. */
interface GroupApi {

    fun getMemberIdentity(tid: String, callback: ResponseCallback<GroupMemberIdentity>?)

    /**
     * Takes a nullable tid, while the other methods that take a tid require one.
     */
    fun getGroupInfo(tid: String?, callback: ResponseCallback<GroupInfo>?, errorCallback: ErrorCallback?)

    fun getUserGroupList(page: Int, size: Int, callback: ResponseCallback<GroupInfoList>?, errorCallback: ErrorCallback?)

    /**
     * Answers with a bare SimpleHttp.Response rather than a data model.
     */
    fun userApplyJoinGroup(tid: String, callback: ResponseCallback<SimpleHttp.Response>?, errorCallback: ErrorCallback?)

    fun getTagClusters(page: Int, size: Int, callback: ResponseCallback<List<GroupTagCluster>>?)

    /**
     * Requires a non-null response callback, as getClusterGroupRecommend does; every other method
     * here accepts null.
     */
    fun getHotGroupRecommend(page: Int, size: Int, callback: ResponseCallback<List<GroupRecommendInfo>>, errorCallback: ErrorCallback?)

    fun getGameDetailRecommendGroups(
        gameId: String, page: Int, size: Int,
        callback: ResponseCallback<List<GroupRecommendInfo>>?, errorCallback: ErrorCallback?
    )

    /**
     * Takes page and size before clusterId, the reverse of getGameDetailRecommendGroups, which
     * puts gameId first.
     */
    fun getClusterGroupRecommend(
        page: Int, size: Int, clusterId: String,
        callback: ResponseCallback<List<GroupRecommendInfo>>, errorCallback: ErrorCallback?
    )

    fun getRecommendGroupsByTids(tids: List<String>, callback: ResponseCallback<List<GroupRecommendInfo>>?, errorCallback: ErrorCallback?)

    /**
     * Takes a size but no page, and answers with one ShareHandler instead of a list.
     */
    fun getMainRecommendGroup(size: Int, mainRecommendationId: String, callback: ResponseCallback<ShareHandler>?, errorCallback: ErrorCallback?)
}
