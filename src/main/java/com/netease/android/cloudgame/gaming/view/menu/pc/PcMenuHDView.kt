/*
 * A settings panel for PC cloud gaming that lets the player pick stream quality, frame rate,
 * resolution and an in-game DPI scale, and pushes each choice to the shared GameRuntime and its
 * current request. The init block binds one listener per option group; each listener checks
 * support, may ask for confirmation through showTipsThen, applies the change to the runtime and
 * then redraws through refreshFpsAndResolution. Frame-rate and resolution changes only raise
 * flags, and the next enabled runtime event in onRuntimeEvent persists and reports them. The DPI
 * row is built only after both a zoom-capable GameInfo and a DpiEvent have arrived, whether
 * through setHandle or through the two setters.
 */
package com.netease.android.cloudgame.gaming.view.menu.pc

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import app.report.ReportServiceHolder as AnalyticsManager
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.dialog.TipsDialog
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.core.GameRuntime
import com.netease.android.cloudgame.gaming.core.GameRuntimeManager
import com.netease.android.cloudgame.gaming.core.RuntimeUtils
import com.netease.android.cloudgame.gaming.core.RequestUtils
import com.netease.android.cloudgame.gaming.core.QualityUtils
import com.netease.android.cloudgame.gaming.service.GamingService2
import com.netease.android.cloudgame.gaming.view.menu.GameMenu
import com.netease.android.cloudgame.gaming.view.notify.NotifyAction
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogBuilder
import com.netease.android.cloudgame.gaming.view.notify.PcVipNotify
import com.netease.android.cloudgame.gaming.view.notify.RuntimeNotify
import com.netease.android.cloudgame.gaming.ws.data.Data
import com.netease.android.cloudgame.gaming.ws.data.ResultData
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.rtc.utils.DisplayUtils
import com.netease.android.cloudgame.utils.setClickListener
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.getStr
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.isTrue
import config.SettingsStore
import databinding.MenuBinding
import display.DpiEvent
import display.ResolutionUtils
import logging.Logger
import app.report.ReportServiceHolder as EventReporter
import resources.ColorIds
import resources.DrawableIds
import resources.LayoutIds
import resources.StringIds
import app.res2.ServiceLocator
import storage.Analytics
import app.toast.ToastUtils

import java.util.HashMap
import java.util.HashSet

/**
 * Scrollable menu whose content is inflated into itself; most logic reads the live request from
 * runtime.getRequest() each time instead of caching it, so values changed elsewhere are seen on
 * the next click or refresh.
 */
class PcMenuHDView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ScrollView(context, attrs, defStyleAttr) {
    // Inflated with this view as parent, so the menu layout becomes the ScrollView's content as
    // soon as the view is constructed.
    private val binding = MenuBinding.inflate(LayoutInflater.from(context), this)

    // Assigned in init before any listener is bound; every listener and isSupported read it
    // through this.runtime.
    private val runtime: GameRuntime

    // When false, refreshFpsAndResolution hides the resolution title and every resolution button,
    // 720p included. Setting it does not redraw by itself; it takes effect on the next refresh.
    var mEnableResolutionConfig = false

    // 是否按硬件分辨率计算
    var mIsPcRuntimeHardwareDisplay = true

    // 受限模式下固定30帧、720p，并隐藏其他选项
    private var limitedMode = false

    // Menu host set by setHandle; every click listener hides the menu through it, and nothing
    // happens while it is still null.
    private var handle: GameMenu? = null

    // Set after a successful frame-rate or resolution change and cleared by onRuntimeEvent once
    // the new value has been persisted and reported, so each change is recorded at most once.
    private var fpsChanged = false
    private var resolutionChanged = false
    // Non-null while a tips dialog is on screen; showTipsThen drops new requests until the
    // dialog's dismiss listener clears it.
    private var currentDialog: TipsDialog? = null

    private var menuZoomState: GameInfo? = null
    // Becomes true on the first refreshDpiMenu that has both inputs; after that, setMenuZoomState
    // and setHandle no longer rebuild the DPI row, while setDpiEvent still does.
    private var menuZooming = false
    private var dpiEvent: DpiEvent? = null
    private var selectedDpi: String? = null
    // Pool of inflated DPI buttons, reused between builds; its size always matches the number of
    // views in the DPI container that this class added.
    private val dpiViews = mutableListOf<TextView>()

