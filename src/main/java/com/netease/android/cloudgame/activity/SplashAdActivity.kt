/*
 * Hosts a splash ad. onCreate checks the SplashDisplays passed in the intent, reports opening_view
 * and calls loadAd, which sizes the container and asks AdReporter for an AdView from one of three
 * platforms. Display, timing and exit are driven by a main-looper handler with three messages: a 1
 * s render check after showing, a force-close countdown that onPause cancels and onResume
 * restarts, and a 30 s watchdog started in onCreate. onResume acts on the pending flags by showing
 * a ready ad or leaving. Every exit goes through startMainActivity, where the mainStarted flag
 * lets only the first call navigate.
 */
package com.netease.android.cloudgame.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.contract.SessionState
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding2.SplashAdBinding
import com.netease.android.cloudgame.api.ad.model.SplashDisplays
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import logging.Logger
import ad.AdReporter
import ad.SplashAdListener
import adview.AdView

class SplashAdActivity : AppCompatActivity(), SplashAdListener {

    private val tag = "ADS.SplashAdActivity"

    /**
     * Set only in onCreate after the content passes its checks, so it stays 0 on early exits and
     * startMainActivity then sends no opening_leave. The force-close report also measures its
     * duration from this time.
     */
    private var splashStartTime: Long = 0

    companion object {
        private const val CHECK_SHOW_WHAT = 1
        private const val FORCE_CLOSE_WHAT = 2
        private const val STUCK_WHAT   = 3  // 卡顿 watchdog，30s 自恢复

    }

    private var adView: AdView? = null
    private lateinit var binding: SplashAdBinding
    /**
     * Read by onResume: when true and main has not started, the loaded ad is shown in
     * binding.adView and the flag is cleared.
     */
    private var adShownPending = false
    /**
     * Records in onPause whether a force-close countdown was queued, so that onResume can start it
     * again.
     */
    private var countdownPending = false
    /**
     * Checked before anything else in onResume, so it takes priority over a pending ad show.
     */
    private var skipToMain = false   // onResume 时触发跳主页
    /**
     * Set right after load is called; onResume reports the render duration relative to it.
     */
    private var loadStartTime:   Long = 0  // 广告请求开始时间
    /**
     * Set when the ad is shown; the render-timeout report measures from this time.
     */
    private var renderStartTime: Long = 0  // 广告渲染开始时间
    private var mainStarted = false              // 防重入 flag：startMainActivity 各入口共用
    private var splashDisplays: SplashDisplays? = null  // 从 Intent 读取

    private fun goToMainActivity() {
        startMainActivity()
    }

