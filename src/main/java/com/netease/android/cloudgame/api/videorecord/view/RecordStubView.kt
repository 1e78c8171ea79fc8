/*
 * Zero-size, invisible placeholder view that listens on the global event bus for a video-record
 * show event while it is attached. On the first event it asks the videorecord service's
 * RecordView2 to toggle its view with this stub. It then re-posts a copy of the event built from
 * the same fields. Finally it removes itself from its parent, which unregisters it from the bus
 * through onDetachedFromWindow.
 */
package com.netease.android.cloudgame.api.videorecord.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.removeFromParent
import logging.Logger
import recordevent.RecordShowEvent
import app.videorecord.ui.RecordView2
import app.res2.ServiceLocator

class RecordStubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "RecordStubView"
    }

    /**
     * Starts true in init and is cleared after the first handled event, so any later event is only
     * logged.
     */
    var firstEnter: Boolean

    init {
        visibility = GONE
        firstEnter = true
    }

    @Subscribe("video_record_show")
    fun on(e: RecordShowEvent) {
        Logger.log(TAG, "RecordShowEvent, firstEnter: $firstEnter")
        if (firstEnter) {
            ServiceLocator.getService(
                "videorecord",
                RecordView2::class.java
            ).toggleView(firstEnter, this)
            // 补发一次事件
            EventBuses.globalBus.post(RecordShowEvent(e.param, e.show, e.showPlayBackPageFinally))
            removeFromParent()
        }
        firstEnter = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always reports 0x0, so the stub takes no layout space even if it is made visible.
        setMeasuredDimension(0, 0)
    }

    override fun onDraw(canvas: Canvas) {
        // Invisible stub, nothing to draw
    }
}
