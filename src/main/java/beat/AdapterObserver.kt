package beat

/** Told once a key's guide animation has scaled to its end, with the scale it reached. */
fun interface AdapterObserver {
    fun onAnimationEnd(scale: Float)
}
