/*
 * Implements a draggable floating ball that sits over a FrameLayout, carries a message panel and
 * docks half out of sight at the left or right edge. LiveBallView owns the look: its gravity,
 * folded and hasTip properties each rerun updateLayout, which shows or hides the message and tip,
 * resizes the view and offsets or scales the ball. LiveFloatingHandler adds one such view to a
 * frame in show and steers it from touch events, which reach dispatchTouch through interception
 * first and onTouch second. It moves the view only by rewriting its layout margins. After a
 * release near an edge, snap animates the ball onto that edge and a posted runnable docks it; the
 * status field decides which of these steps may run.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import kotlin.math.abs

/**
 * Floating ball used by live games, made of the ball and a message card.
 *
 * The view is [mViewWidth] wide while centered and shrinks to the ball size when docked
 * to the start or end edge.
 */
class LiveBallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Panel size in pixels, shared by all instances; the handler builds its touch bounds from it
     * and pivotY is derived from the height.
     */
    companion object {
        private val panelWidth = dpToPx(254)
        private val panelHeight = dpToPx(39)
        fun getPanelWidth() = panelWidth

        fun getPanelHeight() = panelHeight
    }

    private lateinit var tipView: View
    private lateinit var ballView: View
    private lateinit var msgView: LiveBallMsgView

    /**
     * Called only by the handler's docking runnable, once the ball has entered the HIDE state.
     */
    private fun foldMessage() {
        msgView.setFoldStatus(true)
    }

    /**
     * Each of these three setters stores the value and then reruns updateLayout, so any change
     * also refreshes visibility, margins, scale and width.
     */
    var hasTip = false
        set(value) {
            field = value
            updateLayout()
        }

    /**
     * Only CENTER, START and END are told apart for the ball margin; any other value gets margin 0
     * like CENTER, but is dimmed, narrowed and hides the message like a docked ball.
     */
    var gravity = Gravity.CENTER
        set(value) {
            field = value
            updateLayout()
        }

    /** Enlarged state keeps only the ball; message and tip are hidden. */
    var folded = false
        set(value) {
            field = value
            updateLayout()
        }

    /**
     * Ball side in pixels; docking offsets, pivot, clamp limits and snap thresholds are all
     * fractions of it.
     */
    val mBallSize = dpToPx(34)
    /**
     * Height stays WRAP_CONTENT in every state; only the width switches between panel and ball
     * size.
     */
    val mViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    val mViewWidth = panelWidth

    init {
        LayoutInflater.from(context).inflate(LiveGameLayouts.liveBall, this)
        tipView = findViewById<View>(LiveGameResIds.liveBallTip)!!
        ballView = findViewById<View>(LiveGameResIds.liveBallIcon)!!
        msgView = findViewById<LiveBallMsgView>(LiveGameResIds.liveBallMsg)!!

        // Registering a listener makes the view clickable, so its onTouchEvent consumes an
        // ACTION_DOWN that the touch listener leaves unconsumed, and the rest of the gesture keeps
        // arriving.
        setOnClickListener { _ ->
        }

        // No parent params exist yet, so updateLayout creates FrameLayout.LayoutParams here; show
        // replaces them when it adds the view to the frame.
        updateLayout()

        // The callback is read at click time, so assigning ballTapCallback later still takes
        // effect.
        ballView.setDebouncedClickListener {
            ballTapCallback?.onClick(this)
        }

        // With panel height 39dp, ball 34dp and ball topMargin 5dp, the pivot is 39 - 17 = 22dp =
        // 5 + 17, the ball's vertical centre, so the folded 1.5 scale grows around the ball.
        pivotY = panelHeight - this.mBallSize / 2f
    }

    private fun updateLayout() {
        val g = gravity
        msgView.isVisible = g == Gravity.CENTER && folded.not()
        tipView.isVisible = hasTip && g == Gravity.CENTER && folded.not()
        (ballView.layoutParams as? FrameLayout.LayoutParams)?.also {
            it.topMargin = dpToPx(5)
            it.leftMargin = when (g) {
                // Once docked, the view shrinks to ball width, so these half-ball offsets push
                // half the ball outside the view's bounds; with the handler placing the view at 0
                // or frameW - mBallSize, that half lies past the frame edge.
                Gravity.START -> -mBallSize / 2
                Gravity.END -> mBallSize / 2
                else -> 0
            }
            it.rightMargin = 0
            it.bottomMargin = 0
            // Keeping pivotX on the ball centre makes the folded scale centre on the ball in every
            // gravity.
            pivotX = it.leftMargin + mBallSize / 2f
            ballView.layoutParams = it
        }

        ballView.alpha = if (g == Gravity.CENTER) 1f else 0.5f
        ballView.isSelected = g == Gravity.CENTER

        if (this.folded) {
            this.scaleX = 1.5f
            this.scaleY = 1.5f
        } else {
            this.scaleX = 1f
            this.scaleY = 1f
        }

        // Existing params are reused so the margins written by the handler's moveTo survive; only
        // width and height are changed.
        val params = layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(mViewWidth, mViewHeight)
        params.width = if (g == Gravity.CENTER) mViewWidth else mBallSize
        params.height = mViewHeight
        layoutParams = params
    }

    /**
     * When set, its result replaces the default interception entirely.
     */
    var mInterceptTouchEventListener: ((MotionEvent) -> Boolean)? = null

    fun clearMessage() {
        msgView.clearMessages()
    }

    fun setMessage(msg: CharSequence) {
        msgView.addTextMsg(msg)
    }

    var ballTapCallback: OnClickListener? = null

    /**
     * Lets the handler fire the same callback as a click on the ball icon, after a docked ball is
     * released.
     */
    fun performBallTap() {
        ballTapCallback?.onClick(this)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return mInterceptTouchEventListener?.invoke(event) ?: super.onInterceptTouchEvent(event)
    }

    class LiveFloatingHandler : View.OnTouchListener, View.OnLayoutChangeListener {

        /**
         * IDLE means free, MOVING a drag in progress, ANIM a snap animation (touches are
         * swallowed), HIDE docked at an edge.
         */
        enum class BallStatus {
            IDLE, MOVING, ANIM, HIDE
        }

        /**
         * Stays 0 until show creates the ball.
         */
        private var touchSlop = 0
        private var frame: FrameLayout? = null
        private var ball: LiveBallView? = null
        private var status: BallStatus = BallStatus.IDLE

        /**
         * View-local rectangle of the panel; a down point must fall inside it to start a drag or
         * count as a docked tap.
         */
        private val touchBounds = RectF(
            0f, 0f, getPanelWidth().toFloat(), getPanelHeight().toFloat()
        )
        private val edgeThreshold = dpToPx(26)
        /**
         * Raw screen coordinates of the last handled event; drag deltas and slop are measured from
         * them.
         */
        private var startX = 0f
        private var startY = 0f
        /**
         * Despite the name, these hold the view-local event.x and event.y of the last down, stored
         * by dispatchTouch.
         */
        private var rawX = 0f
        private var rawY = 0f
        /**
         * Zero for the first scheduled dock, then 300 ms for every later one.
         */
        private var delay = 0L
        /**
         * True from a down until up or cancel, and set when a drag is intercepted; while false,
         * onTouch swallows every non-down event.
         */
        private var scrolling = false
        private var showing = false
        /**
         * Updated by onLayoutChange; rightX and clampY depend on them, so they read 0 until the
         * frame's first layout.
         */
        private var frameW = 0
        private var frameH = 0
        /**
         * Mirror the margins last written by moveTo.
         */
        private var x = 0
        private var y = 0
        /**
         * True when the current gesture began on a docked ball.
         */
        private var hiding = false
        private var danceDur = 300L

        /**
         * Does nothing before show has created the ball.
         */
        fun setTapListener(onClick: View.OnClickListener?) {
            ball?.ballTapCallback = onClick
        }

        private var foldBall: Runnable? = null

        /**
         * Posted so it runs after the ball is attached, since moveTo ignores a detached view; y is
         * still clamped.
         */
        private val relocate = Runnable { moveTo(dpToPx(15), dpToPx(15)) }
        private val testDance = Runnable { snap() }

        @SuppressLint("ClickableViewAccessibility")
        fun show(frame: FrameLayout) {
            if (showing) {
                return
            }
            showing = true
            this.frame = frame
            if (ball == null) {
                val context = frame.context
                touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                val ball = LiveBallView(context)
                this.ball = ball
                ball.setOnTouchListener(this)
                ball.mInterceptTouchEventListener = { event -> dispatchTouch(event) }
                frame.addView(
                    ball, FrameLayout.LayoutParams(ball.mViewWidth, ball.mViewHeight)
                )
                ball.post(relocate)
                frame.addOnLayoutChangeListener(this)
            }
            ball?.isVisible = true
            ball?.post(testDance)
        }

        fun applyHasTip(hasTip:Boolean){
            this.ball?.hasTip = hasTip
            // With a 254dp panel and no tip, the touchable width becomes 254 - 36 = 218dp.
            touchBounds.right = getPanelWidth().toFloat() - if (hasTip) 0 else dpToPx(36)
        }

        fun clearMessage() {
            ball?.clearMessage()
        }

        fun setMessage(msg: CharSequence) {
            ball?.setMessage(msg)
        }

        /**
         * Records the frame size on every layout; a docked ball is moved to its edge again when
         * the width changes, since rightX depends on frameW.
         */
        override fun onLayoutChange(
            v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int
        ) {
            frameW = (r - l).coerceAtLeast(0)
            frameH = (b - t).coerceAtLeast(0)

            val ball = ball ?: return
            val widthChanged = (r - l) != (or - ol)

            if (widthChanged && status == BallStatus.HIDE) {
                val gravity = ball.gravity
                if (gravity == Gravity.START) {
                    moveTo(leftX(), y)
                } else if (gravity == Gravity.END) {
                    moveTo(rightX(), y)
                }
            }
        }
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            val ball = ball
            if (ball == null || ball != v) {
                return false
            }
            val action = event.action
            val rawX = event.rawX
            val rawY = event.rawY

            if (status == BallStatus.ANIM) {
                return true
            }

            if (action == MotionEvent.ACTION_DOWN || scrolling) {
            } else {
                return true
            }

            if (action == MotionEvent.ACTION_MOVE) {
                if (shouldStartDrag(rawX, rawY)) {
                    followFinger(rawX, rawY)
                    return true
                }
                return false
            }
            // Returning false leaves the down to the clickable view's onTouchEvent, which keeps
            // the gesture coming here.
            if (action == MotionEvent.ACTION_DOWN) {
                startX = rawX
                startY = rawY
                scrolling = true
                if (isInsideBall()) {
                    ball.alpha = 0.7f
                    ball.isPressed = true
                }
                return false
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startX = rawX
                startY = rawY
                scrolling = false
                ball.alpha = 1f
                ball.isPressed = false
                // A finished drag only returns to IDLE; a gesture that began on a docked ball
                // fires the tap when its down point lay inside touchBounds.
                if (status == BallStatus.MOVING) {
                    status = BallStatus.IDLE
                } else if (hiding && this.touchBounds.contains(this.rawX, this.rawY)) {
                    ball.performBallTap()
                }
                // Undoes the enlargement from expandBall; gravity stays docked, so the following
                // snap and dock hide it again.
                if (hiding) {
                    hiding = false
                    ball.folded = false
                }
                // Runs after every release; it does nothing when the ball is away from both edges.
                snap()
                return true
            }

            return false
        }

        /**
         * Interception hook: steals a drag from child views once it passes the slop, and takes
         * over a down on a docked ball.
         */
        private fun dispatchTouch(event: MotionEvent): Boolean {
            val action = event.action
            val rawX = event.rawX
            val rawY = event.rawY

            // Setting scrolling here is needed because onTouch would otherwise swallow the moves
            // that follow the interception.
            if (action == MotionEvent.ACTION_MOVE && shouldStartDrag(rawX, rawY)) {
                scrolling = true
                val ball = ball!!
                ball.alpha = 0.7f
                ball.isPressed = true
                followFinger(rawX, rawY)
                return true
            }
            if (action != MotionEvent.ACTION_DOWN) {
                return false
            }
            startX = rawX
            startY = rawY
            this.rawX = event.x
            this.rawY = event.y
            hiding = status == BallStatus.HIDE
            if (hiding) {
                expandBall()
                return true
            }
            return false
        }

        /**
         * Sets folded, which scales the ball 1.5 times and hides message and tip; IDLE lets a drag
         * or a new dock start.
         */
        fun expandBall() {
            val ball = ball ?: return
            ball.folded = true
            status = BallStatus.IDLE
        }

        /**
         * Also cancels a pending dock so it cannot run on the hidden ball.
         */
        fun hide() {
            val ball = ball ?: return
            if (!ViewCompat.isAttachedToWindow(ball)) {
                return
            }
            if (!showing) {
                return
            }
            this.showing = false
            ball.setVisibility(View.GONE)
            if (foldBall != null) {
                ball.removeCallbacks(foldBall)
            }
        }

        /**
         * Once MOVING, every move follows; otherwise the finger must pass touchSlop on either axis
         * and the down point must pass isInsideBall.
         */
        private fun shouldStartDrag(x: Float, y: Float): Boolean {
            if (status == BallStatus.MOVING) {
                return true
            }
            val move = abs(x - startX) > touchSlop || abs(y - startY) > touchSlop
            if (!move) {
                return false
            }
            if (!isInsideBall()) {
                return false
            }
            return true
        }

        /**
         * The first move of a drag gives haptic feedback and recentres the view to panel width;
         * positions then grow by the delta since the previous event.
         */
        private fun followFinger(rawX: Float, rawY: Float) {
            val ball = ball!!
            if (BallStatus.MOVING != status) {
                ball.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                ball.gravity = Gravity.CENTER
                status = BallStatus.MOVING
            }
            val dx = rawX - startX
            val dy = rawY - startY
            dragBy(dx, dy)
            startX = rawX
            startY = rawY
        }

        /**
         * Thresholds are a third of the ball: with a 102px ball, x = 30 snaps to 0, and x above
         * rightX - 34 snaps to rightX; between them no animation and no dock run.
         */
        private fun snap() {
            val absoluteX = if (isNearLeft()) {
                leftX()
            } else if (isNearRight()) {
                rightX()
            } else {
                return
            }
            val finalX = absoluteX.toFloat()

            status = BallStatus.ANIM
            val valueAnimator = ValueAnimator.ofFloat(x.toFloat(), finalX)
            valueAnimator.duration = danceDur
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Docks only if no drag took over during the animation.
                    if (status == BallStatus.ANIM) {
                        status = BallStatus.IDLE
                        scheduleHide()
                    }
                }
            })
            valueAnimator.addUpdateListener { animation: ValueAnimator ->
                val value = animation.getAnimatedValue()
                if (value is Float) {
                    moveTo(value.toInt(), y)
                }
            }
            valueAnimator.start()
            danceDur = 300L
        }

        /**
         * Cancels any earlier pending dock, so only the newest one runs.
         */
        private fun scheduleHide() {
            val ball = ball ?: return
            run {
                if (foldBall != null) ball.removeCallbacks(foldBall)
                foldBall = Runnable {
                    // The ball must sit exactly on an edge, as left by snap, otherwise it stays
                    // undocked.
                    if (status == BallStatus.IDLE && (x == leftX() || x == rightX())) {
                        this.ball?.gravity = if (isNearLeft()) Gravity.START else Gravity.END
                        status = BallStatus.HIDE
                        this.ball?.foldMessage()
                    }
                }
                ball.postDelayed(foldBall, delay)
                delay = 300L
            }
        }

        /**
         * A down inside the panel counts unless a visible RecyclerView lies under it, though
         * within edgeThreshold of the top it counts anyway.
         */
        private fun isInsideBall(): Boolean {
            return touchBounds.contains(rawX, rawY) && (isEdgeTouch(rawY) || !hitsScrollable(
                ball,
                rawX.toInt(),
                rawY.toInt()
            ))
        }

        private fun isEdgeTouch(value: Float): Boolean {
            return value > 0f && value < edgeThreshold
        }

        private fun leftX(): Int = 0

        private fun rightX(): Int {
            val ballW = ball?.mBallSize ?: return 0
            return frameW - ballW
        }

        private fun isNearLeft(): Boolean {
            val ball = ball ?: return false
            return x <= ball.mBallSize / 3
        }

        private fun isNearRight(): Boolean {
            val ball = ball ?: return false
            val ballW = ball.mBallSize
            return x + ballW / 3 > rightX()
        }

        private fun dragBy(dx: Float, dy: Float) {
            moveTo(x + dx.toInt(), y + dy.toInt())
        }

        /**
         * y is clamped, x is not; a detached ball is left unchanged and x and y keep their old
         * values.
         */
        private fun moveTo(x: Int, y: Int) {
            val ball = ball ?: return
            if (!ViewCompat.isAttachedToWindow(ball)) {
                return
            }
            val moveY = clampY(y)
            this.x = x
            this.y = moveY
            val layoutParams = ball.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = moveY
            layoutParams.leftMargin = x
            ball.layoutParams = layoutParams
        }

        /**
         * With frameH 800 and a 102px ball, y is kept in 34..664; when frameH is small the upper
         * limit goes below the lower one and minY wins, since it is applied last.
         */
        private fun clampY(targetY: Int): Int {
            val ball = ball!!
            val minY = ball.mBallSize / 3
            val maxY = frameH - ball.mBallSize * 4 / 3
            return targetY.coerceAtMost(maxY).coerceAtLeast(minY)
        }

        /** Whether a visible RecyclerView lies under the given point of [view]. */
        private fun hitsScrollable(view: View?, x: Int, y: Int): Boolean {
            if (view == null) {
                return false
            }
            if (isRecyclerVisible(view)) {
                return true
            }
            if (view !is ViewGroup) {
                return isRecyclerVisible(view)
            }
            // Children are laid out in content coordinates, so the point is shifted by the
            // parent's scroll before testing child bounds.
            var childX = x + view.scrollX
            var childY = y + view.scrollY
            // Walks from the last child, which draws on top, and descends into every visible child
            // containing the point, in that child's coordinates.
            for (index in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(index)
                val visible = child.visibility == View.VISIBLE
                val insideX = childX in child.left until child.right
                if (visible && insideX && childY in child.top until child.bottom) {
                    if (hitsScrollable(child, childX - child.left, childY - child.top)) {
                        return true
                    }
                }
            }
            return isRecyclerVisible(view)
        }

        private fun isRecyclerVisible(view: View): Boolean {
            return view.visibility == View.VISIBLE && view is RecyclerView
        }
    }
}