    // Besides 720p, resolution buttons stay hidden until their tag is added to this public set;
    // 720p itself is hidden only by mEnableResolutionConfig.
    val resolutionSupports = HashSet<String>().also {
        it.add("720p")
    }
    // The 30 fps button has no visibility rule, so it always shows; 60, 90 and 120 appear only if
    // added here and limited mode is off.
    val fpsSupports = HashSet<Int>().also {
        it.add(30)
    }

    init {
        setBackgroundResource(DrawableIds.menuBackground)

        // The runtime must be fetched before the bind calls below, because their listeners and
        // refreshFpsAndResolution read it.
        runtime = GameRuntimeManager.getRuntime(context)
        RuntimeUtils.attach(this, runtime.getRequest())

        bindQualityClicks(runtime)
        bindFpsClicks(runtime)
        bindResolutionClicks(runtime)
        refreshFpsAndResolution()
    }

    // All five quality buttons share one listener that reads the quality key from the view tag.
    // Calling this again replaces the listeners and reapplies the selection from the request.
    private fun bindQualityClicks(runtime: GameRuntime) {
        val qualityClick = OnClickListener { v ->
            if (v.tag is String) {
                val quality = v.tag as String
                // Auto only locks the quality and updates the UI; it sends no quality request, so
                // the success toast is shown at once.
                if ("auto" == quality) {
                    // 自动选择时，不检查能不能用，也不检查DDL
                    ToastUtils.showToastText(context.getString(StringIds.qualitySwitchSuccess))
                    QualityUtils.setQualityLock(runtime, true)
                    updateQualitySelection(quality)
                    trackQualityClick(quality)
                } else if ("bluray" == quality) {
                    // 点击蓝光画质时，会检查会员权限
                    val list = EventBuses.globalBus.post(
                        NotifyAction.Callback { result: UserInfoResponse? ->
                            if (result != null) {
                                // Multi-instance cloud PC requests use the pcBluray entitlement
                                // and other requests use bluray; a missing request is treated as
                                // not multi.
                                val isBlueray = if (runtime.getRequest()?.isCloudPcMulti().isTrue()) result.pcBluray else result.bluray
                                if (!isBlueray) {
                                    val trackData = HashMap<String, String>()
                                    if (runtime.getRequest() != null) {
                                        trackData["game_code"] = runtime.getRequest()!!.gameCode
                                        trackData["game_type"] = "pc"
                                    }
                                    AnalyticsManager.get().track("quality_pay", trackData)
                                    // Not entitled: shows an upsell dialog instead of switching.
                                    // Its positive button posts PcVipNotify with a different
                                    // source key depending on whether the user is already a PC
                                    // VIP.
                                    NotifyDialogBuilder.Builder()
                                        .setMessage("成为会员即可享受蓝光极致画质。")
                                        .setPositive("立即切换") { _ ->
                                            AnalyticsManager.get().track("quality_click_pay", trackData)
                                            EventBuses.globalBus.post(PcVipNotify(if (result.isPcVip()) "ddl_pc" else "free_pc"))
                                        }
                                        .setNegative("暂不") { _ ->
                                            AnalyticsManager.get().track("quality_click_close", trackData)
                                        }
                                        .show()
                                } else {
                                    this.switchQuality(runtime, quality)
                                }
                            } else {
                                // A null user info is treated as permission to switch; the
                                // entitlement check is skipped.
                                this.switchQuality(runtime, quality)
                            }

                            // Reached on every callback path, entitled or not. The map stays empty
                            // when either the request or the user info is missing.
                            val trackData = HashMap<String, Any?>()
                            if (runtime.getRequest() != null && result != null) {
                                trackData["game_code"] = runtime.getRequest()!!.gameCode
                                trackData["is_vip"] = result.isPcVip()
                                trackData["game_type"] = "pc"
                            }
                            AnalyticsManager.get().track("quality_use_click", trackData)
                        }
                    )
                    // A null or empty list from post means no subscriber answered the callback, so
                    // the switch goes ahead without any entitlement check.
                    if (list == null || list.isEmpty()) {
                        this.switchQuality(runtime, quality)
                    }
                } else {
                    this.switchQuality(runtime, quality)
                }
            }
            // The menu closes on every click, before any asynchronous quality result comes back,
            // even when the tag was not a String.
            handle?.setMenuVisibility(GONE)
        }
        binding.qualityBluray.tag = "bluray"
        binding.qualityBluray.setOnClickListener(qualityClick)
        binding.qualityHigh.tag = "high"
        binding.qualityHigh.setOnClickListener(qualityClick)
        binding.qualityMiddle.tag = "middle"
        binding.qualityMiddle.setOnClickListener(qualityClick)
        binding.qualityLow.tag = "low"
        binding.qualityLow.setOnClickListener(qualityClick)
        binding.qualityAuto.tag = "auto"
        binding.qualityAuto.setOnClickListener(qualityClick)

        // Initial highlight comes from the request's stored quality; nothing is highlighted when
        // there is no request or quality.
        runtime.getRequest()?.quality?.let { updateQualitySelection(it) }
    }

