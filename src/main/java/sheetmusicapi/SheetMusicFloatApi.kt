package sheetmusicapi

import app.res2.PluginBase

/**
 * Float mode: the sheet music tool outside the game, as a floating ball that opens the
 * tool in a system float window.
 */
interface SheetMusicFloatApi : PluginBase.BaseApi {
    /** Float mode starts: the ball shows. */
    fun onFloatModeShow()

    /** The ball opens the tool window. */
    fun onEnterFloatMode()

    /** The tool window closes back to the ball. */
    fun onFloatModeDismiss()

    fun dismissWindowTool()

    /** Float mode ends: tool window, ball and foreground service go. */
    fun release()
}
