/*
 * Shows an in-game map panel inside the MapEntryLayout given to attachLayout. showMapView inflates
 * the panel, loads the given URL into its web view, and restores the last saved bounds from shared
 * preferences. Drag and zoom callbacks clamp the proposed rectangle to the container minus fixed
 * margins and to size limits. They apply the result to both the map container and the zoom layout
 * as a fixed size plus top and start margins, then save it. The service is also the message filter
 * of every web view it creates, so pages can close the map, open or close a menu panel, or reset
 * the size.
 */
package com.netease.android.cloudgame.plugin.map.service

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.netease.android.cloudgame.api.map.view.MapEntryLayout
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.map.ZoomConstraintLayout
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.SpUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.maxPointValue
import com.netease.android.cloudgame.utils.minPointValue
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.web.NWebView
import com.netease.android.cloudgame.web.StringPairPredicate
import app.plugin.spi.MenuPluginComponent
import app.res2.ServiceLocator
import logging.Logger
import maptool.MapToolService
import mapview.MapDrawables
import app.map.tool.MapItemLayoutIds
import mapview.MapToolIds
import app.map.tool.MapToolLayoutIds
import app.map.tool.TouchDragListener
import org.json.JSONException
import org.json.JSONObject
import app.report.ReportServiceHolder
import app.toast.ToastUtils

/**
 * Implements both the map tool service contract and StringPairPredicate; the second lets this
 * object be passed to setMessageFilter on each web view it creates.
 */
class MapToolViewService : MapToolService, StringPairPredicate {

    private val TAG = "MapToolViewService"
    /**
     * Container supplied by attachLayout; while it is null, showMapView does nothing.
     */
    private var mapEntryLayout: MapEntryLayout? = null
    /**
     * Root of the inflated panel, set by showMapView and cleared by exitMapView and detachLayout;
     * openMenu, exitMenu and resetSize do nothing while it is null.
     */
    private var contentLayout: ConstraintLayout? = null
    /**
     * Menu panel added by openMenu over the content; at most one is kept, because openMenu removes
     * the previous one first.
     */
    private var menuLayout: FrameLayout? = null

    /**
     * Inset kept between the map and each edge of the container during drag and zoom.
     */
    private val marginX = dpToPx(16)
    private val marginY = dpToPx(16)
    /**
     * Smallest zoom size; together with the max values it also decides whether a reported size is
     * tagged small or big.
     */
    private val minWidth = dpToPx(128)
    private val minHeight = dpToPx(144)
    /**
     * Seventy percent of the screen's longer side, for example 1680 px on a 2400 x 1080 screen.
     */
    private val maxWidth = (ScreenUtils.getScreenSize().maxPointValue() * 0.7f).toInt()
    /**
     * The screen's shorter side minus both vertical margins; with 1080 px and a 48 px margin this
     * gives 984 px.
     */
    private val maxHeight = ScreenUtils.getScreenSize().minPointValue() - marginY * 2

    override fun attachLayout(layout: MapEntryLayout) {
        Logger.info(TAG, "map tool attached")
        mapEntryLayout = layout
    }

    /**
     * Only drops the references; views already added to the layout are not removed here.
     */
    override fun detachLayout(layout: MapEntryLayout) {
        Logger.info(TAG, "map tool detached")
        mapEntryLayout = null
        contentLayout = null
    }