    // Each fps button's tag holds its frame rate as an Int. A combination the current resolution
    // cannot support is refused with a toast, and the menu still closes.
    private fun bindFpsClicks(runtime: GameRuntime) {
        val clickListener = OnClickListener { v ->
            if (v.tag is Int) {
                val fps = v.tag as Int
                val sr = this.runtime.getRequest()
                if (!isSupported(fps, sr?.mTryResolution)) {
                    ToastUtils.showToastRes(StringIds.notSupported)
                    return@OnClickListener
                }
                val request = runtime.getRequest()
                // The dialog is skipped when the frame rate does not rise: with mTryFps at 60,
                // tapping 30 applies at once, while tapping 120 asks first. Without a request, the
                // baseline is 30.
                showTipsThen(
                    fps <= (request?.mTryFps ?: 30)
                ) {
                    // Checked again because the request may change while the dialog is open; a
                    // combination that has become unsupported is logged and dropped.
                    val rr = this.runtime.getRequest()
                    if (!isSupported(fps, rr?.mTryResolution)) {
                        Logger.warn("some change on dialog displaying,ignore this request:$fps")
                    } else {
                        val activity: Activity? = if (context is Activity) context as Activity else null
                        if (activity != null) {
                            // The display refresh rate is set only when the context is an
                            // Activity; runtime.setFps still runs either way.
                            DisplayUtils.setFps(activity, fps)
                        }
                        runtime.setFps(fps)
                        refreshFpsAndResolution()
                        fpsChanged = true
                    }
                }
            }
            handle?.setMenuVisibility(GONE)
        }
        binding.fps30.tag = 30
        binding.fps30.setClickListener(clickListener)
        binding.fps60.tag = 60
        binding.fps60.setClickListener(clickListener)
        binding.fps90.tag = 90
        binding.fps90.setClickListener(clickListener)
        binding.fps120.tag = 120
        binding.fps120.setClickListener(clickListener)
    }

    // Same flow as frame rate, with support checked against the current mTryFps and the dialog
    // decided by isResolutionAllowed, so a lower or equal pixel count applies without
    // confirmation.
    private fun bindResolutionClicks(runtime: GameRuntime) {
        val clickListener = OnClickListener { v ->
            if (v.tag is String) {
                val resolution = v.tag as String
                val sr = this.runtime.getRequest()
                if (!isSupported(sr?.mTryFps, resolution)) {
                    ToastUtils.showToastRes(StringIds.notSupported)
                    return@OnClickListener
                }
                showTipsThen(isResolutionAllowed(runtime.getRequest(), resolution)) {
                    val rr = this.runtime.getRequest()
                    if (!isSupported(rr?.mTryFps, resolution)) {
                        Logger.warn("some change on dialog displaying,ignore this request:$resolution")
                    } else {
                        runtime.setResolution(resolution)
                        refreshFpsAndResolution()
                        resolutionChanged = true
                    }
                }
            }

            handle?.setMenuVisibility(GONE)
        }

        binding.res720p.tag = "720p"
        binding.res720p.setClickListener(clickListener)

        binding.res900p.tag = "900p"
        binding.res900p.setClickListener(clickListener)

        binding.res1080p.tag = "1080p"
        binding.res1080p.setClickListener(clickListener)

        binding.res2k.tag = "2k"
        binding.res2k.setClickListener(clickListener)

        binding.res4k.tag = "4k"
        binding.res4k.setClickListener(clickListener)

        binding.resAuto.tag = "auto"
        binding.resAuto.setClickListener(clickListener)

        // 自适应带上参考分辨率
        this.runtime.getRequest()?.let {
            // The auto option shows the request's auth width and height; onRuntimeEvent rewrites
            // it when the runtime reports a change.
            binding.resAuto.text = getFormattedString(StringIds.autoResolutionFormat, it.getAuthWidth(), it.getAuthHeight())
        }
    }

