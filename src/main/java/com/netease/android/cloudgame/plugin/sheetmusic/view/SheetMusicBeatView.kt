/*
 * Draws one beat of the sheet from several layers: a background whose level follows the beat's
 * position type, thin edge markers at its sides, an optional style foreground and a vertical
 * column of note icons. bind must run before the first draw because beatInfo is lateinit. bind
 * stores the beat and drawing values and drops the cached note drawables, which getNoteDrawables
 * rebuilds on the next onDraw. When the parent gives no exact height, onMeasure works out the
 * height from note size, spacing and overlap.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import model.BeatItem
import app.constants.SheetMusicConfig
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.isValidColor
import sheetmusic.CountDownImageRes

class SheetMusicBeatView : FrameLayout {
    private val noteSize = dpToPx(16, context)
    private var noteSpacing = dpToPx(4, context)
    private var alpha = 1f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var beatInfo: BeatItem

    private var noteOffset = 0
    private var noteDrawables: List<Drawable>? = null

    init {
        setWillNotDraw(false)
        setBackgroundResource(CountDownImageRes.beatBackground)
    }

    /**
     * The non-null assertion makes construction fail if the edge drawable cannot be loaded. A zero
     * intrinsic width is raised to 1.
     */
    private val edgeDrawable = getDrawable2(CountDownImageRes.beatEdge, context)!!
    private val edgeWidth = edgeDrawable.intrinsicWidth.coerceAtLeast(1)

    private fun drawEdges(canvas: Canvas) {
        // START and MIDDLE beats get a marker on the right edge. END and MIDDLE beats get one on
        // the left, so a MIDDLE beat has both. Other types get none.
        when (beatInfo.posType) {
            BeatPosType.START, BeatPosType.MIDDLE -> {
                edgeDrawable.setBounds(width - edgeWidth, 0, width, height)
                edgeDrawable.draw(canvas)
            }

            else -> {}
        }

        when (beatInfo.posType) {
            BeatPosType.END, BeatPosType.MIDDLE -> {
                edgeDrawable.setBounds(0, 0, edgeWidth, height)
                edgeDrawable.draw(canvas)
            }

            else -> {}
        }
    }

    private fun drawNotes(canvas: Canvas) {
        val notes = getNoteDrawables()
        if (notes.isEmpty()) return

        canvas.save()
        // The first note starts at noteSpacing minus noteOffset. Each later note steps down by
        // noteSize minus noteOffset, so a positive offset makes neighbours overlap. For example,
        // with noteSize 48px and noteOffset 8px the notes start 40px apart.
        canvas.translate(0f, noteSpacing.toFloat() - noteOffset)

        for (note in notes) {
            note.draw(canvas)
            canvas.translate(0f, noteSize.toFloat() - noteOffset)
        }

        canvas.restore()
    }

    private fun getNoteDrawables(): List<Drawable> {
        // Built once per bind and reused across draws. Indices whose resource fails isValidColor
        // are skipped.
        if (noteDrawables == null) {
            val colorIndices = beatInfo.notes
            noteDrawables = if (colorIndices.isNullOrEmpty()) {
                emptyList()
            } else {
                colorIndices.mapNotNull { index ->
                    val row = SheetMusicConfig.noteDrawableRes(index)
                    if (row.isValidColor()) {
                        // mutate gives this view its own drawable state, so the alpha and bounds
                        // set here do not change other users of the same resource. An alpha of 0.5
                        // becomes 127.
                        getDrawable2(row, context)!!.mutate().also {
                            it.alpha = (alpha * 255).toInt()
                            it.setBounds(0, 0, noteSize, noteSize)
                        }
                    } else null
                }
            }
        }
        return noteDrawables!!
    }

    fun bind(
        beat: BeatItem,
        showBeatStyle: Boolean,
        alpha: Float,
        noteOffset: Int,
        noteSpacing: Int
    ) {
        beatInfo = beat

        val backgroundDrawable = background
        backgroundDrawable?.setLevel(beat.posType.ordinal)

        this.alpha = alpha
        this.noteOffset = noteOffset
        this.noteSpacing = noteSpacing
        // Forces the note drawables to be rebuilt with the new beat, alpha and size values.
        noteDrawables = null

        val beatStylePic = if (showBeatStyle) {
            when (beat.style) {
                BeatStyle.BLUE -> getDrawable2(CountDownImageRes.beatStyleBlue, context)
                BeatStyle.GREEN -> getDrawable2(CountDownImageRes.beatStyleGreen, context)
                else -> null
            }
        } else {
            null
        }
        // The foreground is cleared when showBeatStyle is off or the style is neither BLUE nor
        // GREEN. Otherwise its level follows the position type, like the background's.
        foreground = beatStylePic
        foreground?.setLevel(beat.posType.ordinal)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawEdges(canvas)
        drawNotes(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            if (MeasureSpec.EXACTLY != MeasureSpec.getMode(heightMeasureSpec)) {
                MeasureSpec.makeMeasureSpec(
                    (noteSize * 4 + noteSpacing * 2) - noteOffset * 5,
                    MeasureSpec.EXACTLY
                )
            } else {
                heightMeasureSpec
            }
        )
    }
}
