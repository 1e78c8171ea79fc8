package model

import beat.GuideItem
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle

/** One beat of a sheet: the key numbers (1-based) played on it, its colour style and its place in the bar. */
class BeatItem {
    var notes: MutableList<Int>? = null
    var style: BeatStyle = BeatStyle.NONE
    var posType: BeatPosType = BeatPosType.MIDDLE

    @Transient
    private var guideItems: MutableList<GuideItem>? = null

    /** One guide per note, in the order of [notes]; kept while the beat is animated again. */
    val noteAnimatorConfigs: List<GuideItem>
        get() {
            val items = guideItems ?: mutableListOf<GuideItem>().also { guideItems = it }
            while (items.size < (notes?.size ?: 0)) {
                items.add(GuideItem())
            }
            return items
        }

    /** The guides of this beat's notes, each with the level its key reached. */
    val results: List<GuideItem>
        get() = noteAnimatorConfigs.take(notes?.size ?: 0)

    /**
     * A key pressed while recording or editing toggles its note on this beat: an absent note is
     * added, a present one removed. Returns true, as the beat has changed.
     */
    fun onNoteDown(note: Int): Boolean {
        val list = notes ?: mutableListOf<Int>().also { notes = it }
        if (!list.remove(note)) {
            list.add(note)
        }
        return true
    }
}
