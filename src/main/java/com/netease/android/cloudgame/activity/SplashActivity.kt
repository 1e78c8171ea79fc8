/*
 * Routes app launch. When this activity is the task root, it shows the layout and then either
 * opens the privacy page or asks SplashAdHelper for splash content, passing the result to
 * handleDisplays. handleDisplays reports an opening_content_use event and picks the next screen:
 * the image splash, the ad splash or MainActivity. Each start method launches its target without
 * animation and finishes this activity, so every path ends the splash. Each navigation is posted
 * to the CGApp handler rather than run inline.
 */
package com.netease.android.cloudgame.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.contract.SessionState
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.ui.binding2.SplashBinding
import com.netease.android.cloudgame.api.ad.SplashAdHelper
import com.netease.android.cloudgame.api.ad.model.SplashDisplays
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.PrivacyUtils
import logging.Logger

class SplashActivity : AppCompatActivity() {

    private val tag = "SplashActivity"
    private lateinit var binding: SplashBinding

    /**
     * Image content needs no session check and is tested first; ad content is accepted only when
     * SessionState reports stopped. For example, an ad whose session is not stopped falls to the
     * else branch, is reported as fail/noad and goes to MainActivity. Content that is neither
     * image nor ad is reported as fail/invalid. A null result skips reporting and goes straight to
     * MainActivity.
     */
    private fun handleDisplays(displays: SplashDisplays?) {
        if (displays != null) {
            when {
                displays.isImage() -> {
                    // Only the two success branches mark the splash as started; the failure and
                    // null paths do not.
                    SplashAdHelper.markSplashStarted()
                    ReportServiceHolder.getService().userV2(
                        "opening_content_use",
                        mapOf("res" to "success", "res_id" to (displays.id.orEmpty()),
                            "display_type" to (displays.displayType.orEmpty()), "ads_id" to (displays.adsId.orEmpty()))
                    )
                    CGApp.getHandler().post { startImageActivity(displays) }
                }
                displays.isAds() && ServiceLocator.getService(SessionState::class.java).isStopped() -> {
                    SplashAdHelper.markSplashStarted()
                    ReportServiceHolder.getService().userV2(
                        "opening_content_use",
                        mapOf("res" to "success", "res_id" to (displays.id.orEmpty()),
                            "display_type" to (displays.displayType.orEmpty()), "ads_id" to (displays.adsId.orEmpty()))
                    )
                    CGApp.getHandler().post { startAdActivity(displays) }
                }
                else -> {
                    if (displays.isAds() && ! ServiceLocator.getService(SessionState::class.java).isStopped()) {
                        ReportServiceHolder.getService().userV2(
                            "opening_content_use",
                            mapOf("res" to "fail", "why" to "noad",
                                "res_id" to (displays.id.orEmpty()),
                                "display_type" to (displays.displayType.orEmpty()),
                                "ads_id" to (displays.adsId.orEmpty()))
                        )
                    } else {
                        ReportServiceHolder.getService().userV2(
                            "opening_content_use",
                            mapOf("res" to "fail", "why" to "invalid",
                                "res_id" to (displays.id.orEmpty()),
                                "display_type" to (displays.displayType.orEmpty()),
                                "ads_id" to (displays.adsId.orEmpty()))
                        )
                    }
                    CGApp.getHandler().post { startMainActivity() }
                }
            }
        } else {
            CGApp.getHandler().post { startMainActivity() }
        }
    }

    private fun startAdActivity(displays: SplashDisplays?) {
        Logger.info(tag, "startAdActivity")
        // Each start method follows the same sequence: no-animation flag, launch, finish this
        // activity, then overridePendingTransition(0, 0) to suppress the exit transition as well.
        // The extra key splash_displays is the one SplashAdActivity reads back.
        Intent(this, SplashAdActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("splash_displays", displays)
            startActivity(this)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun startImageActivity(displays: SplashDisplays?) {

        Logger.info(tag, "startImageActivity")
        Intent(this, SplashImageActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("splash_displays", displays)
            startActivity(this)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun startMainActivity() {
        Logger.info(tag, "startMainActivity")
        Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(this)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun startPrivacyActivity() {
        Logger.info(tag, "startPrivacyActivity")

        Intent(this, PrivacyActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(this)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 不是根 activity 时直接退出
        if (!isTaskRoot) {
            // Returning here skips the layout, logging and routing, so a second launch into an
            // existing task only closes itself.
            finish()
            return
        }

        Logger.info(tag, "onCreate")

        // Handle the Splash Screen transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.info(tag, "install splash screen")
            // The condition always returns true, so on API 33 and above the system splash stays
            // drawn for this activity's whole life until one of the posted launches replaces it.
            installSplashScreen().setKeepOnScreenCondition {
                true
            }
        }

        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // 检查隐私协议同意状态
        if (PrivacyUtils.isPrivacyAgreed(this)) {
            // 已同意隐私协议，直接处理启动逻辑
            SplashAdHelper.loadSplashDisplays { handleDisplays(it) }
        } else {
            // 未同意隐私协议，显示隐私协议页面
            CGApp.getHandler().post { startPrivacyActivity() }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.info(tag, "onResume")
    }

    /**
     * Back is swallowed so the user cannot leave while routing is still pending.
     */
    override fun onBackPressed() {
        // disable
    }
}
