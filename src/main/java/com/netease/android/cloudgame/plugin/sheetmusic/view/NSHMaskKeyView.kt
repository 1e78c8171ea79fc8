/*
 * Draws one key of the sheet-music play mode. It stacks a centered key square and a note icon, an
 * optional pressed-ring highlight under them, and pooled guide animation views. A touch down marks
 * the key pressed and calls notifyAnimationEnd on one shown guide view. It then reports keyIndex
 * to onNoteDownListener and releases the pressed state after pressedStayTime. Sizes come from the
 * shared view model's ViewConfig, which is read at construction and refreshed by an observer that
 * is registered only while the view is attached. The highlight exists only after setupIfNeeded has
 * been called.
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
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.constants.SheetMusicConfig
import androidx.core.util.Pools
import model.BeatItem
import beat.GuideItem
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.removeFromParent
import drawable.RingDrawable
import model.ViewConfig
import sheetmusic.CountDownImageRes
import sheetmusic.DimenRes
import sheetmusic.PluginColorRes
import kotlin.math.roundToInt

class NSHMaskKeyView(
    context: Context,
    attrs: AttributeSet? = null,
    private val keyIndex: Int = 1,
    private val sizeScale: Float = 1f
) : FrameLayout(context, attrs) {
    /**
     * Listener for a guide view's animator. Only a guide view that still has a parent is detached
     * and handed back to the owner's pool for reuse by obtainGuideView.
     */
    class GuideAnimatorListener(
        private val guideView: NSHGuideAnimateView,
        private val owner: NSHMaskKeyView,
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) = Unit
        override fun onAnimationRepeat(animator: Animator) = Unit
        override fun onAnimationCancel(animator: Animator) = Unit

        override fun onAnimationEnd(animator: Animator) {
            if (guideView.parent != null) {
                guideView.removeFromParent()
                owner.guideViewPool.release(guideView)
            }
        }

    }

    /**
     * Selects which of the two sets of key images updateBackground uses, and is set by
     * setNoteViewVisibility.
     */
    private var noteViewVisible: Boolean = false
    private val keyView: View
    private lateinit var noteView: View

    /**
     * These three stay null until setupIfNeeded runs initPressEffect, so every use of them goes
     * through a safe call.
     */
    private var pressDrawable: Drawable? = null
    private var pressEffect: RingDrawable? = null
    private var highlightView: View? = null

    private var style: BeatStyle = BeatStyle.GREEN

    fun setStyle(style: BeatStyle) {
        if (this.style == style) {
            return
        }
        this.style = style
        updateBackground()
    }

    var onNoteDownListener: ((noteId: Int) -> Unit)? = null

    /**
     * Posted after each press to clear the pressed state once pressedStayTime has passed.
     */
    private val resetPressRunnable = Runnable { isPressed = false }
    /**
     * Scoped to the hosting FragmentActivity when one is found. Otherwise a new ViewModelStore is
     * created, so the instance is not shared with other views. The factory falls back to the
     * application-wide AndroidViewModelFactory.
     */
    private val sharedViewModel by ViewModelLazy(
        SheetMusicSharedViewModel::class,
        { findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        })

    /**
     * Read once at construction and then replaced by configObserver while the view is attached.
     */
    private var noteConfig = sharedViewModel.getCurrentViewConfig()

    /**
     * Keeps at most 4 idle guide views. When the pool is empty, acquire returns null and
     * obtainGuideView builds a new one.
     */
    private val guideViewPool by lazy(LazyThreadSafetyMode.NONE) { Pools.SimplePool<NSHGuideAnimateView>(4) }

    /**
     * Picks one of six key images from noteViewVisible × BLUE/GREEN/other. BLUE and GREEN also
     * tint the ring and restore the state-list highlight. Any other style clears the highlight
     * background, so no press feedback shows for it.
     */
    private fun updateBackground() {
        if (noteViewVisible) {
            when (style) {
                BeatStyle.BLUE -> {
                    keyView.setBackgroundResource(CountDownImageRes.E)
                    pressEffect?.setColor(getColor2(PluginColorRes.h, context))
                    highlightView?.background = pressDrawable
                }

                BeatStyle.GREEN -> {
                    keyView.setBackgroundResource(CountDownImageRes.F)
                    pressEffect?.setColor(getColor2(PluginColorRes.j, context))
                    highlightView?.background = pressDrawable
                }

                else -> {
                    keyView.setBackgroundResource(CountDownImageRes.G)
                    highlightView?.background = null
                }
            }
        } else {
            when (style) {
                BeatStyle.BLUE -> {
                    keyView.setBackgroundResource(CountDownImageRes.J)
                    pressEffect?.setColor(getColor2(PluginColorRes.h, context))
                    highlightView?.background = pressDrawable
                }

                BeatStyle.GREEN -> {
                    keyView.setBackgroundResource(CountDownImageRes.K)
                    pressEffect?.setColor(getColor2(PluginColorRes.j, context))
                    highlightView?.background = pressDrawable
                }

                else -> {
                    keyView.setBackgroundResource(CountDownImageRes.L)
                    highlightView?.background = null
                }
            }
        }
    }

    /**
     * The highlight child is not clickable, so it takes the parent's pressed state. Its
     * StateListDrawable then shows the ring while pressed and a plain drawable otherwise. The
     * ring's stroke width and radius come from dimension resources.
     */
    private fun initPressEffect() {
        val highlightView = View(context).apply {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
        val pressDrawable = StateListDrawable()
        val pressedEffect = RingDrawable()
        pressDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedEffect)
        pressDrawable.addState(StateSet.WILD_CARD, getDrawable2(PluginColorRes.l, context))

        /* 波纹须在按键下面 */
        addView(highlightView, 0)
        pressedEffect.strokeWidth = resources.getDimensionPixelSize(DimenRes.e)
        pressedEffect.radius = resources.getDimensionPixelSize(DimenRes.d)
        this.pressDrawable = pressDrawable
        this.pressEffect = pressedEffect
        this.highlightView = highlightView
        updatePressLayout()
    }

    /**
     * The key view is added first and the note view above it. The highlight is inserted later at
     * index 0, so it stays below both.
     */
    init {
        val keySize = dpToKeySize(noteConfig.keySize)
        keyView = View(context)
        LayoutParams(keySize, keySize).run {
            gravity = Gravity.CENTER
            addView(keyView, this)
        }
        initNoteView()
        updateBackground()
    }

    private fun initNoteView() {
        noteView = View(context)
        addView(noteView)
        updateNoteViewLayout()
    }

    /**
     * Safe to call repeatedly, because the highlight is built only while highlightView is still
     * null.
     */
    fun setupIfNeeded() {
        if (highlightView == null) {
            initPressEffect()
            updateBackground()
        }
    }

    /**
     * The caller's animator drives the view's removal: when it ends, GuideAnimatorListener
     * detaches the guide view and pools it. valueAnimator is passed to bind.
     */
    fun addGuideView(
        beatItem: BeatItem,
        guideItem: GuideItem,
        animator: Animator,
        valueAnimator: ValueAnimator
    ) {
        val style = beatItem.style
        val keySize = dpToKeySize(noteConfig.keySize)
        val guideView = obtainGuideView().apply {
            bind(guideItem, style, valueAnimator)
        }
        // A new guide view goes below the guide views already shown
        val index = children.indexOfFirst {
            it is NSHGuideAnimateView
        }
        // indexOfFirst gives -1 when no guide view is shown yet, and addView with -1 appends the
        // view on top of the key and note.
        LayoutParams(keySize, keySize).run {
            gravity = Gravity.CENTER
            addView(guideView, index, this)
        }
        animator.addListener(GuideAnimatorListener(guideView, this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever is not tied to a lifecycle, so it must be paired with the removeObserver
        // call in onDetachedFromWindow.
        sharedViewModel.getViewConfigLiveData().observeForever(configObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sharedViewModel.getViewConfigLiveData().removeObserver(configObserver)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN counts as a note press. The event still goes to super for the normal
        // pressed and click handling.
        if (event.action == MotionEvent.ACTION_DOWN) {
            triggerPress()
        }
        return super.onTouchEvent(event)
    }

    private fun obtainGuideView(): NSHGuideAnimateView {
        return guideViewPool.acquire() ?: NSHGuideAnimateView(context)
    }

    private fun triggerPress() {
        // New guide views are inserted below the ones already shown, so the last guide child is
        // the oldest one still on screen.
        children.lastOrNull { it is NSHGuideAnimateView }.let { it as? NSHGuideAnimateView }
            ?.notifyAnimationEnd()
        isPressed = true
        // Removing the callback before posting restarts the timer, so repeated taps keep the key
        // pressed until pressedStayTime after the last tap.
        CGApp.getHandler().removeCallbacks(resetPressRunnable)
        CGApp.getHandler().postDelayed(resetPressRunnable, pressedStayTime)
        onNoteDownListener?.invoke(keyIndex)
    }

    /**
     * Also drops any pending release, so a later runnable cannot fire after this call.
     */
    fun cancelPress() {
        isPressed = false
        CGApp.getHandler().removeCallbacks(resetPressRunnable)
    }

    /**
     * Milliseconds, because it is used as the postDelayed delay.
     */
    var pressedStayTime = 300L

    private val configObserver = Observer<ViewConfig> {
        noteConfig = it
        updateKeyLayout()
    }

    /**
     * For example, keySize 50dp at density 2 with sizeScale 1.2 gives 100px × 1.2 = 120px.
     */
    private fun dpToKeySize(dp: Float) =
        (dp.dpToPx(context) * sizeScale).roundToInt()

    /**
     * Every child except noteView and highlightView, that is the key view and all guide views, is
     * resized to the key size.
     */
    private fun updateKeyLayout() {
        updatePressLayout()
        updateNoteViewLayout()
        val keySize = dpToKeySize(noteConfig.keySize)
        repeat(childCount) {
            getChildAt(it).takeIf { v ->
                v != noteView && v != highlightView
            }?.updateLayoutParams<LayoutParams> {
                width = keySize
                height = keySize
            }
        }
    }

    private fun updateNoteViewLayout() {
        // The note icon is 24dp when the config reports a big size, otherwise 16dp.
        val noteSize = if (noteConfig.isBigSize()) 24.dpToPx(context) else 16.dpToPx(context)
        noteView.updateLayoutParams<LayoutParams> {
            width = noteSize
            height = noteSize
            gravity = Gravity.CENTER
        }
    }

    private fun updatePressLayout() {
        highlightView?.apply {
            // The highlight is larger than the key by two stroke widths minus 1dp. For example, a
            // 120px key with a 6px stroke at 1dp = 2px gives 120 + 12 − 2 = 130px.
            val keySize = dpToKeySize(noteConfig.keySize) +
                    (resources.getDimensionPixelSize(DimenRes.e) * 2 - 1f.dpToPx(context))
            updateLayoutParams<LayoutParams> {
                gravity = Gravity.CENTER
                width = keySize
                height = keySize
            }
        }
    }

    /**
     * The key images depend on noteViewVisible, so the background is refreshed after the note
     * image changes.
     */
    fun setNoteViewVisibility(visible: Boolean) {
        noteViewVisible = visible
        when {
            visible -> {
                noteView.setBackgroundResource(SheetMusicConfig.noteDrawableRes(keyIndex))
            }

            else -> {
                noteView.setBackgroundResource(CountDownImageRes.T)
            }
        }
        updateBackground()
    }
}
