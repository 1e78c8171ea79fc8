package gameapi

import androidx.lifecycle.MutableLiveData
import com.netease.android.cloudgame.api.game.model.PreDownloadItem
import com.netease.android.cloudgame.plugin.export.data.GameInfo

/** Game pre-download: start, pause and resume it, and the game being pre-downloaded. */
interface GameDataApi {

    fun startPreDownload()

    fun resumeOnWifi()

    fun pausePreDownload()

    fun uploadGameCode(gameCode: String)

    fun getPreDownloadLiveData(): MutableLiveData<Pair<GameInfo, PreDownloadItem>>
}
