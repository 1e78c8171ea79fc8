/*
 * Registers itself with the map_tool MapToolService while attached to a window and unregisters on
 * detach.
 */
package com.netease.android.cloudgame.api.map.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import maptool.MapToolService
import app.res2.ServiceLocator

class MapEntryLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ServiceLocator.get("map_tool", MapToolService::class.java).attachLayout(this)
    }

    override fun onDetachedFromWindow() {
        // Unregisters before calling super, the reverse of attach where super runs first.
        ServiceLocator.get("map_tool", MapToolService::class.java).detachLayout(this)
        super.onDetachedFromWindow()
    }
}
