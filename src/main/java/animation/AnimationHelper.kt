package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/** Small view animations of the main screen, and the animator set-up of the sheet music views. */
object AnimationHelper {
    /**
     * The sheet music views time their scrolling and key guides with animators, one beat each
     * 60/bpm seconds: the animator duration scale (a developer setting, 0 turns animators off) is
     * set back to 1 so that they run at the sheet's tempo.
     */
    fun init() {
        runCatching {
            ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType)
                .invoke(null, 1f)
        }
    }

    /** A short left-right shake of [view], for a tab icon that asks to be looked at. */
    fun createAnimator(view: View?): Animator =
        ObjectAnimator.ofFloat(view, View.ROTATION, 0f, -15f, 15f, -10f, 10f, 0f).setDuration(600L)

    /** Fades [view] in (the topic page's floating title bar). */
    fun createShowAnimator(view: View): ValueAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)

    /** Fades [view] out; the caller hides it when the animator ends. */
    fun createHideAnimator(view: View): ValueAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
}
