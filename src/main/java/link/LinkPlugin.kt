package link

import android.content.Context
import android.net.Uri
import app.res2.PluginBase
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.WebViewLauncher
import logging.Logger
import router.Router

/**
 * The "link" plugin, the app's link router: web addresses open in the full-screen web page, and
 * the app's own links (any of the [IPluginLink.SCHEME]s) "topage?path=..." open the main screen
 * on the tab that shows that page, "showpay" the pay page, and those with a route path open that
 * route's screen.
 */
class LinkPlugin : PluginBase(), IPluginLink {
    override fun install() {}

    override fun uninstall() {}

    override fun openLink(context: Context, link: String) {
        Logger.info(TAG, "open link $link")
        val uri = Uri.parse(link)
        when {
            uri.scheme == "http" || uri.scheme == "https" ->
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", link).navigation(context)
            IPluginLink.SCHEME.values().none { it.scheme == uri.scheme } -> Logger.warn(TAG, "unknown link $link")
            // The pay page for the link's paytype (and tab, from, ...), as the app opens it elsewhere.
            uri.host == "showpay" -> WebViewLauncher.openWebView(context, ApiUrls.buildUrl("#/pay?" + uri.encodedQuery))
            // The Mine tab's "my present": the page of the user's own gift packs.
            uri.host == "topage" && uri.getQueryParameter("path") == "mypresent" ->
                WebViewLauncher.openFormattedUrl(context, "#/gift?tab=%s", "mygift")
            uri.host == "topage" -> {
                val path = uri.getQueryParameter("path")
                AppLauncher.openMainActivity(context, tabOf(path)?.ordinal, path)
            }
            // Other app links name a screen's route as their path, as a creative workshop tool links
            // "cloudgaming://app/wardrobe/WardrobeActivity?wardrobe_code=..."; the parameters go as extras.
            uri.pathSegments.size >= 2 -> Router.getInstance().build(uri).apply {
                uri.queryParameterNames.forEach { withString(it, uri.getQueryParameter(it)) }
            }.navigation(context)
            else -> Logger.warn(TAG, "unhandled link $link")
        }
    }

    private fun tabOf(path: String?): FragmentId? = when (path) {
        LinkOpener.GamePage.recommend, LinkOpener.GamePage.mobile, LinkOpener.GamePage.pc,
        LinkOpener.MiniGamePage.miniGame, LinkOpener.Target.pagePath() -> FragmentId.GAME
        LinkOpener.LiveTabLinks.partyPath(), LinkOpener.LiveTabLinks.socialPath(), LinkOpener.LiveTabLinks.broadcastPath(),
        LinkOpener.LiveTabLinks.groupPath(), LinkOpener.LiveTabLinks.friendPath(), LinkOpener.LiveActionLinks.createRoomPath(),
        LinkOpener.LiveActionLinks.broadcastActionPath(), LinkOpener.LiveActionLinks.workshopPath() -> FragmentId.LIVE
        LinkOpener.Fragments.FRAGMENT_WELFARE_SIGN -> FragmentId.WELFARE
        else -> null
    }

    private companion object {
        const val TAG = "LinkPlugin"
    }
}
