/*
 * Draws one beat cell of the sheet. The cell shows a background and an optional style foreground
 * whose level follows the beat's position type. Divider edges mark the sides that continue into a
 * neighbouring beat, and a vertical column of note icons is drawn sorted by beatComparator. bind
 * must run before the first draw because beatInfo is lateinit, and each bind discards the cached
 * note drawables. When the height is not fixed by the parent, the view computes it from the note
 * size, gap and offset.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import app.constants.SheetMusicConfig
import model.BeatItem
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.isValidColor
import sheetmusic.CountDownImageRes

class NSHSheetMusicBeatView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    companion object {
        // Groups of 12 notes in ascending order, notes inside a group in descending order
        private val beatComparator = Comparator<Int> { note1, note2 ->
            val beat1 = (note1 - 1) / 12
            // For example, notes 3, 14 and 5 fall in groups 0, 1 and 0, so they sort as 5, 3, 14.
            val beat2 = (note2 - 1) / 12
            beat1.compareTo(beat2).takeIf {
                it != 0
            } ?: (note2 - note1)
        }
    }

    private var noteAlpha: Float = 1f
    private var drawOffset: Int = 0
    private var noteGap: Int
    private val noteSize = 16.dpToPx(context)
    /**
     * The beat edge image, drawn at its intrinsic width but never narrower than 1px.
     */
    private val beatDrawable = getDrawable2(CountDownImageRes.f, context)!!
    private val beatWidth = beatDrawable.intrinsicWidth.coerceAtLeast(1)
    private lateinit var beatInfo: BeatItem
    private var noteDrawables: List<Drawable>? = null

    init {
        noteGap = 4.dpToPx(context)
        setWillNotDraw(false)
        setBackgroundResource(CountDownImageRes.e)
    }

    /**
     * START and MIDDLE beats get an edge at the right side, END and MIDDLE beats at the left side,
     * and any other position type gets none.
     */
    private fun drawBeatEdges(canvas: Canvas) {
        val posType = beatInfo.posType
        if (posType == BeatPosType.START || posType == BeatPosType.MIDDLE) {
            beatDrawable.setBounds(width - beatWidth, 0, width, height)
            beatDrawable.draw(canvas)
        }
        if (posType == BeatPosType.END || posType == BeatPosType.MIDDLE) {
            beatDrawable.setBounds(0, 0, beatWidth, height)
            beatDrawable.draw(canvas)
        }
    }

    /**
     * The first note's top sits at noteGap − drawOffset, and each following note is noteSize −
     * drawOffset lower. For example, size 32, gap 8 and offset 4 give tops at 4, 32 and 60.
     */
    private fun drawNotes(canvas: Canvas) {
        val drawables = resolveNoteDrawables()
        if (drawables.isEmpty()) {
            return
        }
        canvas.save()
        canvas.translate(0f, noteGap.toFloat() - drawOffset)
        drawables.forEach {
            it.draw(canvas)
            canvas.translate(0f, noteSize.toFloat() - drawOffset)
        }
        canvas.restore()
    }

    /**
     * Built once per bind and then cached. Null or empty notes give an empty list, and notes whose
     * resource fails isValidColor are dropped. mutate gives each drawable its own state, so the
     * alpha (0.5 → 127) does not leak to other users of the same drawable.
     */
    private fun resolveNoteDrawables(): List<Drawable> {
        if (noteDrawables == null) {
            noteDrawables = beatInfo.notes?.takeIf { it.isNotEmpty() }
                ?.sortedWith(beatComparator)?.mapNotNull {
                    val res = SheetMusicConfig.noteDrawableRes(it)
                    if (res.isValidColor()) getDrawable2(res, context)!!.mutate().apply {
                        alpha = (noteAlpha * 255).toInt()
                        setBounds(0, 0, noteSize, noteSize)
                    } else null
                } ?: emptyList()
        }
        return noteDrawables!!
    }

    fun bind(info: BeatItem, withStyle: Boolean, alpha: Float, offset: Int, gap: Int) {
        beatInfo = info
        // The background and foreground levels follow posType's ordinal, so the drawables can vary
        // with the beat's position.
        background?.level = beatInfo.posType.ordinal
        noteAlpha = alpha
        drawOffset = offset
        noteGap = gap
        noteDrawables = null
        // With withStyle false, or a style other than BLUE or GREEN, no foreground is drawn.
        foreground = if (withStyle) when (info.style) {
            BeatStyle.BLUE -> getDrawable2(CountDownImageRes.x, context)
            BeatStyle.GREEN -> getDrawable2(CountDownImageRes.y, context)
            else -> null
        } else null
        foreground?.level = info.posType.ordinal
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBeatEdges(canvas)
        drawNotes(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, size 32, gap 8 and offset 4 give 32×4 + 8×2 − 4×5 = 124px. The width spec
        // passes through unchanged.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            MeasureSpec.makeMeasureSpec(
                noteSize * 4 + noteGap * 2 - drawOffset * 5,
                MeasureSpec.EXACTLY
            )
        } else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, height)
    }
}
