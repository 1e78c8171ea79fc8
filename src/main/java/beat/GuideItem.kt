package beat

import com.netease.android.cloudgame.api.sheetmusic.model.ScoreLevel

/**
 * One note's guide on a key: the guide animation reports to it, when the key is pressed, how far
 * the guide had grown (its scale, 0.2 to 1). A new guide starts again at 0.
 */
class GuideItem : AdapterObserver {
    private var progress = 0f

    fun getProgress(): Float = progress

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    /** How well the key met the guide: full grown (0.9 on) PERFECT, from 0.6 GOOD, else (or never pressed) MISS. */
    val level: ScoreLevel
        get() = when {
            progress >= 0.9f -> ScoreLevel.PERFECT
            progress >= 0.6f -> ScoreLevel.GOOD
            else -> ScoreLevel.MISS
        }

    override fun onAnimationEnd(scale: Float) {
        progress = scale
    }
}
