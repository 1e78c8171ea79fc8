package com.netease.android.cloudgame.utils

import android.content.Context
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink

/**
 * Opens the app's links ("cloudgaming://..." pages and web addresses) through the link plugin,
 * and names the in-app pages that "cloudgaming://topage?path=..." links lead to; the main
 * activity hands such a path to its tab as the "fragment_path" extra.
 */
object LinkOpener {
    private const val TO_PAGE = "cloudgaming://topage?path="

    /** Opens [link]; an empty link does nothing. */
    @JvmStatic
    fun open(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        ServiceLocator.get(IPluginLink::class.java).openLink(context, link)
    }

    /** Tabs of the game page. */
    object GamePage {
        const val recommend = "gamerecommend"
        const val mobile = "gamemobile"
        const val pc = "gamepc"
    }

    object MiniGamePage {
        const val miniGame = "minigame"
    }

    /** Tabs of the live page. */
    object LiveTabLinks {
        @JvmStatic fun partyPath() = "liveparty"
        @JvmStatic fun socialPath() = "livesocial"
        @JvmStatic fun broadcastPath() = "livecommunity"
        @JvmStatic fun groupPath() = "livegroup"
        @JvmStatic fun friendPath() = "livefriend"
    }

    /** Actions on the live page. */
    object LiveActionLinks {
        @JvmStatic fun createRoomPath() = "livecreateroom"
        @JvmStatic fun broadcastActionPath() = "livebroadcastpublish"
        @JvmStatic fun workshopPath() = "liveworkshop"
    }

    /** Sections of the welfare page. */
    object Fragments {
        const val FRAGMENT_WELFARE_SIGN = "welfaresign"
    }

    /** The more-games page. */
    object Target {
        @JvmStatic fun pagePath() = "moregame"
    }

    /** Links to open. */
    object Links {
        @JvmStatic fun liveHomepage() = TO_PAGE + LiveTabLinks.partyPath()
        @JvmStatic fun myPresent() = TO_PAGE + "mypresent"
        @JvmStatic fun groupRecommend() = TO_PAGE + LiveTabLinks.groupPath()
        @JvmStatic fun workshop() = TO_PAGE + LiveActionLinks.workshopPath()
        /** The live page where a queue can be waited out in company. */
        @JvmStatic fun queueCompany() = TO_PAGE + LiveTabLinks.partyPath()
    }
}