    // Runs the action at once, or after the user confirms a tips dialog. The action is dropped,
    // not queued, if an earlier dialog is still showing.
    private fun showTipsThen(
        showDirectly: Boolean,
        runnable: Runnable
    ) {
        if (currentDialog != null) {
            Logger.w(TAG, "last dialog displaying... ignore current request..")
            return
        }

        // The tips text comes from SettingsStore under pc_game/resolution_tips, falling back to a
        // string resource, and is rendered as HTML.
        val res = SettingsStore.getString(
                "pc_game",
                "resolution_tips",
                getStr(StringIds.resolutionTips)
        )
        val activity = context as? Activity

        // Without an Activity, or with empty tips text, the action runs directly, just as when
        // showDirectly is true.
        if (!showDirectly && activity != null && !TextUtils.isEmpty(res)) {
            val dialog = DialogHelper.createTipsDialog(
                activity,
                Html.fromHtml(res)
            ) { runnable.run() }
            // The dismiss listener is attached before show so that currentDialog is always
            // cleared. The runnable runs only from the dialog's confirm callback.
            dialog.setOnDismissListener { this.currentDialog = null }
            dialog.show()
            this.currentDialog = dialog
        } else {
            runnable.run()
        }
    }

    // Returns true when the wanted resolution has no more pixels than the current one, which lets
    // the change apply without a tips dialog. Without a request, only 720p passes.
    private fun isResolutionAllowed(sr: RuntimeRequest?, resolution: String): Boolean {
        if (sr == null) return resolution == "720p"

        val screenWidth = sr.getAuthWidth()
        val screenHeight = sr.getAuthHeight()
        val want = ResolutionUtils.parseResolution(
                resolution, screenWidth, screenHeight, mIsPcRuntimeHardwareDisplay
        )
        val current = ResolutionUtils.parseResolution(
                sr.mTryResolution, screenWidth, screenHeight, mIsPcRuntimeHardwareDisplay
        )
        Logger.d(TAG, "want:$want current:$current")
        // A resolution that cannot be parsed, on either side, counts as not allowed, so the caller
        // shows the tips dialog.
        if (want == null) return false
        if (current == null) return false

        // Compares areas rather than each side: if want parses to 1280x720 and current to
        // 1920x1080, 921600 <= 2073600 gives true.
        return want.x * want.y <= current.x * current.y
    }

    // Sends the quality request and handles the reply on the UI thread through post. The quality
    // lock is released whatever the outcome, and only a ResultData reply counts as success.
    private fun switchQuality(runtime: GameRuntime, quality: String) {
        trackQualityClick(quality)
        runtime.requestQuality(quality) { result: Data? ->
            post {
                QualityUtils.setQualityLock(runtime, false)
                val success = result is ResultData
                ToastUtils.showToastText(context.getString(if (success) StringIds.qualitySwitchSuccess else StringIds.qualitySwitchFailed), Toast.LENGTH_SHORT)
                if (!success) return@post
                // On success the highlight, the request's quality field and the stored preference
                // are all updated; on failure none of them change.
                updateQualitySelection(quality)
                if (runtime.getRequest() != null) {
                    runtime.getRequest()!!.quality = quality
                }
                // PC requests store the choice under pc_quality_ plus the game key; other requests
                // hand it to GamingService2.
                if (RequestUtils.isPcRequest(runtime.getRequest())) {
                    Analytics.tracker("gaming_menu").putString("pc_quality_" + RequestUtils.gameKey(runtime), quality)
                } else {
                    ServiceLocator.getService("gaming", GamingService2::class.java)
                        .setQuality(quality, true, false)
                }
            }
        }
    }

