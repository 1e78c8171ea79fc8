package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/** Small view animations of the main screen. */
object AnimationHelper {
    /** A short left-right shake of [view], for a tab icon that asks to be looked at. */
    fun createAnimator(view: View?): Animator =
        ObjectAnimator.ofFloat(view, View.ROTATION, 0f, -15f, 15f, -10f, 10f, 0f).setDuration(600L)
}
