/*
 * Decides whether the start-game dialog may be shown, and stores per-game billing info that the
 * decision is later compared against. The cache DAO is only available once the database named
 * "cache" opens. onRegister subscribes to the registry, onOpen picks up the DAO, and onUpgrade
 * drops it. While no DAO is held, canShowStartDialog returns true and cacheConfigAsync does
 * nothing. Stored values are Gson JSON of FreeCoinsInfo keyed by game code. They are written on
 * the IO thread pool and, for PC games, read back and compared field by field.
 */
package com.netease.android.cloudgame.gaming.service

import app.gameevent.FreeCoinsInfo
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.threadpool.ThreadPool
import com.google.gson.Gson
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import database.DataBaseRegistry
import database.DatabaseCallback
import cachedao.CacheDaoProvider
import gameconfig.ConfigCache
import logging.Logger

class GameConfigService : PluginBase.BaseApi, DatabaseCallback {

    companion object {
        private const val TAG = "GameConfigService"

        /**
         * True only when both per-minute coin costs and the free window's begin and end times
         * equal the cached record. A game without gameFree counts as begin 0 and end 0, so it
         * matches only a record whose two times are both 0.
         */
        private fun matches(gameInfo: GameInfo, info: FreeCoinsInfo): Boolean {
            if (info.oriCoinsConsume != gameInfo.oriCoinsConsumePerMinute) {
                return false
            }
            if (info.coinsConsume != gameInfo.coinsConsumePerMinute) {
                return false
            }
            val gameFree = gameInfo.gameFree
            if (info.freeBeginTime != (gameFree?.getBeginTime() ?: 0L)) {
                return false
            }
            if (info.freeEndTime != (gameFree?.getEndTime() ?: 0L)) {
                return false
            }
            return true
        }

        /**
         * A null info is stored as a null value instead of being serialized, so the key is saved
         * with no JSON.
         */
        private fun saveConfig(info: FreeCoinsInfo?, cache: ConfigCache, gameCode: String) {
            cache.saveConfig(
                gameCode, if (info == null) {
                    null
                } else {
                    Gson().toJson(info)
                }
            )
        }
    }

    /**
     * Set by the database callbacks and read by callers on other threads; volatile makes each
     * reader see the latest DAO or null.
     */
    @Volatile
    private var cache: ConfigCache? = null

    /**
     * 判断是否展示开始游戏弹框
     * 有启动GoCode、自定义按钮或下载动画时不展示；
     * PC游戏仅在缓存的计费信息与当前游戏一致时展示，其他游戏展示
     */
    fun canShowStartDialog(
        gameInfo: GameInfo?, buttonResp: StartGameDialogButtonResp?, gameConfig: GameDownloadConfigResp?
    ): Boolean {
        if (gameInfo == null) return true
        val gameCode = gameInfo.gameCode
        // Without a game code, or before the cache database has opened, the dialog defaults to
        // being shown.
        if (gameCode.isNullOrEmpty() || cache == null) return true
        // 有启动GoCode的不展示
        if (!gameInfo.params?.getStartGameGoCode().isNullOrEmpty()) return false
        // 自定义按钮时，不展示
        if (!buttonResp?.buttonList.isNullOrEmpty()) return false
        // 有下载动画时，不展示
        if (!gameConfig?.configInfo?.downloadUrl.isNullOrEmpty()) return false
        // Non-PC games reach here only after passing the three checks above, and are always shown.
        return if (gameInfo.gameType == "pc") {
            if (gameInfo.isCoinOnly()) return false
            // A cloud PC game that is already bound gets no dialog.
            if (ConstantsGame.CloudPcChecker.isCloudPcType(gameInfo.gameCode)) {
                if (ServiceLocator.getService(
                        "gaming",
                        GamingService::class.java
                    ).getGamingViewModel().isCloudPcBound(
                        gameInfo.gameCode
                    )
                ) return false
            }
            // 与缓存的计费信息一致时展示
            val config = cache?.getConfig(gameInfo.gameCode ?: "")
            var freeCoinsInfo: FreeCoinsInfo? = null
            // Missing or unparsable JSON leaves freeCoinsInfo null, which yields false. For
            // example, cached coinsConsume 10 against a current coinsConsumePerMinute of 12 also
            // yields false.
            if (!config?.value.isNullOrEmpty()) {
                try {
                    freeCoinsInfo = Gson().fromJson(config?.value, FreeCoinsInfo::class.java)
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
            }
            freeCoinsInfo?.let { matches(gameInfo, it) } ?: false
        } else true
    }

    fun cacheConfigAsync(gameCode: String, info: FreeCoinsInfo?) {
        // The DAO is captured in a local so a queued write still uses it even if onUpgrade clears
        // the field; with no DAO the info is dropped.
        cache?.let { cache ->
            ThreadPool.instance.executeIo({ saveConfig(info, cache, gameCode) })
        }
    }

    override fun onUnregister() {
        DataBaseRegistry.unregister(this)
    }

    override fun onOpen(database: AbstractDataBase) {
        Logger.info(TAG, "onDataBaseOpen ${database.databaseName} ${database.version}")
        // Other databases are ignored, and the DAO is taken only if the database provides one.
        if (database.databaseName != "cache") return
        if (database is CacheDaoProvider) {
            cache = database.gameConfigDao
        }
    }

    override fun onRegister() {
        DataBaseRegistry.register("cache", this)
    }

    override fun onCreateTables(database: AbstractDataBase, createdTables: Set<String>) {
    }

    override fun onUpgrade(database: AbstractDataBase) {
        // Cleared during an upgrade; it comes back only through a later onOpen.
        cache = null
    }
}
