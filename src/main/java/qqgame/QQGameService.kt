package qqgame

import android.app.Activity

/** Runs QQ mini games ("qq-game" tickets) in the mini game engine the app hosts. */
interface QQGameService {
    fun startQQGame(activity: Activity, qqGameInfo: String?)

    /** Ends the mini game that runs, if any, before a cloud game starts. */
    fun stopQQGame()
}
