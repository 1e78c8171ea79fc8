/*
 * Holds the current BPM and a Metronome set to it, shows the value in bpmView and lets the user
 * change it through a BpmSelectView popup. Tapping bpmView opens the popup. BPM changes from the
 * popup go through setBpm, which keeps the stored value, the metronome and the label in step and
 * then notifies listener. The popup's enable switch starts or stops the metronome. listener is
 * also told when adjusting starts and when it ends.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.netease.android.cloudgame.plugin.sheetmusic.helper.Metronome
import com.netease.android.cloudgame.plugin.sheetmusic.view.BpmSelectView
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import java.util.HashMap

/**
 * bpm状态管理、UI更新
 * bpm状态变化通过 listener 通知管理类
 */
class SheetMusicBpmPresenter(
    /**
     * BPM 容器，用于显示 BpmSelectView
     */
    private val container: ViewGroup,
    /**
     * 显示 BPM 文本的 TextView
     */
    private val bpmView: TextView,
    /**
     * 初始BPM值
     */
    bpm: Int,
) {

    var listener: BpmListener? = null

    private var currentBpm = bpm

    private val bpmHelper: Metronome = Metronome(bpm)
    /**
     * The metronome and the label are updated before listener hears the new value.
     */
    private fun setBpm(bpm: Int) {
        currentBpm = bpm
        bpmHelper.setBpm(currentBpm)
        updateBpmText()
        listener?.onBpmChanged(currentBpm)
    }

    /**
     * Builds "<title> <bpm>" and colors only the number, from its start index to the end; for a
     * BPM of 120, only the three digits "120" get the bpm_value color.
     */
    private fun updateBpmText() {
        val bpmTextBuilder = SpannableStringBuilder().append(getString(PluginStringRes.bpm_title)).append(" ")
        val color = PluginColorRes.bpm_value.getColorValue()
        val start = bpmTextBuilder.length
        bpmTextBuilder.append(currentBpm.toString())
        bpmTextBuilder.setSpan(ForegroundColorSpan(color), start, bpmTextBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        bpmView.text = bpmTextBuilder
    }

    private fun clickBpm() {
        ReportServiceHolder.getService().report("bpm_click", HashMap<String, Any>().apply {
            SheetMusicShareUtils.appendCommonParams(this, bpmView.context)
        })

        listener?.onAdjustStart()
        // Only children that are visible right now are hidden, and onFinish restores exactly this
        // list, so children that were already hidden stay hidden.
        var hideViews: List<View> = container.children.filter {
            it.visibility == View.VISIBLE
        }.toList()
        hideViews.forEach {
            it.visibility = View.INVISIBLE
        }
        // The popup gets the metronome's running state, so its enable switch starts out matching
        // it.
        BpmSelectView.showPopup(container, currentBpm, bpmHelper.isRunning(), object : BpmSelectView.BpmChangeListener {
            override fun onBpmChanged(bpm: Int) {
                this@SheetMusicBpmPresenter.setBpm(bpm)
            }

            override fun onEnabledChanged(enabled: Boolean) {
                if (enabled) {
                    bpmHelper.start()
                } else {
                    bpmHelper.stop()
                }
            }

            override fun onFinish() {
                hideViews.forEach {
                    it.visibility = View.VISIBLE
                }
                listener?.onAdjustEnd()
            }
        })
    }

    fun getBpm(): Int {
        return currentBpm
    }

    fun stopHelper() {
        bpmHelper.stop()
    }

    /**
     * The initial value is shown without calling setBpm, so listener is not notified of it.
     */
    init {
        bpmView.setDebouncedClickListener {
            clickBpm()
        }
        updateBpmText()
    }
}
