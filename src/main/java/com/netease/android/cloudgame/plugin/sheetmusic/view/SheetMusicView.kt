/*
 * Draws a grid of note icons. buildRows spreads NoteItems into rows of note slots grouped into
 * bars, and onMeasure sizes the view to the rows' total height, dropping trailing rows beyond a
 * bitmap-derived limit. onDraw then paints bar lines and stacked note drawables. The groupSize and
 * sheetType saved by buildRows also drive the bar layout in onDraw and the icon lookup in
 * getNoteDrawable.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.roundUpTo
import java.util.HashMap
import kotlin.LazyThreadSafetyMode
import kotlin.math.max
import logging.Logger
import app.constants.SheetMusicConfig
import model.NoteItem
import sheetmusic.PluginColorRes

class SheetMusicView constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    /**
     * notes holds one entry per slot, null for an empty slot; columnCount is the largest number of
     * notes in any slot and sets the row's height through getRowHeight, not its width.
     */
    class SheetRow(

        val notes: Array<List<Int>?>,

        val columnCount: Int
    )

    companion object {

        /**
         * Slots per row: 32 for groups of 16 and 24 for any other size, so groups of 8 give 3 bars
         * per row.
         */
        fun getRowColumns(groupSize: Int): Int {
            return if (groupSize == 16) 32 else 24
        }
    }

    // 琴的线条宽度
    private var lineWidth = dpToPx(0.5f, context)

    // 每行乐谱之间的间距
    private var rowGap = dpToPx(12, context)

    // 内容之间的间距
    private var padding = dpToPx(2, context)
    private var staffGap = dpToPx(1, context)

    private var noteWidth = dpToPx(8, context)
    private var noteHeight = dpToPx(18, context)

    // 音符之间的间距
    private var noteGap = dpToPx(2, context)
    private var noteColor = getColor2(PluginColorRes.noteColor, context)

    /**
     * LazyThreadSafetyMode.NONE assumes use from one thread; onDraw sets the color again before
     * each row's lines.
     */
    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = noteColor
            style = Paint.Style.FILL
            strokeWidth = lineWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * Uses the larger screen side so the result does not depend on orientation: the canvas's
     * maximum bitmap height minus that side, capped at three times that side.
     */
    private val maxSheetHeight by lazy(LazyThreadSafetyMode.NONE) {
        val point = ScreenUtils.getScreenSize(context)
        val screenHeight = max(point.x, point.y)
        val maximumBitmapHeight = Canvas().maximumBitmapHeight
        val maxSheetHeight = (maximumBitmapHeight - screenHeight)
            .coerceAtMost(screenHeight * 3)
        Logger.info(
            "SheetMusicView",
            "maximumBitmapHeight:$maximumBitmapHeight screenHeight:$screenHeight maxSheetHeight:$maxSheetHeight"
        )
        return@lazy maxSheetHeight
    }
    /**
     * Keyed by note value; lookups that yield no resource or drawable are not stored, so they are
     * retried on every draw.
     */
    private val drawableCache = HashMap<Int, Drawable>(32)
    private val rows = mutableListOf<SheetRow>()
    private var groupSize = 8
    private var sheetType = ""

    private fun computeContentHeight(): Int {
        // Row gaps fall only between rows, so with no rows the height is just the vertical
        // padding.
        var height = paddingTop + paddingBottom + max(rows.count() - 1, 0) * rowGap
        rows.forEach {
            height += getRowHeight(it.columnCount)
        }
        return height
    }

    fun buildRows(noteList: List<NoteItem>, groupSize: Int, sheetType: String) {
        // Empty input or a non-positive groupSize keeps the previous rows and settings.
        if (noteList.isEmpty() || groupSize <= 0) {
            return
        }
        this.groupSize = groupSize
        this.sheetType = sheetType
        // Groups of 16 use a 2dp gap at each bar edge; other sizes use 1dp.
        if (groupSize == 16) {
            staffGap = dpToPx(2, context)
        } else {
            staffGap = dpToPx(1, context)
        }

        val rowColumns = getRowColumns(groupSize)
        // The array is sized from the last item's index, so that item must carry the largest
        // index. The size must also be a multiple of rowColumns, because each row copies a full
        // rowColumns slice and copyOfRange throws past the end.
        val size = (noteList.last().index + 1).roundUpTo(groupSize).roundUpTo(rowColumns)
        val noteSequence = arrayOfNulls<List<Int>>(size)
        noteList.forEach {
            noteSequence[it.index] = it.notes
        }

        rows.clear()
        for (i in 0..<size step rowColumns) {
            val row = noteSequence.copyOfRange(i, i + rowColumns)
            var maxNotes = row.first()?.size.intOrZero()
            for (k in 1..row.lastIndex) {
                val count = row[k]?.size.intOrZero()
                if (maxNotes < count) {
                    maxNotes = count
                }
            }

            // Rows whose slots are all empty are dropped, so blank stretches of the sheet take no
            // height.
            if (maxNotes > 0) {
                rows.add(SheetRow(row, maxNotes))
            }
        }
    }

    private fun getNoteDrawable(keyMap: Int): Drawable? {
        drawableCache[keyMap]?.let { return it }
        val noteIconResId = if (sheetType == "nsh") {
            SheetMusicConfig.noteDrawableRes(keyMap)
        } else {
            SheetMusicConfig.noteDrawableRes(keyMap)
        }
        if (noteIconResId == 0) {
            return null
        }
        val drawable = ContextCompat.getDrawable(context, noteIconResId) ?: return null
        drawableCache[keyMap] = drawable
        return drawable
    }

    private fun getRowHeight(columnCount: Int): Int {
        // Example: 3 stacked notes give 3*18dp + 2*2dp + 2*2dp = 62dp with the default sizes.
        return columnCount * noteHeight + (columnCount - 1) * noteGap + padding * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(paddingStart.toFloat(), paddingTop.toFloat())
        var rowHeight = 0
        rows.forEachIndexed { rowIndex, row ->
            if (rowIndex != 0) {
                // Each row after the first moves down by the previous row's height plus rowGap,
                // building up in the saved canvas translation.
                canvas.translate(0f, (rowHeight + rowGap).toFloat())
            }
            rowHeight = getRowHeight(row.columnCount)
            val contentWidth = width - paddingStart - paddingEnd

            // col is the number of bars in the row, e.g. 24 slots in groups of 8 give 3. barWidth
            // splits the width left after col+1 lines, and columnWidth also removes a staffGap on
            // both sides of every bar.
            val col = row.notes.count() / groupSize
            val barWidth = (contentWidth - (col + 1) * lineWidth).toFloat() / col
            val columnWidth = (contentWidth - (col + 1) * lineWidth - col * staffGap * 2).toFloat() / row.notes.count()

            // draw lines
            paint.color = noteColor
            var maxColumn = col
            // In the last row the lines stop after the bar holding the last non-empty slot; e.g.
            // last slot 10 with groupSize 8 gives maxColumn 2, so lines are drawn at bar edges 0
            // to 2.
            if (rowIndex == rows.lastIndex) {
                val last = row.notes.indexOfLast { !it.isNullOrEmpty() }
                if (last > -1) {
                    maxColumn = last / groupSize + 1
                }
            }

            for (i in 0..maxColumn) {
                // Offset by half the line width so each stroke sits inside its line slot.
                val x = (lineWidth + barWidth) * i + lineWidth / 2f
                canvas.drawLine(x, 0f, x, rowHeight.toFloat(), paint)
            }

            // draw notes
            row.notes.forEachIndexed { columnIndex, notes ->
                val x = lineWidth * (columnIndex / groupSize + 1) +
                        staffGap * (columnIndex / groupSize * 2 + 1) +
                        columnIndex * columnWidth
                // x above skips the lines and staffGaps of all bars up to this slot's bar; notes
                // then stack down from padding, one noteHeight plus noteGap apart, each centered
                // in the slot width.
                var y = padding
                notes?.forEach {
                    getNoteDrawable(it)?.apply {
                        val left = (x + (columnWidth - noteWidth) / 2).toInt()
                        val top = y
                        val right = left + noteWidth
                        val bottom = top + noteHeight
                        setBounds(left, top, right, bottom)
                        draw(canvas)
                    }
                    // y advances even when no drawable is found, so a missing icon leaves a blank
                    // space instead of shifting later notes up.
                    y += noteHeight + noteGap
                }
            }
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var beforeHeight = computeContentHeight()
        var afterHeight = beforeHeight
        // Removing rows here is permanent: dropped rows stay gone until buildRows runs again, and
        // onDraw paints only what remains.
        while (afterHeight > maxSheetHeight) {
            if (rows.isEmpty()) {
                break
            }
            // 超出，移除最后一行
            rows.removeLast()
            beforeHeight = afterHeight
            afterHeight = computeContentHeight()
            Logger.info(
                "SheetMusicView",
                "remove sheet row, maxSheetHeight$maxSheetHeight, before:$beforeHeight, after:$afterHeight "
            )
        }
        // Height is forced to the content height whatever the parent's height spec; width is
        // measured the default way.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(afterHeight, MeasureSpec.EXACTLY))
    }
}
