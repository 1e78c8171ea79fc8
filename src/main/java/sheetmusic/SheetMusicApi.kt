package sheetmusic

import android.app.Activity
import android.content.Context
import app.res2.PluginBase
import com.netease.android.cloudgame.network.SimpleHttp
import model.SheetMusic
import model.SheetMusicConf

/** The sheet music service other parts look up under "sheetmusic". */
interface SheetMusicApi : PluginBase.BaseApi {
    /** Shares a sheet as the share setting says: its text to the clipboard or a poster. */
    fun shareSheetMusic(context: Context, sheetMusic: SheetMusic)

    /** Picks a game for sheets of url's code ("gy" without one) and starts it. */
    fun playInGame(page: Int?, url: String?, context: Activity, gameCode: String?)

    /** Opens the helper page of a sheet code for the sheet musicId. */
    fun openSheetMusic(viewType: String?, musicSheetCode: String?, activity: Activity, musicId: String)

    fun getSheetMusic(musicId: String, callback: (SheetMusic) -> Unit, error: ((Int, String?) -> Unit)?)

    fun collect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit)

    /** How sheets of the code behave (the helper page keeps it in SheetMusicConfig). */
    fun loadSheetMusicConf(sheetCode: String?, callback: (SheetMusicConf) -> Unit, error: (Int, String) -> Unit)

    fun cancelCollect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit)
}
