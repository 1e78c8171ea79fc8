/*
 * Registers the game plugin's services with the plugin base on install and removes them on
 * uninstall, keeping references to most of them in nullable fields. It also acts as a navigator to
 * the game detail page and as a page callback, and answers a lazily cached per-device flag. The
 * constructor stores itself as the shared instance, which getInstance returns before falling back
 * to a service lookup. Calls must follow install before uninstall, since uninstall dereferences
 * fields that only install sets.
 */
package app.ids

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.contract.GameDetailNavigator
import app.contract.GameSelector
import app.contract.PageCallback
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import gameapi.GameDataApi
import gameapi.GameInfoApi
import gameapi.GameModuleApi
import app.res2.PluginBase
import app.res2.ServiceLocator
import router.Router
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameInfoService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.plugin.game.service.PreDownloadService
import com.netease.android.cloudgame.plugin.game.service.SelectGameService
import com.netease.android.cloudgame.plugin.game.service.TopicService
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.GameDirUtils
import com.netease.android.cloudgame.utils.StorageUtil
import java.io.File

class GameModule: PluginBase(), GameDetailNavigator, PageCallback {
  init {
    // Each construction overwrites the shared instance, so the most recently created module is the
    // one getInstance returns.
    instance = this
  }

  companion object {
    fun getInstance(): GameModule {
      // When no module has been constructed yet, the module registered as "game" in ServiceLocator
      // is returned instead.
      return instance ?: ServiceLocator.getService("game", GameModule::class.java)
    }

    /**
     * Volatile makes the write in init visible to getInstance callers on other threads.
     */
    @Volatile
    private var instance: GameModule? = null
  }

  override fun onPageHide() {
    super.onPageHide()
    // mainService stays null until install runs, so before that the safe call makes this a no-op.
    mainService?.dismissSelectGameDialog()
  }

  override fun jumpToGameDetail(context: Context, gameCode: String?, scene: String?, logSource: String?) {
    // A null or empty game code returns without navigating.
    if (gameCode.isNullOrEmpty()) {
      return
    }
    // The code, scene and log source travel as extras on the route; FLAG_ACTIVITY_CLEAR_TOP reuses
    // an existing detail activity in the task and clears the activities above it.
    Router.getInstance().build("/game/GameDetailActivity")
        .withString("GAME_CODE", gameCode)
        .withString("SCENE", scene)
        .withString("LOG_SOURCE", logSource)
        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .navigation(context)
  }

  /**
   * Opened once per module instance from the application context, not the caller's context.
   */
  val gamePrefs: SharedPreferences = CGApp.getApplication().getSharedPreferences("sp_game_pref", Context.MODE_PRIVATE)

  fun getGameDir(gameCode: String): String? {
    // Returns null when the app directory is unavailable; otherwise the path is canonical and ends
    // with a slash, as in "<root>/<dirName>/".
    val gameRoot: File = StorageUtil.getAppDir(true) ?: return null

    return gameRoot.canonicalPath + "/" + GameDirUtils.toDirName(gameCode) + "/"
  }

  private var apkNewTopic: Boolean? = null
  /**
   * Computed on first call: the last character of the device id is checked against the
   * comma-separated list in setting topic_recommend/apk_new. For example, an id ending in "7" and
   * a setting of "3,7" gives true. If reading the setting throws, the list is empty and the result
   * is false. A value set by setApkNew is returned without recomputing.
   */
  fun isApkNew(): Boolean {
    if (apkNewTopic == null) {
      val devId = DevicesUtils.getDeviceId(CGApp.getApplication()).takeLast(1)

      val apkNewIds = try {
        CustomizeSettings.getStringOrDefault("topic_recommend", "apk_new", "").split(",")
      } catch (e: Exception) {
        listOf<String>()
      }
      setApkNew(apkNewIds.contains(devId))
    }

    // Non-null here because the branch above always assigns through setApkNew.
    return apkNewTopic!!
  }

  fun setApkNew(isNew: Boolean) {
    apkNewTopic = isNew
  }

  /**
   * These fields are assigned only in install; the TopicService instance is registered but not
   * kept.
   */
  private var mainService: SelectGameService? = null
  private var gameService: GameService? = null
  private var extraService: GameDataApi? = null
  private var downloadService: DownloadGameService? = null
  private var recordService: GameInfoService? = null

  /**
   * Each service is registered under both its concrete class and its contract interface, so
   * lookups by either key return the same instance.
   */
  override fun install() {
    mainService = SelectGameService()
    registerService(SelectGameService::class.java, mainService!!)
    registerService(GameSelector::class.java, mainService!!)

    recordService = GameInfoService()
    registerService(GameInfoApi::class.java, recordService!!)
    registerService(GameInfoService::class.java, recordService!!)

    gameService = GameService()
    registerService(GameModuleApi::class.java, gameService!!)
    registerService(GameService::class.java, gameService!!)

    registerService(TopicService::class.java, TopicService())
    // Enabled before registration, so anyone resolving it already sees it enabled.
    downloadService = DownloadGameService().also { it.enabled = true }
    registerService(DownloadGameService::class.java, downloadService!!)
    extraService = PreDownloadService()
    registerService(GameDataApi::class.java, extraService!!)

    // 登录登出监听
    ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
    ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(recordService!!, false)
    // gameService receives push events through the push service listener.
    ServiceLocator.getService("push", IUIPushService::class.java).addListener(gameService!!)

    // 提前访问游戏目录
    StorageUtil.getAppDir(true)
    // 预取相关配置
    CustomizeSettingsConfig.fetchGroupKeys("detail_pages_tips")
    CustomizeSettings.fetchGroupArray("game_detail", "download_pkg", "cloudpc_share", "guide_set_password")

    CustomizeSettings.loadGameToolOnce()
  }

  /**
   * Removes all nine keys that install registers; the fields keep their instances.
   */
  override fun uninstall() {
    unregisterService(SelectGameService::class.java)
    unregisterService(GameService::class.java)
    unregisterService(TopicService::class.java)
    unregisterService(GameSelector::class.java)
    unregisterService(DownloadGameService::class.java)
    unregisterService(GameInfoApi::class.java)
    unregisterService(GameInfoService::class.java)
    unregisterService(GameModuleApi::class.java)
    unregisterService(GameDataApi::class.java)

    ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    // The !! here means calling uninstall before install throws NullPointerException.
    ServiceLocator.get(UserInfoService::class.java).removeLoginListener(recordService!!)
    ServiceLocator.getService("push", IUIPushService::class.java).removeListener(gameService!!)
  }

}
