/*
 * Runs the resource list in the PC floating-ball menu: a RecyclerView fed by MenuResourceAdapter,
 * whose row clicks, top toasts and finish-toast events all lead to handleResourceClick, which
 * marks the item read, reports it and opens it. openResource either passes inner links to
 * IPluginLink or builds a single GameMenuResourceLayout web view on first use, which ballMenu
 * shows. Links under the server web URL first get a token from TokenService before loading.
 * selectedResource and menuLayout are shared state: a dismiss inside the list keeps the selection,
 * while any other dismiss clears it and hides the layout. The event handlers find resources only
 * after a list has been given, either to the constructor or to updateResources.
 */
package com.netease.android.cloudgame.gaming.view.menu.pc

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.GameRuntime
import com.netease.android.cloudgame.gaming.data.MenuResourceResp
import com.netease.android.cloudgame.gaming.view.adapter.MenuResourceAdapter
import com.netease.android.cloudgame.gaming.view.menu.GameMenu
import com.netease.android.cloudgame.gaming.view.menu.GameMenuResourceLayout
import com.netease.android.cloudgame.gaming.view.menu.MenuResourceEvents
import com.netease.android.cloudgame.gaming.view.notify.TopToastHandler
import com.netease.android.cloudgame.network.ServerConfig
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.setOnSafeClickListener
import com.netease.android.cloudgame.web.NWebView
import logging.Logger
import app.toast.ToastUtils
import account.TokenService
import app.res2.ServiceLocator
import callback.ResultCallbacks
import res.ColorIds
import res.StringIds
import app.report.ReportServiceHolder as EventReporter

/**
 * gameRuntime and ballMenu may be null and are always reached through safe calls; without a game
 * code, events lose game_code, and the finish-toast and visibility reports are skipped.
 */
