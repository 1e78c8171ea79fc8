/*
 * A FrameLayout that builds fifteen MaskKeyView keys in a grid of three rows and five columns,
 * with key sizes taken from a ViewConfig and multiplied by a scale that the plugin supplies. Key
 * presses are passed up through onNoteDownListener. While the view is attached, it observes the
 * shared view model's config LiveData, and each new config reruns the layout of the keys, the
 * inset margins and the container's top margin. Callers drive beat feedback: highlight and
 * applyHighlight mark keys by a BeatItem's 1-based note numbers, and animateChord runs a guide
 * phase then a hold phase, tracked per beat so it can be paused, resumed or cancelled.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import model.BeatItem
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.dpToPxFloat
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getParentSize
import model.ViewConfig
import app.plugin.spi.ContextPluginComponent
import app.res2.ServiceLocator
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import logging.Logger

class KeyContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // View model shared with the hosting activity
    private val sharedViewModel: SheetMusicSharedViewModel by ViewModelLazy(
        SheetMusicSharedViewModel::class,
        { findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    /**
     * Read once while the view is constructed and replaced by applyMetrics whenever the observed
     * config changes; every size computation reads this field.
     */
    private var currentViewConfig = sharedViewModel.getCurrentViewConfig()
    /**
     * In the layout editor the scale is fixed at 1, so the editor preview does not depend on the
     * plugin service.
     */
    private val scale = if (isInEditMode) 1.0f else ServiceLocator.getService("sheetmusic", ContextPluginComponent::class.java).getScale(context)

    /**
     * Multiplies the receiver's dp-converted float by scale and rounds; a conversion of 80.0 with
     * scale 1.5 gives 120 px.
     */
    private fun Float.toPixels(): Int = (dpToPxFloat(context) * scale).roundToInt()

    var onNoteDownListener: ((Int) -> Unit)? = null

    /**
     * Holds at most one entry per beat, because animateChord cancels any earlier entry for the
     * same beat before storing the new one.
     */
    private val activeAnimations = HashMap<BeatItem, CancelableAnimator>()

    init {
        val keyWidth = currentViewConfig.keyWidth.toPixels()
        val keyHeight = currentViewConfig.keyHeight.toPixels()
        // 初始化们01-15
        for (index in 0..14) {
            val iconId = index + 1
            // For index 7 this gives row 1 and column 2, so the key sits one key height down and
            // two key widths across.
            val row = index / 5
            val col = index % 5
            // Note numbers run from 1 to 15 in child order, so note n is always child n-1;
            // relayoutKeys and animateChord depend on the first fifteen children being these keys.
            val key = MaskKeyView(context, noteNumber = iconId, sizeScale = scale)
            val keyLp = LayoutParams(keyWidth, keyHeight)
            keyLp.gravity = Gravity.START or Gravity.TOP
            keyLp.topMargin = row * keyHeight
            keyLp.leftMargin = col * keyWidth
            addView(key, keyLp)

            key.onNoteDownListener = { beat ->
                onNoteDownListener?.invoke(beat)
            }
        }

        // inset
        updateInsetMargins()
    }

    private fun updateInsetMargins() {
        if (insetView?.layoutParams is MarginLayoutParams) {
            insetView?.apply {
                (layoutParams as MarginLayoutParams).apply {
                    // Centers the inset on each side; for example, a keyHeight of 60 with a
                    // keyInset of 50 gives 5 before the conversion to pixels, applied to all four
                    // margins.
                    val inset =
                        ((currentViewConfig.keyHeight - currentViewConfig.keyInset) / 2.0f).toPixels()
                    setMargins(inset, inset, inset, inset)
                }.let { layoutParams = it }
            }
        }
    }

    /**
     * Recomputes everything that depends on currentViewConfig: the container's top margin first,
     * then the inset view, then each key's size and grid position.
     */
    private fun relayoutKeys() {
        // top margin
        updateTopMargin()

        // inset
        updateInsetMargins()

        // keys
        val keyWidth = currentViewConfig.keyWidth.toPixels()
        val keyHeight = currentViewConfig.keyHeight.toPixels()
        for (index in 0..14) {
            val row = index / 5
            val col = index % 5
            val key = getChildAt(index)
            val keyLp = key.layoutParams as LayoutParams
            keyLp.width = keyWidth
            keyLp.height = keyHeight
            keyLp.gravity = Gravity.START or Gravity.TOP
            keyLp.topMargin = row * keyHeight
            keyLp.leftMargin = col * keyWidth
            // Assigning layoutParams again asks the view to lay out with the changed width, height
            // and margins.
            keyLp.let { key.layoutParams = it }
        }
    }

    private fun updateTopMargin() {
        val parentSize: Point = getParentSize() ?: ScreenUtils.getScreenSize(context)
        // Uses the longer side as the width and the shorter side as the height, so the result is
        // the same in either orientation.
        val left = max(parentSize.x, parentSize.y)
        val top = min(parentSize.x, parentSize.y)
        val videoPoint: Point? = ServiceLocator.getService("sheetmusic", ContextPluginComponent::class.java).getScreenSize(context)
        Logger.i("KeyContainerView", "video:$videoPoint parent:$parentSize")
        val topMargin =
            if (videoPoint != null && videoPoint.x > 0 && videoPoint.y > 0) {
                val videoLeft = max(videoPoint.x, videoPoint.y)
                val videoTop = min(videoPoint.x, videoPoint.y)

                // 判断左右两边是否只剩下黑边
                if (videoLeft * top > left * videoTop) {
                    (top - videoTop) / 2.0f + videoTop * currentViewConfig.sizeRatio
                } else {
                    top * currentViewConfig.sizeRatio
                }
            } else {
                // With no usable video size, the margin is only a fraction of the parent's short
                // side; topOffset is added to every branch below.
                top * currentViewConfig.sizeRatio
            }
        (layoutParams as? MarginLayoutParams)?.topMargin = (topMargin + currentViewConfig.topOffset.toPixels()).roundToInt()
    }

    /**
     * When its layout params are MarginLayoutParams, updateInsetMargins sets equal margins on all
     * four sides on each relayout.
     */
    var insetView: View? = null

    /**
     * Removes the beat's entry and calls the wrapper's cancel; a null beat or an untracked beat
     * does nothing.
     */
    fun clearAnimation(beat: BeatItem?) {
        activeAnimations.remove(beat)?.cancel()
    }

    fun pauseAnimations() {
        activeAnimations.values.forEach { it.animator.pause() }
    }

    fun resumeAnimations() {
        activeAnimations.values.forEach { it.animator.resume() }
    }

    fun applyHighlight(beat: BeatItem?) {
        for (index in 0 until childCount) {
            val child = getChildAt(index) as? MaskKeyView ?: continue
            // A null beat or a null note list deselects every key, while every key still takes the
            // beat's style or GREEN.
            val isSelected = beat?.notes?.contains(index + 1) ?: false
            child.isSelected = isSelected
            child.setStyle(beat?.style ?: BeatStyle.GREEN)
        }
    }

    fun highlight(beat: BeatItem?, enable: Boolean = true) {
        for (index in 0 until childCount) {
            val child = getChildAt(index) as? MaskKeyView ?: continue
            val isSelected = beat?.notes?.contains(index + 1) ?: false
            child.isSelected = enable && isSelected
            // Unlike applyHighlight, keys that are not in the beat get BeatStyle.NONE, and when
            // enable is false the matching keys keep their style but are not selected.
            child.setStyle(if (isSelected) beat?.style ?: BeatStyle.GREEN else BeatStyle.NONE)
            child.cancelPress()
        }
    }

    fun resetKeys() {
        for (index in 0 until childCount) {
            val child = getChildAt(index) as? MaskKeyView ?: continue
            child.ensureInitialized()
        }
    }

    fun animateChord(b: BeatItem?, time: Long, onCompleted: ((BeatItem) -> Unit)? = null) {
        val beatsToLight = b?.notes
        // Returns early for a null beat or an empty note list, so no animator is created or
        // tracked.
        if (b == null || beatsToLight.isNullOrEmpty()) {
            return
        }

        // 按键们动画
        val cells = b.noteAnimatorConfigs
        // Resets every per-note config before the guide runs, so a replayed beat starts from zero
        // progress.
        cells.forEach {
            it.setProgress(0.0f)
        }
        val animatorSet = AnimatorSet()
        // The guide takes 90% of the time and the hold takes the rest; for 1000 ms that is 900 ms
        // and 100 ms.
        val guideAnimationTime = (time * 0.9f).roundToLong()

        val guide = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(guideAnimationTime).apply {
            interpolator = LinearInterpolator()
        }
        // Only this animator's duration matters here; it keeps the set running for the remainder
        // after the guide ends.
        val maintain = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(time - guideAnimationTime)

        beatsToLight.forEachIndexed { index, i ->
            val child = getChildAt(i - 1) as? MaskKeyView ?: return@forEachIndexed
            child.addGuideAnimation(b, cells[index], animatorSet, guide)
        }
        animatorSet.playSequentially(guide, maintain)
        animatorSet.start()

        // a canceled chord does not report completion
        var cancelFlag = false
        // Cancelling an Animator calls onAnimationCancel before onAnimationEnd, so the flag set
        // there stops onCompleted from firing.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelFlag) {
                    onCompleted?.invoke(b)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelFlag = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // Cancels and removes an earlier chord for the same beat, whose completion then goes
        // unreported, before the new chord is registered.
        cancelAnimation(b)
        activeAnimations[b] = CancelableAnimator(animatorSet, b, onCompleted)
    }

    fun cancelAllAnimations() {
        if (activeAnimations.isEmpty()) {
            return
        }
        // Each cancelled set's listener suppresses its completion callback; clearing the map
        // afterwards drops every entry.
        activeAnimations.values.forEach { it.animator.cancel() }
        activeAnimations.clear()
    }

    fun cancelAnimation(b: BeatItem?) {
        activeAnimations.remove(b)?.animator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            (layoutParams as? MarginLayoutParams)?.topMargin = 50.dpToPx(context)
            return
        }
        // observeForever is not bound to a lifecycle, so onDetachedFromWindow must remove the
        // observer; if a value is already set, it is delivered at once and triggers a relayout.
        sharedViewModel.getViewConfigLiveData().observeForever(metricsObserver)
        updateTopMargin()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops every running chord before detaching, so none reports completion after the view
        // leaves the window.
        cancelAllAnimations()
        sharedViewModel.getViewConfigLiveData().removeObserver(metricsObserver)
    }

    /**
     * Declared after the init block but used only from attach and detach, so it is initialized by
     * the time it is registered.
     */
    private val metricsObserver: Observer<ViewConfig> = Observer {
        applyMetrics(it)
    }

    private fun applyMetrics(it: ViewConfig) {
        currentViewConfig = it
        relayoutKeys()
    }
}
