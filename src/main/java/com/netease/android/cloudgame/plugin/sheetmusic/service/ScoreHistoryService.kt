/*
 * Wraps each sheet music endpoint in one method. The method builds a SimpleHttp GET, POST or
 * DELETE request on a path from ApiUrls.buildUrl, with a %s slot filled by the music id where the
 * path has one. It then adds the parameters, attaches the callbacks and calls send. The methods
 * share no state and need no order of calls. Error handling differs by method: some pass code and
 * message on, some turn a null message into an empty string, and some attach no error callback, so
 * their caller is not told of a failure.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.service

import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import model.ScoreHistoryItem
import model.SheetMusic
import model.SheetMusicConf
import model.SheetMusicPage
import model.UploadScoreResult
import plugin.sheetmusic.model.InformationList

/**
 * The sheet music API of the app server: sheet lists, likes, collects, drafts, publishing, scores
 * of performances and their history, news, and the games a sheet can be played in. Answers come
 * on the main thread (SimpleHttp's callbacks); errors as (code, message).
 */
class ScoreHistoryService : PluginBase.BaseApi {

    /** Sheets of a square tab ("hot", "new", "mine", ...), page from 0. */
    fun loadSheetMusicList(
        type: String, page: Int, pageSize: Int,
        callback: SimpleHttp.ResponseCallback<SheetMusicPage>, error: (Int, String?) -> Unit
    ) {
        // This path is shared with the search and the publishing call; here the type parameter
        // picks the tab, and callback is handed to the request unchanged.
        object : SimpleHttp.GetRequest<SheetMusicPage>(ApiUrls.buildUrl("/api/v2/music-sheets")) {}
            .putParam("type", type).putParam("page", page).putParam("page_size", pageSize)
            .setSuccessCallback(callback)
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /** Published sheets whose name holds the keyword, page from 0. */
    fun searchSheetMusic(
        keyword: String, page: Int, pageSize: Int,
        callback: (SheetMusicPage) -> Unit, error: (Int, String?) -> Unit
    ) {
        // Differs from the tab list only by type "search" and the keyword; the Kotlin lambdas are
        // wrapped into SimpleHttp's success and error callbacks.
        object : SimpleHttp.GetRequest<SheetMusicPage>(ApiUrls.buildUrl("/api/v2/music-sheets")) {}
            .putParam("type", "search").putParam("keyword", keyword).putParam("page", page).putParam("page_size", pageSize)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /**
     * error may be null; a failure is then dropped by the safe call below.
     */
    fun getSheetMusic(musicId: String, callback: (SheetMusic) -> Unit, error: ((Int, String?) -> Unit)?) {
        // The music id fills the %s slot of the path; no query parameters are added.
        object : SimpleHttp.GetRequest<SheetMusic>(ApiUrls.buildUrl("/api/v2/music-sheets/%s", musicId)) {}
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error?.invoke(code, msg) }
            .send()
    }

    /**
     * sheetCode may be null and is put as music_sheet_code as it stands.
     */
    fun loadSheetMusicConf(sheetCode: String?, callback: (SheetMusicConf) -> Unit, error: (Int, String) -> Unit) {
        // A null error message reaches error as an empty string, matching its non-null String
        // parameter.
        object : SimpleHttp.GetRequest<SheetMusicConf>(ApiUrls.buildUrl("/api/v2/music-sheet-conf")) {}
            .putParam("music_sheet_code", sheetCode)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error(code, msg ?: "") }
            .send()
    }

    /**
     * No callback is attached, so the caller learns nothing of the result.
     */
    fun like(likeType: Int, musicId: String) {
        // like_type goes with the POST on the sheet's like path.
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/%s/like", musicId)) {}
            .putParam("like_type", likeType)
            .send()
    }

    /**
     * Undoes like with the same path and like_type, sent as DELETE; it also attaches no callback.
     */
    fun unlike(likeType: Int, musicId: String) {
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/%s/like", musicId)) {}
            .putParam("like_type", likeType)
            .send()
    }

