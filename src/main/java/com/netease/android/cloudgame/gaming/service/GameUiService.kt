/*
 * Supplies the plugin host with web overlay views, top-of-screen toasts and menu-ball visibility.
 * showOverlay creates one TopToastHandler per overlay on first use and keeps it in a view tag, so
 * later calls reuse it. The same first call adds a detach listener that cancels the handler's
 * animation. setMenuVisible only posts an event on the global bus.
 */
package com.netease.android.cloudgame.gaming.service

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.plugin.spi.MenuPluginComponent
import app.plugin.spi.OverlayView
import app.resources.ViewIds
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.view.menu.BallView
import com.netease.android.cloudgame.gaming.view.notify.TopToastHandler
import com.netease.android.cloudgame.web.NWebView

class GameUiService : MenuPluginComponent {

    private class ToastDetachListener(private val layout: FrameLayout, private val handler: TopToastHandler) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            // The listener is added only to this layout; the check keeps other views from
            // cancelling the animation.
            if (layout == v) {
                handler.cancelAnimation()
            }
        }
    }

    override fun createView(context: Context): OverlayView {
        return NWebView(context)
    }

    override fun showOverlay(overlayView: FrameLayout, msg: String) {
        // Toasts for an overlay that is not attached are dropped, and no handler is created.
        if (!ViewCompat.isAttachedToWindow(overlayView)) return
        val tag = overlayView.getTag(ViewIds.TOP_TOAST_HANDLER)
        var handler = if (tag is TopToastHandler) tag else null
        if (handler == null) {
            handler = TopToastHandler()
            overlayView.setTag(ViewIds.TOP_TOAST_HANDLER, handler)
            overlayView.addOnAttachStateChangeListener(ToastDetachListener(overlayView, handler))
        }
        handler.showToast(TopToastHandler.ToastItem(msg), overlayView)
    }

    override fun setMenuVisible(visible: Boolean, tmp: Boolean) {
        EventBuses.globalBus.post(BallView.MenuBallEvent(visible, tmp))
    }
}
