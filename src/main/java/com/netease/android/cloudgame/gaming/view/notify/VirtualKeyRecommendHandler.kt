/*
 * Reacts to a "CloudSwitchGame" bus event by building and showing a banner that recommends a
 * keyboard plan for the new game. The work runs as a chain of callbacks: fetchGameInfo, then
 * requestKeyMapping, then loadKeyItems, then showRecommend. Each step starts only from the
 * previous step's callback, and any failure simply ends the chain. The last shown result is kept
 * in recommendData. Tapping the value text saves that plan locally and switches input to keyboard
 * and mouse, while tapping the label only hides the banner. Events arrive only between
 * registerEvents and unregisterEvents.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.content.Context
import android.util.LruCache
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding3.LinearTextBinding
import app.gameevent.TextValue
import app.keymapping.SingleKeyMappingManager
import logging.Logger
import app.report.ReportServiceHolder
import app.resources.ResourceIdsPrimary
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.Input.InputView
import com.netease.android.cloudgame.gaming.Input.InputView.KeyBoardType
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.net.KeyMappingItem
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView
import com.netease.android.cloudgame.gaming.view.menu.MenuKeyBoardMouseMode
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setBackgroundAlpha
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class VirtualKeyRecommendHandler(private val parentLayout: FrameLayout) {

    private val context: Context = parentLayout.context
    /**
     * Resolved on first use, so the session is looked up only when a plan list is fetched or a
     * recommendation is applied, not at construction.
     */
    private val runtimeContext: GameSession by lazy { RunningContexts.getRunningContext(context) }
    /**
     * Stays null until binding is first read. isRecommendShowing checks this field rather than
     * binding, so asking whether the banner is visible never inflates the view.
     */
    private var viewBinding: LinearTextBinding? = null
    private val binding: LinearTextBinding
        get() {
            return lazyBinding.value
        }
    private val lazyBinding: Lazy<LinearTextBinding> = lazy {
        createBinding().also { viewBinding = it }
    }

    /**
     * Both caches keep up to six game codes and evict the least recently used. A GameInfo is
     * stored only after a response with a non-empty name.
     */
    private val gameInfoCache = LruCache<String, GameInfo>(6)
    private val keyRequestCache = LruCache<String, SingleKeyMappingManager>(6)
    private var recommendData: RecommendData? = null

    /**
     * On a cache miss a new manager is created and cached, so repeated switches to the same game
     * reuse one manager per game code.
     */
    private fun getKeyRequest(gameCode: String): SingleKeyMappingManager {
        return keyRequestCache.get(gameCode) ?: SingleKeyMappingManager(false).also {
            keyRequestCache.put(gameCode, it)
        }
    }

    private fun isRecommendShowing(): Boolean {
        return viewBinding?.root?.parent != null
    }

    private fun showRecommendView() {
        // Adding only when the root has no parent avoids attaching the same view twice when a
        // second result arrives while the banner is already up.
        if (!isRecommendShowing()) {
            binding.root.removeFromParent()
            parentLayout.addView(binding.root)
        }
    }

    private fun showRecommend(recommendData: RecommendData) {
        // Results come back from network callbacks, so the parent may have left the window in the
        // meantime; then nothing is stored, reported or shown.
        if (!parentLayout.isAttachedToWindow) {
            Logger.w(TAG, "parent not attached")
            return
        }
        this.recommendData = recommendData
        ReportServiceHolder.getService().userV2("recommend_cloudpc_key",
            hashMapOf("gamecode" to recommendData.gameCode));
        showRecommendView()
    }

    private fun applyRecommend() {
        // The banner is hidden before the null check, so a tap always dismisses it even when no
        // data is stored.
        hideRecommendView()
        val rd = this.recommendData ?: return
        // The id is null when requestKeyMapping found no plan with this name. The callback's
        // second argument is what updateSelectedId later selects.
        this.runtimeContext.decoder.saveLocalMapping(
            KeySelectorView.Status.KEYBOARD,
            rd.existKeyMap?.id,
            rd.planName,
            rd.keyItems
        ) { plan, li ->
            // 1. 通知切换为键鼠输入
            EventBuses.globalBus.post(
                InputView.InputConfig(
                    KeyBoardType.KEY_MOUSE,
                    this.runtimeContext.stats.mouseType
                )
            )
            // 2. 延迟到下一次消息循环执行
            CGApp.getHandler().postDelayed({
                // 3. 切换键鼠
                if (this.runtimeContext.stats.keyBoardType != KeyBoardType.KEY_MOUSE) {
                    // The keyboard type is set only when it is not already KEY_MOUSE, so an input
                    // already in that mode is left alone.
                    this.runtimeContext.stats.setKeyBoardType(
                        this.runtimeContext,
                        KeyBoardType.KEY_MOUSE
                    )
                }
                // 4. 选中方案
                this.runtimeContext.decoder.updateSelectedId(li)
                // 5. 刷新键鼠方案
                EventBuses.globalBus.post(MenuKeyBoardMouseMode.Holder())
                // 6. 刷新本地键位设置
                EventBuses.globalBus.post(VirtualKeyMouseJoyPadView.KeyReloadEvent(false))
                // 7. 抽屉里刷新方案
                PlanSelectorView.notifyRefresh()
                Logger.i(TAG, "useRecommend finish")
            }, 0)
        }
    }

    private fun requestKeyMapping(
        planName: String,
        callback: (KeyMappingResponse?) -> Unit
    ) {
        // Only entries with type 1, a non-empty id and a name exactly equal to planName match. The
        // first match goes to the callback and ends the lambda; otherwise the callback gets null,
        // including when the list itself is null.
        this.runtimeContext.decoder.fetchDisplayList(KeySelectorView.Status.KEYBOARD) {
            if (it != null) {
                for (item in it) { //返回的是一个列表,当前以id 是否为空判断是否存在
                    if (item.type == 1
                        && !item.id.isNullOrEmpty()
                        && item.name == planName
                    ) {
                        callback.invoke(item)
                        return@fetchDisplayList
                    }
                }
            }
            callback.invoke(null)
        }
    }

    private fun createBinding(): LinearTextBinding {
        val ct = LinearTextBinding.inflate(LayoutInflater.from(context), parentLayout, false)
        ct.valueText.setCornerRadius(12.dpToPx(context).toFloat())
        ct.labelText.setCornerRadius(12.dpToPx(context).toFloat())
        ct.labelText.setBackgroundAlpha(0.3f)
        // When no recommendData is set, the report is sent with an empty game code.
        ct.valueText.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("use_recommend_cloudpc_key",
                hashMapOf("gamecode" to (this.recommendData?.gameCode ?: "")));
            applyRecommend()
        }
        ct.labelText.setDebouncedClickListener {
            hideRecommendView()
        }
        return ct
    }

    private fun hideRecommendView() {
        binding.root.removeFromParent()
    }

    /**
     * An empty item list only logs a warning and never calls the callback, so no banner appears
     * for that game.
     */
    private fun loadKeyItems(gameCode: String, callback: (ArrayList<KeyMappingItem>) -> Unit) {
        val request = RuntimeRequest.create().also { it.gameCode = gameCode }
        this.getKeyRequest(gameCode).fetchItems(KeySelectorView.Status.KEYBOARD, request)
        { keyItems ->
            if (keyItems.isEmpty()) {
                Logger.w(TAG, "key items is empty")
            } else {
                callback.invoke(keyItems)
            }
        }
    }

    private fun fetchGameInfo(gameCode: String, callback: (GameInfo) -> Unit) {
        // A cache hit calls back synchronously, before this method returns, with no request sent.
        val existData = gameInfoCache.get(gameCode)
        if (existData != null) {
            Logger.i(TAG, "gameInfo from cache")
            callback.invoke(existData)
            return
        }
        val gameInfoUrl = ApiUrls.buildUrl("/api/v2/games/%s", gameCode)
        VirtualKeyGameInfoRequest(gameInfoUrl).setSuccessCallback { res ->
            if (res.name.isNullOrEmpty()) {
                Logger.e(TAG, "gameName is empty")
                return@setSuccessCallback
            }
            gameInfoCache.put(gameCode, res)
            callback.invoke(res)
        }.setErrorCallback { code, msg ->
            Logger.e(TAG, "getGameInfo fail, $code, $msg")
        }.send()
    }

    fun registerEvents() {
        EventBuses.globalBus.register(this)
    }

    fun unregisterEvents() {
        EventBuses.globalBus.unregister(this)
    }

    @Suppress("unused")
    @Subscribe("CloudSwitchGame")
    fun on(te: TextValue) {
        Logger.i(TAG, "CloudSwitchGame:${te.text}")
        if (CGApp.appInfo.isDev) {
            ToastUtils.showToastText("CloudSwitchGame:${te.text}")
        }
        // Game codes of the cloud PC type never get a recommendation.
        if (ConstantsGame.CloudPcChecker.isCloudPcType(te.text)) {
            Logger.i(TAG, "skip cloud pc")
            return
        }
        // A repeated event is skipped only while the banner for that same game is on screen. Once
        // it is hidden, the same code runs the whole chain again, with game info then served from
        // the cache.
        if (isRecommendShowing() && te.text == this.recommendData?.gameCode) {
            Logger.i(TAG, "showing ${te.text}, skip this")
            return
        }
        //先拉游戏详情
        this.fetchGameInfo(te.text) { gameInfo ->
            val planName = formatResString(ResourceIdsPrimary.keymapping_rec_plan, gameInfo.name)
            Logger.i(TAG, "gameCode=${te.text}, planName=$planName")
            //再拉方案
            this.requestKeyMapping(planName) { kmResponse ->
                //最后拉方案详情，
                this.loadKeyItems(te.text) { keyItems ->
                    showRecommend(
                        RecommendData(
                            gameCode = te.text,
                            planName = planName,
                            existKeyMap = kmResponse,
                            keyItems = keyItems,
                        )
                    )
                }
            }
        }
    }

    /**
     * existKeyMap is null when no saved plan matched planName.
     */
    private data class RecommendData(
        val gameCode: String,
        val planName: String,
        val existKeyMap: KeyMappingResponse?,
        val keyItems: ArrayList<KeyMappingItem>?,
    )

    /**
     * A plain GET whose response body is read as a GameInfo.
     */
    private class VirtualKeyGameInfoRequest(url: String) : SimpleHttp.GetRequest<GameInfo>(url)

    companion object {
        private const val TAG = "VirtualKeyRecommendHandler"
    }
}