    /**
     * Only success is reported; no error callback is set.
     */
    fun collect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit) {
        // sheetCode may be null and is sent as music_sheet_code.
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/%s/collect", musicId)) {}
            .putParam("music_sheet_code", sheetCode)
            .setSuccessCallback { callback(it) }
            .send()
    }

    /**
     * Mirrors collect on the same path and parameter, sent as DELETE, and likewise reports only
     * success.
     */
    fun cancelCollect(sheetCode: String?, musicId: String, callback: (SimpleHttp.Response) -> Unit) {
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/%s/collect", musicId)) {}
            .putParam("music_sheet_code", sheetCode)
            .setSuccessCallback { callback(it) }
            .send()
    }

    fun deleteMusic(musicId: String, callback: (SimpleHttp.Response) -> Unit, error: (Int, String?) -> Unit) {
        // A DELETE on the sheet's own path, with no parameters beyond the id in the path.
        object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/%s", musicId)) {}
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /** Saves a draft (a new one without an id); the answer is the draft's id. */
    fun save(
        bpm: Int, beatSize: Int, score: String, id: String?, gameCode: String, sessionKey: String,
        onSuccess: (String) -> Unit, onError: (Int, String) -> Unit
    ) {
        // A reply without musicId hands onSuccess an empty string, and a null message hands
        // onError an empty string.
        object : SimpleHttp.PostRequest<SheetMusic>(ApiUrls.buildUrl("/api/v2/music-sheets/drafts")) {}
            .putParam("id", id).putParam("bpm", bpm).putParam("beat_size", beatSize).putParam("score", score)
            .putParam("game_code", gameCode).putParam("session_key", sessionKey)
            .setSuccessCallback { onSuccess(it.musicId ?: "") }
            .setErrorCallback { code, msg -> onError(code, msg ?: "") }
            .send()
    }

    /** Publishes (1) or keeps as a draft (0) a sheet with its name, level, description and cover. */
    fun uploadScore(
        publish: Int, score: String?, level: Int, description: String?, id: String?, source: String,
        sessionKey: String, name: String?, optionId: Int?, imageUrl: String?,
        onSuccess: (String?) -> Unit, onError: (Int, String?) -> Unit
    ) {
        // Posts to the same path that loadSheetMusicList reads with GET, so the HTTP method tells
        // publishing from listing; onSuccess may get a null musicId.
        object : SimpleHttp.PostRequest<SheetMusic>(ApiUrls.buildUrl("/api/v2/music-sheets")) {}
            .putParam("publish", publish).putParam("score", score).putParam("level", level)
            .putParam("description", description).putParam("id", id).putParam("source", source)
            .putParam("session_key", sessionKey).putParam("name", name).putParam("option_id", optionId)
            .putParam("cover", imageUrl)
            .setSuccessCallback { onSuccess(it.musicId) }
            .setErrorCallback { code, msg -> onError(code, msg) }
            .send()
    }

    /** Stores the score (0-100) of a performance of the sheet. */
    fun uploadScore(
        musicId: String, score: Double,
        onSuccess: (UploadScoreResult) -> Unit, onError: (Int, String?) -> Unit
    ) {
        // Overload of the sheet upload above, told apart by its parameters; it posts only the
        // score, to the sheet's scores sub-path.
        object : SimpleHttp.PostRequest<UploadScoreResult>(ApiUrls.buildUrl("/api/v2/music-sheets/%s/scores", musicId)) {}
            .putParam("score", score)
            .setSuccessCallback { onSuccess(it) }
            .setErrorCallback { code, msg -> onError(code, msg) }
            .send()
    }

    /**
     * Takes SimpleHttp's own callback types and passes them through unwrapped, unlike most methods
     * here.
     */
    fun getScoreHistory(
        page: Int, pageSize: Int,
        callback: SimpleHttp.ResponseCallback<ScoreHistoryItem.Page>, error: SimpleHttp.ErrorCallback
    ) {
        object : SimpleHttp.GetRequest<ScoreHistoryItem.Page>(ApiUrls.buildUrl("/api/v2/music-sheet-scores")) {}
            .putParam("page", page).putParam("page_size", pageSize)
            .setSuccessCallback(callback)
            .setErrorCallback(error)
            .send()
    }

    fun loadNews(
        sessionKey: String, page: Int, pageSize: Int,
        callback: (InformationList) -> Unit, error: (Int, String?) -> Unit
    ) {
        // The session key and the paging values are all sent as parameters of the GET.
        object : SimpleHttp.GetRequest<InformationList>(ApiUrls.buildUrl("/api/v2/music-sheet-informations")) {}
            .putParam("session_key", sessionKey).putParam("page", page).putParam("page_size", pageSize)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /** The games a sheet of this code can be played in. */
    fun fetchGameList(sessionKey: String, callback: (List<GameInfo>) -> Unit, error: (Int, String?) -> Unit) {
        // The sessionKey argument is sent as music_sheet_code.
        object : SimpleHttp.GetRequest<List<GameInfo>>(ApiUrls.buildUrl("/api/v2/music-sheet-games")) {}
            .putParam("music_sheet_code", sessionKey)
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> error(code, msg) }
            .send()
    }

    /**
     * Same request as fetchGameList, but with the SimpleHttp callback type and no error callback.
     */
    fun requestGameList(sheetCode: String, callback: SimpleHttp.ResponseCallback<List<GameInfo>>) {
        object : SimpleHttp.GetRequest<List<GameInfo>>(ApiUrls.buildUrl("/api/v2/music-sheet-games")) {}
            .putParam("music_sheet_code", sheetCode)
            .setSuccessCallback(callback)
            .send()
    }

    /** Asks to play sheets in a game; the answer leads to the game list. */
    fun requestPlaySheetMusic(page: Int, gameCode: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>) {
        // gameCode may be null and is put as is, beside the page number.
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheet-plays")) {}
            .putParam("page", page).putParam("game_code", gameCode)
            .setSuccessCallback(callback)
            .send()
    }

    /** Marks the user's published sheets as seen, so the server stops flagging them as updated. */
    fun syncSheetMusic(userId: String) {
        // Posts only the user id; nothing is attached to hear the answer.
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/music-sheets/sync")) {}
            .putParam("user_id", userId)
            .send()
    }
}
