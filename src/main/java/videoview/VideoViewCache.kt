package videoview

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.utils.setViewContext

/**
 * The game videos that can move between screens (the detail page's media list and the full-screen
 * player), kept by view id, with the screens (contexts) that hold each id. A view moved into
 * another screen takes that screen as its context. Every video of a list is inflated with one id,
 * so a view whose id another kept view has gets an id of its own when added.
 */
object VideoViewCache {
    private val views = SparseArray<CGVideoView>()
    private val holders = SparseArray<MutableSet<Context>>()

    fun addVideoView(view: CGVideoView) {
        if (views[view.id].let { it != null && it !== view }) {
            view.id = View.generateViewId()
        }
        views.put(view.id, view)
    }

    /** The view is dropped only while no screen holds its id (the full-screen player may still show it). */
    fun removeVideoView(view: CGVideoView) {
        if (holders[view.id].isNullOrEmpty()) {
            views.remove(view.id)
        }
    }

    fun register(id: Int, context: Context) {
        (holders[id] ?: HashSet<Context>().also { holders.put(id, it) }).add(context)
    }

    fun unregister(id: Int, context: Context) {
        holders[id]?.remove(context)
    }

    /** Moves the video of id into parent at index; null when no such video is kept. */
    fun obtain(id: Int, parent: ViewGroup, index: Int, params: ViewGroup.LayoutParams): CGVideoView? {
        val view = views[id] ?: return null
        (view.parent as? ViewGroup)?.removeView(view)
        parent.addView(view, index, params)
        view.setViewContext(parent.context)
        return view
    }

    /** Puts the video of id back into its own container, with that screen as its context. */
    fun restore(id: Int, container: ViewGroup, index: Int) {
        val view = views[id] ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, index)
        view.setViewContext(container.context)
    }
}
