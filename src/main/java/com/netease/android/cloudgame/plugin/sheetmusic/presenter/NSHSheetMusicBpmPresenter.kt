/*
 * Shows the current BPM in a text view and opens a BPM picker popup over the container when the
 * text is tapped. While the popup is open, every container child that was visible is set
 * invisible, and onFinish makes them visible again; the listener's onAdjustStart and onAdjustEnd
 * bracket this. Each picker change goes through applyBpm, which updates the stored value, the
 * metronome tempo, the label and then the listener, in that order. The picker's toggle starts or
 * stops the metronome, and stopMetronome stops it from outside.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.netease.android.cloudgame.plugin.sheetmusic.helper.Metronome
import com.netease.android.cloudgame.plugin.sheetmusic.view.BpmSelectView
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils

class NSHSheetMusicBpmPresenter(
    private val container: ViewGroup,
    private val bpmView: TextView,
    bpm: Int,
) {

    /**
     * Only applyBpm changes it, so the label, the metronome and the listener always see the same
     * value.
     */
    var bpm = bpm
        private set

    var listener: BpmListener? = null

    private val metronome = Metronome(bpm)

    init {
        bpmView.setDebouncedClickListener { onBpmClick() }
        updateBpmText()
    }

    private fun onBpmClick() {
        ReportServiceHolder.getService().userV2("bpm_click", HashMap<String, Any>().apply {
            SheetMusicShareUtils.addFloatModeParam(this, bpmView.context)
        })
        listener?.onAdjustStart()
        // toList fixes the set now, so onFinish restores exactly these views; children that were
        // already hidden, or that are added later, are left alone.
        val alsoHide = container.children.filter { it.isVisible }.toList()
        alsoHide.forEach { it.visibility = View.INVISIBLE }

        // Passes the metronome's running state so the picker's toggle starts out matching it.
        BpmSelectView.showPopup(container, bpm, metronome.isRunning(), object : BpmSelectView.BpmChangeListener {
            override fun onBpmChanged(newBpm: Int) {
                applyBpm(newBpm)
            }

            override fun onEnabledChanged(enabled: Boolean) {
                if (enabled) metronome.start() else metronome.stop()
            }

            override fun onFinish() {
                alsoHide.forEach { it.visibility = View.VISIBLE }
                listener?.onAdjustEnd()
            }
        })
    }

    private fun applyBpm(newBpm: Int) {
        bpm = newBpm
        metronome.setBpm(bpm)
        updateBpmText()
        listener?.onBpmChanged(bpm)
    }

    private fun updateBpmText() {
        val builder = SpannableStringBuilder()
            .append(getResString(PluginStringRes.nsh_sheet_music_bpm))
            .append(" ")

        val color = getColor(PluginColorRes.sheet_music_bar_marker)
        // Only the number is colored: with bpm 120, the span covers the three characters that
        // follow the label and space, up to the end of the text.
        val start = builder.length
        builder.append(bpm.toString())
        builder.setSpan(
            ForegroundColorSpan(color),
            start,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        bpmView.text = builder
    }

    fun stopMetronome() {
        metronome.stop()
    }
}
