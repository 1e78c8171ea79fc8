package com.netease.android.cloudgame.plugin.sheetmusic.floating

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.ViewGroup
import com.netease.android.cloudgame.floatwindow.FloatWindow
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView

/**
 * The sheet music tool over other apps (float mode): a full-screen float window holding a
 * SheetMusicToolView, which opens on its square panel, keeps its pages while the window is only hidden,
 * and hears of orientation changes.
 */
class SheetMusicToolFloatWindow(context: Context) : FloatWindow(context) {
    private val toolView = SheetMusicToolView(context)

    override fun onCreate() {
        setContentView(toolView)
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setGravity(Gravity.CENTER)
        toolView.showSquarePanel()
    }

    override fun show() {
        super.show()
        registerConfigurationCallbacks()
    }

    override fun dismiss() {
        unregisterConfigurationCallbacks()
        toolView.reset()
        super.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        toolView.onOrientationChange(newConfig.orientation)
    }
}
