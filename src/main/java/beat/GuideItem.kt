package beat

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

    override fun onAnimationEnd(scale: Float) {
        progress = scale
    }
}