class PcResourceCenter(
    private val context: Context,
    private val gameRuntime: GameRuntime?,
    private val ballMenu: GameMenu?,
    private val recyclerView: RecyclerView,
    private var resources: List<MenuResourceResp>?,
) {
    private val adapter: MenuResourceAdapter

    /**
     * Set only for resources of the open-activity jump type; read by the action button and by
     * onDismissRequest to keep the row highlighted.
     */
    private var selectedResource: MenuResourceResp? = null
    /**
     * Built once by openResource and then reused; while it is null, hideLayout does nothing.
     */
    private var menuLayout: GameMenuResourceLayout? = null

    init {
        val mAdapter = MenuResourceAdapter(context)
        // The user cannot scroll the list vertically.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Null rows from the adapter are ignored.
        mAdapter.setOnResourceClickListener { resource ->
            if (resource != null) {
                handleResourceClick(resource)
            }
        }
        this.adapter = mAdapter
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // 关闭局部刷新动画
        recyclerView.itemAnimator = null
        // A list given at construction goes through updateResources, so it already triggers the
        // unread toast and the red-dot report.
        resources?.let { resources ->
            updateResources(resources)
        }
    }

    /**
     * Clears the local selection, redraws the rows and hides the web layout.
     */
    private fun reset() {
        selectedResource = null
        refresh()
        hideLayout()
    }

    private fun hideLayout() {
        val menuLayout = this.menuLayout ?: return
        if (menuLayout.visibility == View.GONE) {
            return
        }
        menuLayout.visibility = View.GONE
    }

    /**
     * Inner links go to the plugin link handler; other links load in the shared web layout, and
     * server-hosted links get a token first.
     */
    private fun openResource(resource: MenuResourceResp) {
        val url = resource.menuResourceJumpLink
        // A null link passes this check; for non-inner types it is stopped at finalUrl below.
        if (url?.isEmpty() == true) {
            return
        }
        if ("inner_res" == resource.menuResourceJumpType) {
            ServiceLocator.get(IPluginLink::class.java)
                .openLink(context, resource.menuResourceJumpLink)
            return
        }

        val finalUrl = resource.menuResourceJumpLink ?: return
        if (TextUtils.isEmpty(finalUrl)) {
            return
        }

        // The layout, its listeners and the action button are set up only on the first web open;
        // later calls reuse them.
        if (this.menuLayout == null) {
            this.menuLayout = GameMenuResourceLayout(context)
            this.menuLayout?.webView?.get()?.setBackgroundColor(
                CGApp.getApplication().resources.getColor(ColorIds.webBackground)
            )
            this.menuLayout?.webView?.get()?.setScrollEnabled(false)
            // The close path releases the web view, clears the selection and asks ballMenu to
            // dismiss the resource layout.
            val onCloseWebView = Callback {
                Logger.i(TAG, "close activity webview")
                this.menuLayout?.webView?.release()
                this.menuLayout?.webView?.clearFocus()
                refresh()
                selectedResource = null
                ballMenu?.dismissResourceLayout()
            }
            this.menuLayout?.webView?.get()?.setOnCloseListener(onCloseWebView)
            // Only error code 2 on a visible layout acts: it hides the layout, shows the
            // load-failed toast, then runs the same close path.
            this.menuLayout?.webView?.get()?.setOnLoadErrorListener { errorCode ->
                if (errorCode == 2) {
                    val layout = this.menuLayout
                    if (layout != null) {
                        if (layout.visibility == View.VISIBLE) {
                            Logger.i(
                                TAG, "close by loading error"
                            )
                            layout.visibility = View.GONE
                            ToastUtils.showToastRes(StringIds.loadFailed)
                            onCloseWebView.call()
                        }
                    }
                }
            }

            // For open-activity resources, server-hosted links are opened through the plugin
            // handler with from=ball and the token added, once a non-empty token arrives; other
            // links open directly. An empty link does nothing.
            this.menuLayout?.actionBtn?.setOnSafeClickListener {
                if (selectedResource?.isOpenActivityJumpType == true) {
                    val actualUrl = selectedResource?.menuResourceJumpLink
                    if (TextUtils.isEmpty(actualUrl)) {
                        return@setOnSafeClickListener
                    }
                    val tokenUrlCallback = object : ResultCallbacks.Callback<String> {
                        override fun onResult(token: String?) {
                            try {
                                if (!TextUtils.isEmpty(token)) {
                                    val uri = Uri.parse(actualUrl ?: return).buildUpon()
                                    uri.appendQueryParameter("from", "ball")
                                    uri.appendQueryParameter("token", token)
                                    ServiceLocator.get(IPluginLink::class.java)
                                        .openLink(context, uri.toString())
                                }
                            } catch (e: Exception) {
                                Logger.e(e)
                            }
                        }
                    }
                    if (actualUrl?.startsWith(ServerConfig.get().webUrl) == true) {
                        ServiceLocator.get(TokenService::class.java).getToken(tokenUrlCallback)
                    } else {
                        ServiceLocator.get(IPluginLink::class.java).openLink(context, actualUrl)
                    }
                }
            }
        }
        // The layout is handed to ballMenu together with the list before any URL is loaded.
        ballMenu?.showResourceLayout(recyclerView, menuLayout)

        val code = gameRuntime?.request?.gameCode
        trackEvent(
            "view_ball_activity_page",
            code,
            resource.resourceId,
            resource.menuResourceJumpLink
        )
        // Server-hosted links load later in TokenUrlCallback; other links load now. For example, a
        // path with no query under webUrl loads with ?from=ball&source=run_page&token=<token>
        // appended.
        if (finalUrl.startsWith(ServerConfig.get().webUrl)) {
            ServiceLocator.get(TokenService::class.java).getToken(TokenUrlCallback(finalUrl, this))
        } else {
            if (menuLayout?.visibility != View.VISIBLE) {
                menuLayout?.visibility = View.VISIBLE
            }
            if (menuLayout?.webView?.visibility != View.VISIBLE) {
                menuLayout?.webView?.visibility = View.VISIBLE
            }
            menuLayout?.bringToFront()
            menuLayout?.webView?.loadUrl(finalUrl)
        }
    }

    /**
     * Hides the floating hint and makes the ball visible, then follows the normal click path.
     */
    private fun prepareForResource(resource: MenuResourceResp) {
        ballMenu?.floatingHandler?.hide()
        ballMenu?.setBallVisibility(View.VISIBLE)
        handleResourceClick(resource)
    }

    /**
     * Reads center.menuLayout when the token arrives, so it uses whichever layout exists then.
     * With an empty token nothing is loaded and the layout stays as it was.
     */
    private class TokenUrlCallback(
        private val url: String,
        private val center: PcResourceCenter,
    ) : ResultCallbacks.Callback<String> {
        override fun onResult(token: String?) {
            try {
                if (TextUtils.isEmpty(token)) {
                    return
                }
                val uri = Uri.parse(url).buildUpon()
                uri.appendQueryParameter("from", "ball")
                uri.appendQueryParameter("source", "run_page")
                uri.appendQueryParameter("token", token)
                val layout = center.menuLayout
                if (layout?.visibility != View.VISIBLE) {
                    layout?.visibility = View.VISIBLE
                }
                if (layout?.webView?.visibility != View.VISIBLE) {
                    layout?.webView?.visibility = View.VISIBLE
                }
                layout?.bringToFront()
                layout?.webView?.loadUrl(uri.toString())
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }

    /**
     * Null arguments are left out of the map; resourceId and jumpLink are typed Any so that whole
     * lists can be reported as well.
     */
    private fun trackEvent(event: String, gameCode: String?, resourceId: Any?, jumpLink: Any?) {
        val map = HashMap<String, Any>()
        if (gameCode != null) {
            map["game_code"] = gameCode
        }
        if (resourceId != null) {
            map["resource_id"] = resourceId
        }
        if (jumpLink != null) {
            map["jump_link"] = jumpLink
        }
        EventReporter.get().track(event, map)
    }

    /**
     * The resource is marked read first, so the next-unread search below skips it.
     */
    private fun handleResourceClick(resource: MenuResourceResp) {
        GameMenu.ResourceStore.markRead(context, resource.resourceId)
        val code = gameRuntime?.request?.gameCode
        trackEvent(
            "click_ball_activity",
            code,
            resource.resourceId,
            resource.menuResourceJumpLink
        )
        // Only open-activity resources are remembered as the selection.
        if (resource.isOpenActivityJumpType) {
            this.selectedResource = resource
            this.adapter.setSelectedResource(resource)
        }
        openResource(resource)
        // 若还有未读资源，显示下一个
        val readIds = GameMenu.ResourceStore.getReadIds(context)
        // If no read ids are stored, or every resource with an id has been read, null is passed to
        // showResourceHint.
        val nextUnread = resources?.firstOrNull { item ->
            val rid = item.resourceId
            readIds != null && rid != null && !readIds.contains(rid)
        }
        ballMenu?.floatingHandler?.showResourceHint(nextUnread)
    }

    fun refresh() {
        adapter.refreshItems()
    }

    /**
     * With no stored read ids every resource counts as unread, even one with a null id; otherwise
     * null-id and read resources are skipped. For example, with read {a} and the list [a, b, c],
     * the toast is for b and the red-dot report carries [b, c].
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateResources(resources: List<MenuResourceResp>) {
        this.resources = resources
        // 仅弹出未读资源的 Toast，并记录未读的 resourceId 与跳转链接用于上报
        val readIds = GameMenu.ResourceStore.getReadIds(context)
        val unreadIds = ArrayList<String?>()
        val unreadLinks = ArrayList<String?>()
        // Makes sure each call shows at most one hint and toast, for the first unread item.
        var shownToast = false
        for (resource in resources) {
            val rid = resource.resourceId
            if (readIds != null && (rid == null || readIds.contains(rid))) {
                continue
            }
            if (!shownToast) {
                shownToast = true
                val code = gameRuntime?.request?.gameCode
                trackEvent(
                    "view_ball_activity_toast",
                    code,
                    resource.resourceId,
                    resource.menuResourceJumpLink
                )
                ballMenu?.floatingHandler?.showResourceHint(resource)
                EventBuses.globalBus.post(
                    TopToastHandler.Toast(
                        resource.menResourceDesc,
                        5000,
                        context.resources.getString(StringIds.toastAction)
                    ) {
                        // Tapping the toast's action opens that resource the same way as a
                        // finish-toast click.
                        onToastClick(resource)
                    }
                )
            }
            unreadIds.add(resource.resourceId)
            unreadLinks.add(resource.menuResourceJumpLink)
        }
        // Both lists grow together, so they are either both empty or both filled.
        if (unreadIds.isNotEmpty() && unreadLinks.isNotEmpty()) {
            val code = gameRuntime?.request?.gameCode
            trackEvent("view_ball_activity_red_dot", code, unreadIds, unreadLinks)
        }
        // The adapter gets the whole list, and every row is redrawn.
        adapter.setData(resources)
        adapter.notifyDataSetChanged()
    }

    /**
     * Reports only when a game code exists and the event's id matches a resource; a null event id
     * matches nothing.
     */
    fun onFinishToast(event: MenuResourceEvents.FinishToast) {
        val code = gameRuntime?.request?.gameCode ?: return
        val list = resources ?: return
        if (list.isEmpty()) {
            return
        }
        val resource = list.firstOrNull { r -> event.resourceId?.let { it == r.resourceId } == true }
            ?: return
        trackEvent(
            "view_ball_activity_finish_toast",
            code,
            resource.resourceId,
            resource.menuResourceJumpLink
        )
    }

    /**
     * Opens the matched resource before reporting the click.
     */
    fun onClickFinishToast(event: MenuResourceEvents.ClickFinishToast) {
        val code = gameRuntime?.request?.gameCode ?: return
        val list = resources ?: return
        if (list.isEmpty()) {
            return
        }
        val resource = list.firstOrNull { r -> event.resourceId?.let { it == r.resourceId } == true }
            ?: return
        prepareForResource(resource)
        trackEvent(
            "click_ball_activity_finish_toast",
            code,
            resource.resourceId,
            resource.menuResourceJumpLink
        )
    }

    /**
     * Handles the action on the top toast posted by updateResources.
     */
    private fun onToastClick(resource: MenuResourceResp) {
        prepareForResource(resource)
        val code = gameRuntime?.request?.gameCode
        trackEvent(
            "click_ball_activity_toast",
            code,
            resource.resourceId,
            resource.menuResourceJumpLink
        )
    }

    /**
     * Showing the menu dismisses any open resource layout and reports every resource id and link;
     * hiding the menu does nothing.
     */
    fun onVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            ballMenu?.dismissResourceLayout()
        }
        if (visibility != View.VISIBLE) {
            return
        }
        val list = this.resources ?: return
        if (list.isEmpty()) {
            return
        }
        val code = gameRuntime?.request?.gameCode ?: return
        val ids = ArrayList<String?>()
        val links = ArrayList<String?>()
        for (item in list) {
            ids.add(item.resourceId)
            links.add(item.menuResourceJumpLink)
        }
        trackEvent("view_ball_activity", code, ids, links)
    }

    /**
     * A click inside the list while a resource is selected restores its highlight and returns
     * true; any other click resets the state and returns false.
     */
    fun onDismissRequest(view: View?, which: View?): Boolean {
        // 点击在活动列表上且有选中项时，保持选中状态
        if (view == recyclerView) {
            val selected = selectedResource
            if (selected != null) {
                adapter.setSelectedResource(selected)
                return true
            }
        }

        // 其他点击：重置并关闭
        reset()
        return false
    }

    companion object {
        /**
         * Tag used for this class's log lines.
         */
        private const val TAG = "MenuHandler"
    }
}
