package gameapi

import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.ParamCallback

/** The game plugin's cache of game infos by game code, filled from the server on demand. */
interface GameInfoApi {

    fun getGameInfo(gameCode: String): GameInfo?

    fun cacheGameInfo(gameInfo: GameInfo?)

    fun loadGameInfo(gameCode: String, callback: ParamCallback<GameInfo>?, forceUpdate: Boolean = false)
}