    /**
     * Builds and shows a fresh map panel for url, or does nothing when no layout is attached.
     * Listeners are wired first, the initial bounds are applied next, and only then is the panel
     * added and the page loaded.
     */
    override fun showMapView(url: String) {
        Logger.info(TAG, "show map view: $url")
        mapEntryLayout.let {
            if (it == null) {
                return@let
            }
            Logger.info(TAG, "do show map view: $url")
            // Clears any earlier panel so that repeated calls leave a single map in the container.
            it.removeAllViews()
            // Bounds the map may occupy. It stays empty until a drag or zoom starts, which fills
            // it from the container's size at that moment.
            val defaultRect = Rect()
            // Inflated without attaching, so the saved or default size can be applied before
            // addView below.
            contentLayout = LayoutInflater.from(it.context)
                .inflate(MapItemLayoutIds.itemLayout, it, false) as ConstraintLayout
            val layout = contentLayout!!
            layout.setBackgroundColor(getColor2(MapToolLayoutIds.toolbarLayout))
            // The map container and the zoom layout are always given the same bounds. The drag
            // area receives the touches, and the zoom preview is visible only while a zoom is in
            // progress.
            val innerLayout = layout.findViewById<View>(MapToolIds.mapContainer)!!
            val outerLayout = layout.findViewById<View>(MapToolIds.dragArea)!!
            val cropLayout = layout.findViewById<ZoomConstraintLayout>(MapToolIds.zoomLayout)!!
            val zoomPreview = layout.findViewById<View>(MapToolIds.zoomPreview)!!
            layout.findViewById<ImageView>(MapToolIds.closeButton)!!.let { imageView ->
                imageView.setDebouncedClickListener {
                    exitMapView()
                }
            }

            // Dragging the drag area moves the map; the callbacks below limit the bounds, move the
            // zoom layout live and commit the result.
            outerLayout.setOnTouchListener(
                TouchDragListener(innerLayout).apply {
                    setCallback(object : TouchDragListener.DragCallback {
                        override fun onDragStart() {
                            // Recomputed at every drag start, so a container that changed size
                            // since the last gesture is taken into account.
                            defaultRect.set(
                                marginX,
                                marginY,
                                it.width - marginX,
                                it.height - marginY
                            )

                            outerLayout.setBackgroundResource(MapDrawables.dragStartBackground)
                            cropLayout.setBackgroundResource(MapDrawables.dragStartZoomBackground)
                        }

                        // Adjusts the proposed rect in place so it stays within defaultRect: each
                        // axis is first shifted back inside, then pinned to the full span if it is
                        // still too wide or tall. Example with defaultRect spanning 48..1032
                        // horizontally: a rect at 20..520 is shifted by 28 to 48..548 and keeps
                        // its width. A rect at 0..1100 is shifted to 48..1148, then back by 116 to
                        // -68..1032. Because its width of 1100 exceeds 984, it finally becomes
                        // 48..1032.
                        override fun onBoundsChanged(rect: Rect) {
                            // left
                            if (rect.left < defaultRect.left) {
                                rect.offset(defaultRect.left - rect.left, 0)
                            }

                            // right
                            if (rect.right > defaultRect.right) {
                                rect.offset(defaultRect.right - rect.right, 0)
                            }

                            // compare width
                            if (rect.width() > defaultRect.width()) {
                                // Shifting alone cannot fit a rect that is wider than the area, so
                                // both edges are pinned to the area's edges.
                                rect.left = defaultRect.left
                                rect.right = defaultRect.right
                            }

                            // top
                            if (rect.top < defaultRect.top) {
                                rect.offset(0, defaultRect.top - rect.top)
                            }

                            // bottom
                            if (rect.bottom > defaultRect.bottom) {
                                rect.offset(0, defaultRect.bottom - rect.bottom)
                            }

                            // compare height
                            if (rect.height() > defaultRect.height()) {
                                rect.top = defaultRect.top
                                rect.bottom = defaultRect.bottom
                            }
                        }

                        override fun onDragMove(left: Int, top: Int, right: Int, bottom: Int) {
                            // Moves the zoom layout to the dragged bounds on each move; the map
                            // container's layout params are rewritten only in onDragEnd.
                            cropLayout.layout(
                                left,
                                top,
                                right,
                                bottom
                            )
                        }

                        override fun onDragEnd(
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int
                        ) {
                            outerLayout.setBackgroundResource(MapDrawables.dragEndBackground)
                            cropLayout.background = null


                            // The position is expressed as top and left margins from the parent's
                            // top-left corner, with the dragged width and height as a fixed size;
                            // both views get identical params.
                            val width = right - left
                            val height = bottom - top
                            val layoutParams = ConstraintLayout.LayoutParams(width, height)
                            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            layoutParams.topMargin = top
                            layoutParams.leftMargin = left
                            innerLayout.layoutParams = layoutParams

                            val cropLayoutParams = ConstraintLayout.LayoutParams(width, height)
                            cropLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            cropLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            cropLayoutParams.topMargin = top
                            cropLayoutParams.leftMargin = left
                            cropLayout.layoutParams = cropLayoutParams

                            // Saved so that the next showMapView reopens the map at the same
                            // place.
                            saveLastRect(left, top, right, bottom)

                            ReportServiceHolder.getService().userV2("map_move_result")
                        }
                    })
                }
            )


            // Pinch resizing of the zoom layout. The same defaultRect is refreshed at zoom start
            // and limits the right and bottom edges.
            cropLayout.zoomListener = object : ZoomConstraintLayout.ZoomListener {
                override fun onZoomStart() {
                    defaultRect.set(
                        marginX,
                        marginY,
                        it.width - marginX,
                        it.height - marginY
                    )
                    cropLayout.setBackgroundResource(MapDrawables.zoomStartBackground)
                    // While the zoom gesture runs, the map is hidden and the preview is shown;
                    // onZoomLayoutChanged reverses this.
                    innerLayout.visibility = View.INVISIBLE
                    zoomPreview.visibility = View.VISIBLE
                }

                // Clamps the proposed size in place: minimum first, then maximum, then the
                // container edges. Example with minWidth 384 and defaultRect.right 1032: a rect
                // from 100 to 300 is widened to 100..484. One from 800 to 1000 is widened to
                // 800..1184, then cut to 800..1032, ending below the minimum width. Left and top
                // are never changed.
                override fun onZoomRectChanged(rect: Rect) {
                    if (rect.width() < minWidth) {
                        rect.right = rect.left + minWidth
                    }
                    if (rect.height() < minHeight) {
                        rect.bottom = rect.top + minHeight
                    }

                    if (rect.width() > maxWidth) {
                        rect.right = rect.left + maxWidth
                    }

                    if (rect.height() > maxHeight) {
                        rect.bottom = rect.top + maxHeight
                    }

                    // The right and bottom clamps run last, so they override the minimum size when
                    // the rect sits near the container's edge.
                    if (rect.right > defaultRect.right) {
                        rect.right = defaultRect.right
                    }

                    if (rect.bottom > defaultRect.bottom) {
                        rect.bottom = defaultRect.bottom
                    }
                }

                // Commits the zoomed bounds in the same way as a drag end, then makes the map
                // visible again.
                override fun onZoomLayoutChanged(left: Int, top: Int, right: Int, bottom: Int) {
                    zoomPreview.visibility = View.INVISIBLE

                    val width = right - left
                    val height = bottom - top
                    val layoutParams = ConstraintLayout.LayoutParams(width, height)
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topMargin = top
                    layoutParams.leftMargin = left
                    innerLayout.layoutParams = layoutParams
                    innerLayout.visibility = View.VISIBLE
                    val cropLayoutParams = ConstraintLayout.LayoutParams(width, height)
                    cropLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    cropLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    cropLayoutParams.topMargin = top
                    cropLayoutParams.leftMargin = left
                    cropLayout.layoutParams = cropLayoutParams
                    cropLayout.background = null

                    saveLastRect(left, top, right, bottom)

                    // Tagged small or big only when both sides equal the limits exactly; any other
                    // size, including one clamped by the container edge, counts as middle.
                    val sizeTag = if (width == minWidth && height == minHeight) {
                        "small"
                    } else if (width == maxWidth && height == maxHeight) {
                        "big"
                    } else {
                        "middle"
                    }
                    ReportServiceHolder.getService()
                        .userV2("map_size", mapOf("type" to "zoom", "size" to sizeTag))
                }
            }

            // A missing, unreadable or zero-sized saved rect falls back to the default full size.
            val lastRect = loadLastRect()
            var sizeTag = "big"
            if (lastRect == null || lastRect.width() == 0 || lastRect.height() == 0) {
                // Works before addView because contentLayout has already been assigned above.
                resetSize()
                // Here sizeTag still holds its initial value big, which matches the maxWidth by
                // maxHeight size that resetSize applies.
                ReportServiceHolder.getService().userV2("map_size", mapOf("type" to "init", "size" to sizeTag))
            } else {
                Logger.info(TAG, "last rect: $lastRect")
                // Only the width is clamped; for example, a saved rect 2000 px wide becomes
                // maxWidth wide. The height and position are used as stored.
                if (lastRect.width() > maxWidth) {
                    lastRect.right = lastRect.left + maxWidth
                }
                val left = lastRect.left
                val right = lastRect.right
                val top = lastRect.top
                val bottom = lastRect.bottom
                val width = right - left
                val height = bottom - top
                val layoutParams = ConstraintLayout.LayoutParams(width, height)
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topMargin = top
                layoutParams.leftMargin = left
                innerLayout.layoutParams = layoutParams

                val cropLayoutParams = ConstraintLayout.LayoutParams(width, height)
                cropLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                cropLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                cropLayoutParams.topMargin = top
                cropLayoutParams.leftMargin = left
                cropLayout.layoutParams = cropLayoutParams

                sizeTag = if (width == minWidth && height == minHeight) {
                    "small"
                } else if (width == maxWidth && height == maxHeight) {
                    "big"
                } else {
                    "middle"
                }
                ReportServiceHolder.getService()
                    .userV2("map_size", mapOf("type" to "init", "size" to sizeTag))
            }

            // Added only after its bounds are set, and it fills the whole container.
            it.addView(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The page's messages go through matches; when no web view is available, the map is
            // closed.
            layout.findViewById<NWebView>(MapToolIds.mapWebView)!!.let { webView ->
                webView.setNoWebViewErrorHandler { exitMapView() }
                webView.get().setMessageFilter(this)
                webView.get().loadUrl(url)
            }
        }
    }

    /**
     * Returns true for the two keys handled here and false for anything else. For "200" it hides
     * the close button. For "296" it reads host as JSON and acts on its act field: exit,
     * exit_menu, open_menu with its url, or reset_size. Unknown acts and malformed JSON are
     * ignored but still return true.
     */
    override fun matches(url: String, host: String): Boolean {
        when (url) {
            "200" -> {
                contentLayout?.findViewById<ImageView>(MapToolIds.closeButton)?.visibility = View.GONE
                return true
            }

            "296" -> {
                try {
                    val jsonObject = JSONObject(host)
                    when (jsonObject.optString("act")) {
                        "exit" -> {
                            exitMapView()
                        }

                        "exit_menu" -> {
                            exitMenu()
                        }

                        "open_menu" -> {
                            openMenu(jsonObject.optString("url"))
                        }

                        "reset_size" -> {
                            resetSize()
                        }
                    }
                } catch (ignore: JSONException) {
                }
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Removes the panel from the container and clears contentLayout. It then calls
     * setMenuVisible(false, false) on the MenuPluginComponent that ServiceLocator returns for
     * gaming.
     */
    private fun exitMapView() {
        Logger.info(TAG, "exit map view")
        contentLayout.let {
            mapEntryLayout?.removeView(it)
        }
        contentLayout = null

        ServiceLocator.get(
            "gaming",
            MenuPluginComponent::class.java
        ).setMenuVisible(false, false)
    }

    /**
     * Opens a menu page for url over the map panel, replacing any menu already shown; does nothing
     * without a panel.
     */
    private fun openMenu(url: String) {
        Logger.info(TAG, "open menu: $url")
        contentLayout.let {
            if (it == null) {
                return@let
            }
            Logger.info(TAG, "do open menu: $url")
            // While the menu is shown, the mask is clickable with the open background and the zoom
            // layout is marked zoomed; exitMenu undoes both.
            it.findViewById<View>(MapToolIds.menuMask)!!.apply {
                isClickable = true
                setBackgroundResource(MapDrawables.menuOpenBackground)
            }
            it.findViewById<ZoomConstraintLayout>(MapToolIds.zoomLayout)!!.apply {
                setZoomed(true)
            }

            if (menuLayout != null) {
                Logger.info(TAG, "remove last menu before open menu")
                it.removeView(menuLayout)
            }
            menuLayout = LayoutInflater.from(it.context)
                .inflate(MapItemLayoutIds.itemLayoutAlt, it, false) as FrameLayout
            menuLayout!!.findViewById<NWebView>(MapToolIds.menuWebView)!!.let { webView ->
                webView.setNoWebViewErrorHandler { exitMenu() }
                webView.get().setMessageFilter(this)
                webView.get().loadUrl(url)
            }

            // Constrained to all four parent edges, so the 312 x 295 dp menu sits centered in the
            // panel.
            it.addView(
                menuLayout,
                ConstraintLayout.LayoutParams(
                    dpToPx(312),
                    dpToPx(295)
                ).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
        }
    }

    /**
     * Reverses the mask and zoom changes made by openMenu, then removes the menu panel and clears
     * its field.
     */
    private fun exitMenu() {
        Logger.info(TAG, "exit menu")
        contentLayout.let {
            if (it == null) {
                return@let
            }
            Logger.info(TAG, "do exit menu")
            it.findViewById<View>(MapToolIds.menuMask)!!.apply {
                isClickable = false
                setBackgroundResource(MapDrawables.menuClosedBackground)
            }
            it.findViewById<ZoomConstraintLayout>(MapToolIds.zoomLayout)!!.apply {
                setZoomed(false)
            }
            it.removeView(menuLayout)
            menuLayout = null
        }
    }

    /**
     * Gives the map container and the zoom layout the largest allowed size, one margin in from the
     * top and start edges. Unlike drag and zoom, it sets marginStart instead of leftMargin and
     * does not save the rect.
     */
    private fun resetSize() {
        contentLayout?.let {
            val innerLayout = it.findViewById<View>(MapToolIds.mapContainer)!!

            ConstraintLayout.LayoutParams(maxWidth, maxHeight)
                .apply {
                    topToTop = PARENT_ID
                    startToStart = PARENT_ID
                    topMargin = marginY
                    marginStart = marginX
                    innerLayout.layoutParams = this
                }

            val cropLayout = it.findViewById<ZoomConstraintLayout>(MapToolIds.zoomLayout)!!
            ConstraintLayout.LayoutParams(maxWidth, maxHeight)
                .apply {
                    topToTop = PARENT_ID
                    startToStart = PARENT_ID
                    topMargin = marginY
                    marginStart = marginX
                    cropLayout.layoutParams = this
                }
        }

    }

    /**
     * Reads the rect saved under map_last_rect; any exception during lookup or parsing returns
     * null.
     */
    private fun loadLastRect(): Rect? {
        return try {
            JsonUtil.fromJson(SpUtils.getString("map_last_rect"), Rect::class.java)
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * A rect with zero width or zero height is not stored. In that case the map is reset to full
     * size and a toast is passed to CGApp.runIfDevOnUiThread. Otherwise the bounds are written as
     * JSON under map_last_rect.
     */
    private fun saveLastRect(left: Int, top: Int, right: Int, bottom: Int) {
        if (left == right || top == bottom) {
            CGApp.runIfDevOnUiThread { ToastUtils.showToastText("缓存地图尺寸为空") }
            resetSize()
            return
        }
        SpUtils.putString("map_last_rect", JsonUtil.toJson(Rect(left, top, right, bottom)))
    }
}
