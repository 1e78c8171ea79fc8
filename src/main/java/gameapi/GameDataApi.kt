package gameapi

import androidx.lifecycle.MutableLiveData
import app.res2.PluginBase
import com.netease.android.cloudgame.api.game.model.PreDownloadItem
import com.netease.android.cloudgame.plugin.export.data.GameInfo

/** Game pre-download: start, pause and resume it, and the game being pre-downloaded. */
interface GameDataApi : PluginBase.BaseApi {

    fun startPreDownload()

    fun resumeOnWifi()

    fun pausePreDownload()

    fun uploadGameCode(gameCode: String)

    fun getPreDownloadLiveData(): MutableLiveData<Pair<GameInfo, PreDownloadItem>>
}
