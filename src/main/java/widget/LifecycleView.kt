package widget

/** A view that follows its host screen's lifecycle: it resumes, pauses and is destroyed with it. */
interface LifecycleView {
    fun onResume()

    fun onPause()

    fun destroy()
}