    private fun trackQualityClick(quality: String) {
        val map = HashMap<String, Any>()
        map["quality"] = quality
        AnalyticsManager.get().logEvent("click_quality", map)
    }

    // Support is unknown without a request, so the option is treated as unsupported. Otherwise the
    // device must allow the frame rate and RuntimeUtils must accept the fps and resolution pair.
    private fun isSupported(fps: Int?, resolution: String?): Boolean {
        // 无法确定支持不支持
        val sr = runtime.getRequest() ?: return false
        val activity = context as Activity
        if (!DisplayUtils.isFpsAllowed(fps, activity)) return false
        return RuntimeUtils.checkSupported(sr, fps, resolution, mIsPcRuntimeHardwareDisplay)
    }

    // Redraws both option groups from the request's mTryFps and mTryResolution. It returns without
    // touching any view if the request or either value is null.
    private fun refreshFpsAndResolution() {
        val fps = runtime.getRequest()?.mTryFps ?: return
        val resolution = runtime.getRequest()?.mTryResolution ?: return
        val color = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, ColorIds.enabledText)
        val colorDisable = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, ColorIds.disabledText)

        // Each resolution's colour reflects support at the current frame rate, and each frame
        // rate's colour reflects support at the current resolution. Disabled-looking options stay
        // clickable; the listeners refuse them with a toast.
        binding.resAuto.setTextColor(if (isSupported(fps, "auto")) color else colorDisable)
        binding.res900p.setTextColor(if (isSupported(fps, "900p")) color else colorDisable)
        binding.res720p.setTextColor(if (isSupported(fps, "720p")) color else colorDisable)
        binding.res1080p.setTextColor(if (isSupported(fps, "1080p")) color else colorDisable)
        binding.res2k.setTextColor(if (isSupported(fps, "2k")) color else colorDisable)
        binding.res4k.setTextColor(if (isSupported(fps, "4k")) color else colorDisable)

        val hideResolution = !mEnableResolutionConfig
        binding.resTitle.visibility = if (hideResolution) GONE else VISIBLE
        binding.res720p.visibility = if (hideResolution) GONE else VISIBLE
        // A resolution other than 720p shows only when it is in resolutionSupports, limited mode
        // is off and resolution config is enabled.
        binding.res900p.visibility = if (!resolutionSupports.contains("900p") || limitedMode || hideResolution) GONE else VISIBLE
        binding.res1080p.visibility =
            if (!resolutionSupports.contains("1080p") || limitedMode || hideResolution) GONE else VISIBLE
        binding.res2k.visibility = if (!resolutionSupports.contains("2k") || limitedMode || hideResolution) GONE else VISIBLE
        binding.res4k.visibility = if (!resolutionSupports.contains("4k") || limitedMode || hideResolution) GONE else VISIBLE
        binding.resAuto.visibility =
            if (!resolutionSupports.contains("auto") || limitedMode || hideResolution) GONE else VISIBLE

        binding.fps30.isSelected = fps == 30
        binding.fps60.isSelected = fps == 60
        binding.fps90.isSelected = fps == 90
        binding.fps120.isSelected = fps == 120

        binding.fps30.setTextColor(if (isSupported(30, resolution)) color else colorDisable)
        binding.fps60.setTextColor(if (isSupported(60, resolution)) color else colorDisable)
        binding.fps90.setTextColor(if (isSupported(90, resolution)) color else colorDisable)
        binding.fps120.setTextColor(if (isSupported(120, resolution)) color else colorDisable)

        // Frame-rate visibility ignores mEnableResolutionConfig and depends only on fpsSupports
        // and limited mode.
        binding.fps60.visibility = if (!fpsSupports.contains(60) || limitedMode) GONE else VISIBLE
        binding.fps90.visibility = if (!fpsSupports.contains(90) || limitedMode) GONE else VISIBLE
        binding.fps120.visibility = if (!fpsSupports.contains(120) || limitedMode) GONE else VISIBLE

        // Selection compares the stored strings exactly, so an unrecognised resolution leaves no
        // button selected.
        binding.resAuto.isSelected = "auto" == resolution
        binding.res720p.isSelected = "720p" == resolution
        binding.res900p.isSelected = "900p" == resolution
        binding.res1080p.isSelected = "1080p" == resolution
        binding.res2k.isSelected = "2k" == resolution
        binding.res4k.isSelected = "4k" == resolution
    }

    // Turning limited mode on writes 30 fps and 720p straight into the request fields, without
    // calling runtime.setFps or setResolution. Turning it off restores nothing; it only unhides
    // options.
    fun setLimitedMode(isLimitedMode: Boolean) {
        limitedMode = isLimitedMode
        if (limitedMode) {
            runtime.getRequest()?.let {
                it.mTryFps = 30
                it.mTryResolution = "720p"
            }
        }
        refreshFpsAndResolution()
    }

    // Events with enabled false are ignored entirely, so pending flags wait for the next enabled
    // event.
    fun onRuntimeEvent(event: RuntimeNotify.RuntimeEvent) {
        if (! event.enabled) return
        val info = runtime.getRequest() ?: return
        // Both persisted keys are derived from the request. For example, a change to 60 fps is
        // stored as pc_fps_ plus this key with value 60, and cg_fps_changed is reported once.
        val key = RequestUtils.requestKey(info)
        if (fpsChanged) {
            fpsChanged = false
            Analytics.tracker("gaming_menu").putInt("pc_fps_$key", info.mTryFps)
            EventReporter.get().report("cg_fps_changed", mapOf("fps" to info.mTryFps))
        }
        if (resolutionChanged) {
            resolutionChanged = false
            Analytics.tracker("gaming_menu").putString("pc_res_$key", info.mTryResolution)
            EventReporter.get().report("cg_res_changed", mapOf("res" to info.mTryResolution))
        }
        // 刷新自适应带上分辨率
        val sr = runtime.getRequest()
        if (sr != null) {
            binding.resAuto.text = getFormattedString(StringIds.autoResolutionFormat, sr.getAuthWidth(), sr.getAuthHeight())
        }
        // Unless the event asks to keep zoom, the DPI event is forgotten and the DPI row is
        // removed; it comes back only after a new DpiEvent arrives.
        if (!event.keepZoom && this.dpiEvent != null) {
            Logger.d(TAG, "clearZoomUi dpiEvent=${this.dpiEvent}")
            this.dpiEvent = null
            clearDpiMenu()
        }
    }

    fun setDpiEvent(e: DpiEvent?) {
        // An event equal to the stored one is skipped, so repeated identical events do not rebuild
        // the row.
        if (e == dpiEvent) return
        dpiEvent = e
        refreshDpiMenu()
    }

    fun setMenuZoomState(info: GameInfo?) {
        menuZoomState = info
        // Once the DPI row has been built, a new zoom state is stored but not applied until the
        // next setDpiEvent.
        if (! menuZooming) refreshDpiMenu()
    }

    // Needs both the zoom state and the DPI event and does nothing until both exist. It then shows
    // the row only if zoom is enabled and the DPI list is non-empty; otherwise it clears the row.
    private fun refreshDpiMenu() {
        val info = this.menuZoomState ?: return
        val e = this.dpiEvent ?: return
        this.menuZooming = true

        Logger.d(TAG, "menuZooming=${info.isZoomEnabled()} dpiEvent=$e")
        if (info.isZoomEnabled() && e.dpiList.isNotEmpty()) {
            buildDpiMenu(e)
        } else {
            clearDpiMenu()
        }
    }

    // Resizes the pool of DPI buttons to match the list, then retags every button by index, so
    // reused views take their new values in order.
    private fun buildDpiMenu(e: DpiEvent) {
        val dpiClick = OnClickListener { v ->
            if (v.tag is String) {
                val dpiNumber = v.tag as String
                // 140: 设置DPI的菜单事件
                this.runtime.sendMenuEvent(140, dpiNumber)
                // Key built from resolution and game code, with missing values becoming empty
                // strings: resolution 1080p and game g1 give pc_dpi_1080p-g1.
                val key = "pc_dpi_" + (runtime.getRequest()?.mTryResolution ?: "") + "-" + (runtime.getRequest()?.gameCode ?: "")
                Logger.d(TAG, "$key set_dpi=$dpiNumber")
                Analytics.tracker("gaming_menu").putString(key, dpiNumber)
                selectedDpi = dpiNumber
                refreshDpiSelection()
            }
            handle?.setMenuVisibility(GONE)
        }

        // Only the difference is inflated or removed. With 3 existing views, a list of 5 inflates
        // 2, and a list of 2 removes 1 from the end of the pool.
        val diffCount = e.dpiList.size - dpiViews.size
        if (diffCount > 0) {
            repeat(diffCount) {
                val tv = LayoutInflater.from(context)
                        .inflate(LayoutIds.dpiItem, binding.dpiContainer, false) as TextView
                // Each new button gets a generated id, since the flow container tracks its
                // children by id, as clearDpiMenu's setReferencedIds call shows.
                tv.setId(View.generateViewId())
                tv.setClickListener(dpiClick)
                binding.dpiContainer.addView(tv)
                binding.dpiFlow.g(tv)
                dpiViews.add(tv)
            }
        } else if (diffCount < 0) {
            repeat(-diffCount) {
                val tv = dpiViews.removeLast()
                binding.dpiFlow.o(tv)
                tv.removeFromParent()
            }
        }
        Logger.d(TAG, "diffCount=$diffCount dpiListCount=${e.dpiList.size} childrenCount=${dpiViews.size}")
        dpiViews.forEachIndexed { index, view ->
            view.tag = e.dpiList[index]
        }

        binding.dpiGroup.visibility = VISIBLE
        binding.dpiFlow.visibility = VISIBLE

        // The highlight starts from the event's current DPI; clicks then replace it locally.
        selectedDpi = e.currentDpi
        refreshDpiSelection()
    }

    // Labels each button with its value plus a percent sign and marks the recommended value. For
    // example, tag 120, when recommended, reads 120% with the recommended suffix.
    private fun refreshDpiSelection() {
        if (dpiEvent == null) return

        dpiViews.forEach {
            if (it.tag !is String) return@forEach

            val dpiValue = it.tag as String
            it.isSelected = dpiValue == selectedDpi
            var s = "$dpiValue%"
            if (dpiValue == dpiEvent!!.recommendedDpi){
                s += " (推荐)"
            }
            it.text =  s
        }
    }

    // Clears the flow's referenced ids before removing the views, and empties the pool, so the
    // next build inflates every button again.
    private fun clearDpiMenu() {
        binding.dpiFlow.setReferencedIds(IntArray(0))
        dpiViews.forEach { it.removeFromParent() }
        dpiViews.clear()
        binding.dpiGroup.visibility = GONE
        binding.dpiFlow.visibility = GONE
    }

    // Applies limited mode from the menu host, which also redraws the options. Zoom state and DPI
    // event are taken from the host only when none was set through the setters earlier.
    fun setHandle(menuHandle: GameMenu) {
        handle = menuHandle
        setLimitedMode(menuHandle.isLimitedMode())
        if (menuZoomState == null) menuZoomState = menuHandle.gameInfo
        if (dpiEvent == null) dpiEvent = menuHandle.dpiEvent
        if (! menuZooming) refreshDpiMenu()
    }

    // Rebinds the quality listeners with a runtime fetched again from GameRuntimeManager, which
    // also reapplies the highlight from that runtime's request.
    fun refreshQualityOptions(result: UserInfoResponse) {
        bindQualityClicks(GameRuntimeManager.getRuntime(context))
    }

    // Null or empty input changes nothing. When quality is fixed for this runtime, auto is
    // highlighted whatever was passed, and an unknown value leaves no button selected.
    fun updateQualitySelection(quality: String?) {
        if (quality == null) return
        if (TextUtils.isEmpty(quality)) return

        var q: String? = quality
        if (QualityUtils.isQualityFixed(runtime)) {
            q = "auto"
        }
        binding.qualityBluray.setSelected("bluray" == q)
        binding.qualityHigh.setSelected("high" == q)
        binding.qualityMiddle.setSelected("middle" == q)
        binding.qualityLow.setSelected("low" == q)
        binding.qualityAuto.setSelected("auto" == q)
    }

    companion object {
        private const val TAG = "PcMenuHDView"
    }
}
