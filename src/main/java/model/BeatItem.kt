package model

import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle

/** One beat of a sheet: the key numbers (1-based) played on it, its colour style and its place in the bar. */
class BeatItem {
    var notes: MutableList<Int>? = null
    var style: BeatStyle = BeatStyle.NONE
    var posType: BeatPosType = BeatPosType.MIDDLE
}
