/*
 * A hidden, zero-size placeholder that listens on the global event bus only while attached to a
 * window. When a sheet_music_tool_show event arrives, it hands itself to the ViewController
 * service and then removes itself from its parent.
 */
package com.netease.android.cloudgame.api.sheetmusic.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.contract.ViewController
import app.res2.ServiceLocator
import app.text2.SheetMusicToolShowEvent
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.removeFromParent

/**
 * 无视图，占位用
 */
class SheetMusicToolStubView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    init {
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister on detach, so a detached stub gets no events.
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always measures 0x0 whatever the specs are.
        setMeasuredDimension(0, 0)
    }

    override fun onDraw(canvas: Canvas) {}

    /**
     * 显示琴谱工具
     */
    @Subscribe("sheet_music_tool_show")
    fun on(evt: SheetMusicToolShowEvent) {
        ServiceLocator.get(ViewController::class.java).attachView(this)
        removeFromParent()
    }
}