    private fun startMainActivity() {
        Logger.info(tag, "start main activity")
        // 防重入：只触发一次
        if (mainStarted) return
        mainStarted = true
        // Together these checks mean only visits that got past onCreate's checks report
        // opening_leave.
        if (splashStartTime != 0L && splashDisplays != null) {
            splashDisplays?.let {
                ReportServiceHolder.getService().userV2(
                    "opening_leave",
                    mapOf("duration" to (System.currentTimeMillis() - splashStartTime),
                        "res_id" to (it.id ?: ""),
                        "display_type" to (it.displayType ?: ""),
                        "ads_id" to (it.adsId ?: ""),
                        "ads_platform" to (it.adsPlatform ?: ""))
                )
            }
        }
        // Clears every message queued so far, so a render check, countdown or watchdog that is
        // already scheduled does not fire.
        handler.removeCallbacksAndMessages(null)
        Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(this)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A non-empty container after 1 s counts as a successful render, and nothing happens.
            // Only an empty container reports a timeout and leaves.
            if (msg.what == CHECK_SHOW_WHAT) {
                // 渲染/展示超时：子视图未挂载
                Logger.info(tag, "check show ad, child count = ${binding.adView.childCount}")
                if (binding.adView.childCount == 0) {
                    if (CGApp.appInfo.isDebug) {
                        ToastUtils.showToastText("渲染超时，终止广告展示")
                    }
                    Logger.info(tag, "show splash ad timeout")
                    ReportServiceHolder.getService().userV2(
                        "opening_content_show",
                        mapOf("res" to "fail", "why" to "timeout",
                            "duration" to (System.currentTimeMillis() - renderStartTime),
                            "res_id" to (splashDisplays?.id ?: ""),
                            "display_type" to (splashDisplays?.displayType ?: ""),
                            "ads_id" to (splashDisplays?.adsId ?: ""),
                            "ads_platform" to (splashDisplays?.adsPlatform ?: ""))
                    )
                    goToMainActivity()
                }
            } else if (msg.what == FORCE_CLOSE_WHAT) {
                // 广告展示时长耗尽：强制关闭
                Logger.info(tag, "force close splash ad")
                if (CGApp.appInfo.isDebug) {
                    ToastUtils.showToastText("广告展示时间过长，被强制终止")
                }
                // The duration here runs from splashStartTime rather than from the render, so it
                // covers both loading and display.
                ReportServiceHolder.getService().userV2(
                    "opening_content_force_close",
                    mapOf("duration" to (System.currentTimeMillis() - splashStartTime),
                        "res_id" to (splashDisplays?.id ?: ""),
                        "display_type" to (splashDisplays?.displayType ?: ""),
                        "ads_id" to (splashDisplays?.adsId ?: ""),
                        "ads_platform" to (splashDisplays?.adsPlatform ?: ""))
                )
                goToMainActivity()
            } else if (msg.what == STUCK_WHAT) {
                // 卡顿 watchdog：进入 Activity 30s 后仍未跳转 → 强制恢复
                Logger.info(tag, "splash ad stuck overtime, must recover")
                if (CGApp.appInfo.isDebug) {
                    ToastUtils.showToastText("开屏广告页面卡住时间过长，强制恢复")
                }
                // Unlike the other two cases, the watchdog sends no report before leaving.
                goToMainActivity()
            }
        }
    }

    private fun loadAd(displays: SplashDisplays) {
        Logger.info(tag, "try load ad")
        val adsId = displays.adsId
        // A missing id ends the visit before any layout or SDK work, and the config failure is
        // reported with a duration of 0.
        if (adsId.isNullOrEmpty()) {
            ReportServiceHolder.getService().userV2(
                "opening_content_preload",
                mapOf("res" to "fail", "why" to "config", "duration" to 0,
                    "res_id" to (displays.id ?: ""),
                    "display_type" to (displays.displayType ?: ""),
                    "ads_id" to (displays.adsId ?: ""),
                    "ads_platform" to displays.adsPlatform)
            )
            startMainActivity()
            return
        }

        // 广告宽度取屏幕宽度；高度在非全高设备上取屏幕高度的 80%
        val screenSize = ScreenUtils.getScreenSize(CGApp.getApplication())
        val adWidth = screenSize.x
        // Example: a 1080x2400 screen that is not full-height gives an ad 1080 wide and 1920 tall;
        // a full-height screen gets the whole 2400.
        val adHeight = if (DevicesUtils.isFullHeightScreen()) {
            screenSize.y
        } else {
            (screenSize.y * 0.8f).toInt()
        }

        // The container spans the width through MATCH_PARENT, while its height is fixed to the
        // same adHeight that is passed to the SDK.
        binding.adView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, adHeight
        )
        binding.rootView.requestLayout()

        // retryCount is the value passed to each platform factory as its load timeout.
        val loadTimeout = ServiceLocator.getService(SessionState::class.java).retryCount
        Logger.info(tag, "load ad by timeout = $loadTimeout")

        // The branches are tried in order. When sessionFlag is true, every platform except the
        // isUbixPlatform one is refused and the visit goes to main. A platform that matches no
        // branch yields null and takes the same exit.
        val group = if (ServiceLocator.getService(SessionState::class.java).sessionFlag == true && !displays.isUbixPlatform()) {
            Logger.w(tag, "some thing went wrong, abort splashDisplays!")
            null
        } else if (displays.isToponPlatform()) {
            ServiceLocator.getService("ad", AdReporter::class.java)
                .createToponSplashAd(this, adsId, adWidth, adHeight, loadTimeout)
        } else if (displays.isGroMorePlatform()) {
            ServiceLocator.getService("ad", AdReporter::class.java)
                .createGroMoreSplashAd(this, adsId, adWidth, adHeight, loadTimeout)
        } else if (displays.isUbixPlatform()) {
            ServiceLocator.getService("ad", AdReporter::class.java)
                .createUbixSplashAd(this, adsId, adWidth, adHeight, loadTimeout)
        } else {
            null
        }
        // load receives this activity twice, as context and as SplashAdListener. adView is kept so
        // that onResume can show it and onDestroy can release it.
        if (group != null) {
            adView = group
            group.load(this, this)
            loadStartTime = System.currentTimeMillis()
        } else {
            startMainActivity()
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashAdBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // as? turns a missing or wrongly typed extra into null instead of throwing.
        splashDisplays = intent.getSerializableExtra("splash_displays") as? SplashDisplays
        Logger.info(tag, "splash_ad", splashDisplays?.adsPlatform, splashDisplays?.adsId)

        // This check and the next two post navigation and return before splashStartTime is set, so
        // none of them reports opening_view or opening_leave.
        val displays = splashDisplays ?: run {
            CGApp.getHandler().post { goToMainActivity() }  // 传入数据异常，放行
            return
        }

        if (!displays.isAds()) {
            CGApp.getHandler().post { startMainActivity() }
            return
        }
        // Accepts the same three platforms that loadAd can build; anything else leaves at once.
        val supported = displays.isToponPlatform()
                || displays.isGroMorePlatform()
                || displays.isUbixPlatform()
        if (!supported) {
            CGApp.getHandler().post { startMainActivity() }
            return
        }

        splashStartTime = System.currentTimeMillis()
        ReportServiceHolder.getService().userV2(
            "opening_view",
            mapOf("res_id" to (displays.id ?: ""),
                "display_type" to (displays.displayType ?: ""),
                "ads_id" to (displays.adsId ?: ""),
                "ads_platform" to (splashDisplays?.adsPlatform ?: ""))
        )

        loadAd(displays)
        // The watchdog is scheduled after loadAd, so its 30 s count includes the whole load.
        handler.sendEmptyMessageDelayed(STUCK_WHAT, 30000L)  // 30s 后还没跳 → 强制恢复
    }

    override fun onDestroy() {
        adView?.destroy()
        adView = null
        Logger.info(tag, "onDestroy")
        super.onDestroy()
    }

    // 开屏广告界面禁用返回键
    override fun onBackPressed() {
        // disable
    }

    override fun onPause() {
        super.onPause()
        // 暂停倒计时，但不发 opening_leave；onResume 检测到 countdownPending 后重新开始倒计时
        countdownPending = handler.hasMessages(FORCE_CLOSE_WHAT)
        handler.removeMessages(FORCE_CLOSE_WHAT)
    }

    override fun onResume() {
        super.onResume()
        if (skipToMain) {
            startMainActivity()
            return
        }
        // 有待展示的广告时，回前台后展示
        if (adShownPending) {
            adShownPending = false
            if (!mainStarted) {
                Logger.info(tag, "on resume and show splash ad")
                adView?.let {
                    // brandView is made visible only when an ad is actually shown.
                    binding.brandView.visibility = View.VISIBLE
                    it.show(this, binding.adView)

                    ReportServiceHolder.getService().userV2(
                        "opening_content_render",
                        mapOf("duration" to (System.currentTimeMillis() - loadStartTime),
                            "res_id" to (splashDisplays?.id ?: ""),
                            "display_type" to (splashDisplays?.displayType ?: ""),
                            "ads_id" to (splashDisplays?.adsId ?: ""),
                            "ads_platform" to (splashDisplays?.adsPlatform ?: ""))
                    )
                    renderStartTime = System.currentTimeMillis()
                    handler.sendEmptyMessageDelayed(CHECK_SHOW_WHAT, 1000)
                }
            }
        }
        if (countdownPending) {
            countdownPending = false
            Logger.info(tag, "on resume and restart count down")
            val stopCount = ServiceLocator.getService(SessionState::class.java).playerCount
            // The countdown restarts from its full length, not from the time left. For example, a
            // playerCount of 5 gives 5000 ms again after every resume.
            val delay = stopCount * 1000L
            Logger.info(tag, "close splash ad, delay = $delay")
            handler.sendEmptyMessageDelayed(FORCE_CLOSE_WHAT, delay)
        }
    }

}
