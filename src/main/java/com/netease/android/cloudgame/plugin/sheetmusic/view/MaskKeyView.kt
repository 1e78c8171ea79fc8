/*
 * Builds a square key on a FrameLayout: a centered key body sized from the shared view config, a
 * small note icon, an optional outer ring added by ensureInitialized, and guide views stacked on
 * top for each beat. A touch down marks the view pressed, ends the oldest guide's animation early,
 * reports the note number and schedules an automatic release after pressedStayTime. While
 * attached, it observes the shared config LiveData and resizes its children on each change. Guide
 * views come from a small pool and return to it when their hide animator ends, through
 * RecycleOnEndListener.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import model.ViewConfig

import drawable.RingDrawable

import beat.AdapterObserver
import model.BeatItem

import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.dpToPxFloat
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.removeFromParent

import app.constants.SheetMusicConfig
import androidx.core.util.Pools

import sheetmusic.PluginColorRes
import sheetmusic.DimenRes
import sheetmusic.CountDownImageRes

import kotlin.math.roundToInt

class MaskKeyView(
    context: Context,
    attrs: AttributeSet? = null,
    private val noteNumber: Int = 1,
    private val sizeScale: Float = 1.0f,
) : FrameLayout(context, attrs) {

    /**
     * Resolves the view model from the hosting fragment activity's store and factory; when no such
     * activity is found it falls back to a fresh, unshared ViewModelStore and the
     * application-level AndroidViewModelFactory.
     */
    private val sharedViewModel: SheetMusicSharedViewModel by ViewModelLazy(
        SheetMusicSharedViewModel::class,
        { findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    /**
     * Read once at construction so init can size the key; later values arrive through
     * configObserver, and only while the view is attached.
     */
    private var noteConfig = sharedViewModel.getCurrentViewConfig()

    private val guideViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // SimplePool keeps at most 4 idle guide views; releases beyond that are not kept.
        Pools.SimplePool<GuideAnimateView>(4)
    }

    private val keyView: View
    private var ringView: View? = null

    private var stateDrawable: Drawable? = null
    private var ringDrawable: RingDrawable? = null

    private lateinit var noteView: View
    /**
     * Posted on the app handler by press, so the pressed state clears itself after pressedStayTime
     * milliseconds.
     */
    private val releaseAction = Runnable { isPressed = false }
    /**
     * Milliseconds, read at each press, so a change takes effect from the next touch.
     */
    var pressedStayTime = 300L

    var onNoteDownListener: ((noteNumber: Int) -> Unit)? = null
    private var beatStyle: BeatStyle = BeatStyle.GREEN

    init {
        // 创建主体
        val size = toKeySize(noteConfig.keySize)
        keyView = View(context)
        addView(keyView, LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        })

        // 创建音符背景
        createNoteView()
        // ringView is still null here, so only the key background is set until ensureInitialized
        // creates the ring.
        applyStyle()
    }

    /**
     * BLUE and GREEN tint the ring and put the state list back on the ring view; any other style
     * uses the plain key image and removes the ring background. Ring calls do nothing while the
     * ring is not yet created.
     */
    private fun applyStyle() {
        when (beatStyle) {
            BeatStyle.BLUE -> {
                keyView.setBackgroundResource(CountDownImageRes.keyBlue)
                ringDrawable?.setColor(getColor2(PluginColorRes.ringBlue, context))
                ringView?.background = stateDrawable
            }

            BeatStyle.GREEN -> {
                keyView.setBackgroundResource(CountDownImageRes.keyGreen)
                ringDrawable?.setColor(getColor2(PluginColorRes.ringGreen, context))
                ringView?.background = stateDrawable
            }

            else -> {
                keyView.setBackgroundResource(CountDownImageRes.keyNormal)
                ringView?.background = null
            }
        }
    }

    private fun createRingView() {
        // 创建外圈
        View(context).apply {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            val ring = RingDrawable()
            // The pressed state shows the tinted ring and every other state shows the plain ring
            // drawable; the parent's setPressed is passed on to this non-clickable child, so the
            // ring follows the key's pressed state.
            val drawable = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ring)
                addState(StateSet.WILD_CARD, getDrawable2(PluginColorRes.ringNormal, context))
            }
            // Index 0 puts the ring behind the key, the note and all guide views.
            addView(this, 0)

            ring.run {
                strokeWidth = resources.getDimensionPixelSize(DimenRes.ringStrokeWidth)
                radius = resources.getDimensionPixelSize(DimenRes.ringRadius)
            }
            stateDrawable = drawable
            ringDrawable = ring
            ringView = this
            layoutRingView()
        }
    }

    private fun createNoteView() {
        val view = View(context)
        view.setBackgroundResource(SheetMusicConfig.noteDrawableRes(noteNumber))
        noteView = view
        // Added with default params, which layoutNoteView then overwrites with its size and
        // centering.
        addView(view)
        layoutNoteView()
    }

    private fun obtainGuideView(): GuideAnimateView {
        // Reuses an idle pooled view when there is one, otherwise creates a new one.
        return guideViewPool.acquire() ?: GuideAnimateView(context)
    }

    private fun press() {
        // New guides are inserted before existing ones, so the last GuideAnimateView in child
        // order is the oldest still attached; its end callback fires early on a tap.
        val guideView = children.filterIsInstance<GuideAnimateView>().lastOrNull()
        guideView?.notifyAnimationEnd()

        isPressed = true
        // Removing before posting keeps a single pending release, so repeated taps restart the
        // pressedStayTime window instead of releasing early.
        CGApp.getHandler().removeCallbacks(releaseAction)
        CGApp.getHandler().postDelayed(releaseAction, pressedStayTime)
        onNoteDownListener?.invoke(noteNumber)
    }

    private fun toKeySize(size: Float): Int {
        // The converted float is scaled before rounding; for example, 144.0 px with sizeScale 0.5
        // gives 72.
        return (size.dpToPxFloat(context) * sizeScale).roundToInt()
    }

    private fun updateLayout() {
        layoutRingView()
        layoutNoteView()
        val size = toKeySize(noteConfig.keySize)
        // Every child other than the note and ring, meaning the key body and any attached guide
        // views, gets the new square size.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != noteView && view != ringView) {
                val layoutParams = view.layoutParams as LayoutParams
                layoutParams.width = size
                layoutParams.height = size
                view.layoutParams = layoutParams
            }
        }
    }

    private fun layoutNoteView() {
        // The note icon has a fixed 24 or 16 dp size, independent of keySize and sizeScale.
        val size = (if (noteConfig.isBigSize) 24 else 16).dpToPx(context)
        val layoutParams = noteView.layoutParams as LayoutParams
        layoutParams.width = size
        layoutParams.height = size
        layoutParams.gravity = Gravity.CENTER
        noteView.layoutParams = layoutParams
    }

    private fun layoutRingView() {
        // Does nothing until ensureInitialized has created the ring.
        val view = ringView ?: return
        // The ring box is the key size plus two stroke widths minus 1 dp. For example, a 72 px
        // key, a 6 px stroke and 3 px per dp give 72 + 12 - 3 = 81 px.
        val size =
            toKeySize(noteConfig.keySize) + (resources.getDimensionPixelSize(DimenRes.ringStrokeWidth) * 2 - 1.dpToPx(context))
        val layoutParams = view.layoutParams as LayoutParams
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = size
        layoutParams.height = size
        view.layoutParams = layoutParams
    }

    private val configObserver = Observer<ViewConfig> { applyConfig(it) }

    private fun applyConfig(config: ViewConfig) {
        noteConfig = config
        updateLayout()
    }

    fun cancelPress() {
        // Clears the pressed state at once and drops the pending release; onNoteDownListener is
        // not called.
        isPressed = false
        CGApp.getHandler().removeCallbacks(releaseAction)
    }

    fun ensureInitialized() {
        // Runs only once; applyStyle is repeated so the new ring gets its color and state
        // background.
        if (ringView == null) {
            createRingView()
            applyStyle()
        }
    }

    fun addGuideAnimation(
        item: BeatItem,
        callback: AdapterObserver,
        hide: Animator,
        show: ValueAnimator,
    ) {
        // The guide uses the beat item's style, not this key's beatStyle.
        val style = item.style
        val size = toKeySize(noteConfig.keySize)
        val guideView = obtainGuideView()
        guideView.bind(callback, style, show)
        val layoutParams = LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        }
        // When no guide is attached this is -1 and the view is appended at the end. Otherwise it
        // goes before the existing guides. Either way it sits above the key and note.
        val index = children.indexOfFirst { it is GuideAnimateView }
        addView(guideView, index, layoutParams)
        // Recycling is tied to the hide animator, while the show animator drives the guide's
        // frames.
        hide.addListener(RecycleOnEndListener(guideView, this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever holds no lifecycle, so onDetachedFromWindow must remove the observer.
        sharedViewModel.getViewConfigLiveData().observeForever(configObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sharedViewModel.getViewConfigLiveData().removeObserver(configObserver)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN triggers press; every event still goes to the default handling.
        if (event.action == MotionEvent.ACTION_DOWN) {
            press()
        }
        return super.onTouchEvent(event)
    }

    fun setStyle(type: BeatStyle) {
        // Setting the same style again does nothing.
        if (beatStyle == type) return
        beatStyle = type
        applyStyle()
    }

    // Removes the guide view when its animation ends and returns it to the pool
    class RecycleOnEndListener(
        private val guideView: GuideAnimateView,
        private val keyView: MaskKeyView,
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animator: Animator) {

        }

        override fun onAnimationEnd(animator: Animator) {
            // Skips a view that is already removed, so the same instance is not released twice;
            // SimplePool throws on a second release of an instance.
            if (guideView.parent == null) {
                return
            }
            guideView.removeFromParent()
            // keyView here is the owning MaskKeyView, whose pool takes the guide back.
            keyView.guideViewPool.release(guideView)
        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    }
}
