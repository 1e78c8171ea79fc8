/*
 * Shows a configurable banner image that opens the sheet-music panel when tapped, and slides it
 * partly aside while something else needs the space. The constructor decides once, from the config
 * value, whether the banner exists at all. After that, hide() and show() share the hidden flag and
 * the main-thread handler. show() does not restore at once: it schedules restore() two seconds
 * later. hide() cancels any pending restore, so a hide that arrives inside that delay keeps the
 * banner tucked away.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
import plugin.sheetmusic.model.SheetMusicEvents
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import sheetmusic.SheetMusicShareUtils
import widget.AutoHideable

/** 曲谱界面 banner 入口 */
class BannerEntrancePresenter(
    private val container: ImageView
) : AutoHideable {

    private val context = container.context

    /**
     * Distance the banner slides right in hide(): 27 dp, converted to pixels for this context.
     */
    private val offsetPx = dpToPx(27, context).toFloat()
    private val handler = Handler(Looper.getMainLooper())
    private val restoreRunnable = Runnable { restore() }

    /**
     * Set by hide() and cleared only by restore(), so repeated hide or show calls do not restart
     * the animations.
     */
    private var hidden = false

    init {
        val bannerUrl = SheetMusicConfig.getString(KEY_INFORMATION)
        // A missing or empty config value removes the banner from the layout, and no click
        // listener is attached.
        if (bannerUrl.isNullOrEmpty()) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
            ImageLoader.load(context, container, bannerUrl, PluginColorRes.banner_placeholder)

            container.setDebouncedClickListener {
                ReportServiceHolder.getService().userV2("piano_banner_click", HashMap<String, Any>().apply {
                    put("gamecode", SheetMusicShareUtils.getSessionKey(context))
                    SheetMusicShareUtils.addFloatModeParam(this, context)
                    SheetMusicShareUtils.addMusicSheetCode(this)
                })
                SheetMusicEvents.DISPATCHER.postPanel(context)
            }
        }
    }

    private fun restore() {
        if (!hidden) {
            return
        }
        hidden = false
        container.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(300L)
            .start()
    }

    override fun hide() {
        if (hidden) {
            return
        }
        hidden = true
        handler.removeCallbacks(restoreRunnable)
        container.animate()
            .translationX(offsetPx)
            .alpha(0.5f)
            .setDuration(300L)
            .start()
    }

    override fun show() {
        if (!hidden) {
            return
        }
        handler.removeCallbacks(restoreRunnable)
        // Removing the pending restore first means each show() call restarts the full 2000 ms
        // countdown.
        handler.postDelayed(restoreRunnable, 2000L)
    }

    fun resetPosition() {
        // This snaps the banner back without animating and leaves hidden untouched, so a later
        // show() still schedules restore().
        if (!isShown()) {
            return
        }
        container.translationX = 0f
        container.alpha = 1f
    }

    fun cancelRestore() {
        // The hidden flag stays true, so the banner remains shifted until another show() schedules
        // the restore again.
        handler.removeCallbacks(restoreRunnable)
    }

    fun isShown(): Boolean {
        return container.visibility == View.VISIBLE
    }

    companion object {

        private const val KEY_INFORMATION = "information"
    }
}
