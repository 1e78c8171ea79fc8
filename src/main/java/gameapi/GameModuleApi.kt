/*
 * Declares calls only. Each network request reports through a pair of nullable SimpleHttp
 * callbacks, one for the parsed response and one for errors, so a caller can pass null for an
 * outcome it ignores.
 */
package gameapi

import android.app.Activity
import com.netease.android.cloudgame.api.game.model.CloudDeviceTabInfo
import com.netease.android.cloudgame.api.game.model.GameNoticeList
import com.netease.android.cloudgame.api.game.model.LiveTopGames
import com.netease.android.cloudgame.api.game.model.StartGameVipGuideInfo
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.ParamCallback

/** The game plugin's home-page calls: top live games, notices, the membership guide, cloud device tab, pushes. */
interface GameModuleApi {

    /**
     * Takes a non-null game code while markLiveTopGameVisited accepts null, so a nullable code
     * must be checked before asking.
     */
    fun getLiveTopGameVisitedTime(gameCode: String): Long

    fun markLiveTopGameVisited(gameCode: String?)

    fun requestLiveTopGames(callback: SimpleHttp.ResponseCallback<LiveTopGames>?, errCallback: SimpleHttp.ErrorCallback?)

    fun requestGameNotice(callback: SimpleHttp.ResponseCallback<GameNoticeList>?, errCallback: SimpleHttp.ErrorCallback?)

    fun requestStartGameVipGuide(
        gameCode: String,
        callback: SimpleHttp.ResponseCallback<StartGameVipGuideInfo>?,
        errCallback: SimpleHttp.ErrorCallback?
    )

    fun requestCloudDeviceTab(callback: SimpleHttp.ResponseCallback<CloudDeviceTabInfo>?, errCallback: SimpleHttp.ErrorCallback?)

    fun triggerMainPageRecommendPush()

    fun dislikeMainPageRecommendPush(activity: Activity)

    /**
     * Reports through one ParamCallback holding a nullable String and has no error callback,
     * unlike the other requests.
     */
    fun requestStartGameText(callback: ParamCallback<String?>?)
}
