package com.netease.android.cloudgame.plugin.livegame.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

/**
 * The live room panel laid over a game screen, [panelWidth] x [panelHeight]; its delegate hears each
 * change between shown and hidden.
 */
@SuppressLint("ViewConstructor")
class LiveOperationView(context: Context, panelWidth: Int, panelHeight: Int) : FrameLayout(context) {

    fun interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private var delegate: VisibilityListener? = null

    init {
        minimumWidth = panelWidth
        minimumHeight = panelHeight
    }

    fun setDelegate(listener: VisibilityListener?) {
        delegate = listener
    }

    fun setOperationVisibility(visibility: Int) {
        setVisibility(visibility)
    }

    override fun setVisibility(visibility: Int) {
        val changed = visibility != getVisibility()
        super.setVisibility(visibility)
        if (changed) delegate?.onVisibilityChanged(visibility == VISIBLE)
    }
}
