/*
 * Builds a shared square-panel frame from SpaceBinding: a header item and a placeholder space. The
 * header text comes from setText/setTextRes, and tapping the header image posts a reset event.
 * setContentView swaps the placeholder for the page's own view, and this works once, since later
 * calls only log a warning. The attach-state callbacks are registered on the root but are empty
 * here; subclasses can override them.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.expandTouchArea
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.sheetmusic.binding.SpaceBinding
import plugin.sheetmusic.model.SheetMusicEvents
import logging.Logger

open class BaseSquarePanelPagePresenter(val context: Context) : View.OnAttachStateChangeListener {

    private val binding = SpaceBinding.inflate(LayoutInflater.from(context))
    private val item = binding.item

    fun contentView(): ConstraintLayout {
        return binding.root
    }

    fun setContentView(view: View) {
        // A placeholder with no parent is treated as already replaced.
        if (binding.space.parent == null) {
            Logger.warn("BaseSquarePanelPagePresenter", "has set content view")
            return
        }
        ScreenUtils.replaceView(
            binding.space,
            view
        )
    }

    fun setTextRes(@StringRes textRes: Int) {
        setText(getResString(textRes))
    }

    fun setText(text: CharSequence) {
        item.labelView.text = text
    }

    init {
        binding.root.addOnAttachStateChangeListener(this)
        // Enlarges the image's tap area by 10 dp; its debounced clicks post the reset event.
        item.imageView.expandTouchArea(dpToPx(10, context))
        item.imageView.setDebouncedClickListener {
            SheetMusicEvents.DISPATCHER.postReset()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {

    }
}
