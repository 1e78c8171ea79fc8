/*
 * Builds a 3-row by 12-column grid of 36 NSHMaskKeyView keys and sizes them from the game screen
 * resolution and, when it is known, the video resolution, measured against a 2400x1080 reference.
 * Keys are added in order, so child index i stands for note number i+1; updateKeyStates,
 * refreshKeys and playNoteAnimation all depend on this mapping. ViewConfig comes from the shared
 * view model, and while the view is attached an observer re-applies it, resizing keys and the
 * bottom margin. Running note animations are kept per BeatItem, and detaching cancels them all and
 * removes the observer.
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
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getParentSize
import com.netease.android.cloudgame.utils.maxPointValue
import com.netease.android.cloudgame.utils.minPointValue
import app.plugin.spi.ContextPluginComponent
import app.res2.ServiceLocator
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import logging.Logger
import sheetmusic.SheetMusicShareUtils
import model.ViewConfig

class NSHKeyContainerView constructor(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs) {

    /**
     * The store and factory come from the hosting FragmentActivity; without one, a fresh
     * ViewModelStore is used, so this view then gets its own model that no other view shares.
     */
    private val sharedViewModelLazy: Lazy<SheetMusicSharedViewModel> = ViewModelLazy(
        SheetMusicSharedViewModel::class,
        {
            findFragmentActivity()?.viewModelStore
                ?: ViewModelStore()
        },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )
    /**
     * Reading this forces the lazy view model, so it must stay declared after sharedViewModelLazy;
     * init also reads it to size the keys.
     */
    private var state: ViewConfig = getSharedViewModel().getCurrentViewConfig()
    /**
     * Receives the 1-based key number forwarded from each key's own listener.
     */
    var onNoteDownListener: ((Int) -> Unit)? = null
    /**
     * In the layout editor the service lookup is skipped and the scale is 1.
     */
    private val viewScale = if (isInEditMode) 1f else ServiceLocator.getService("sheetmusic", ContextPluginComponent::class.java).getScale(context)
    private var resolutionScaleW = 1f
    private var resolutionScaleH = 1f
    /**
     * Holds at most one running set per beat, keyed by BeatItem equality; playNoteAnimation
     * replaces an entry, and cancelAnimation and removeAnimation drop one.
     */
    private val animators = HashMap<BeatItem, CancelableAnimatorSet>()
    var allKeyViews = ArrayList<NSHMaskKeyView>()
    private val activity = getActivity()
    private val gameResolution: Point
    /**
     * Game aspect ratio divided by video aspect ratio; it stays 1 when no video size is known, and
     * keyWidth and realViewScale only change their result when it differs from 1.
     */
    private var diffRScale = 1f
    private val videoSize: Point?

    var insetView: View? = null


    init {
        // Uses the activity's screen size when there is an activity, otherwise the size measured
        // for this view.
        gameResolution = activity?.let {
            SheetMusicShareUtils.getScreenSizeForActivity(it, !FloatWindowUtils.isContextDetached(context))
        }
                ?: SheetMusicShareUtils.getScreenSizeForView(this)

        val horiDefWidth = 2400
        val horiDefHeight = 1080
        val deviceConfig = ServiceLocator.getService("sheetmusic", ContextPluginComponent::class.java)
        videoSize = deviceConfig.getScreenSize(context)
        val defaultVideoSize = Point(
            horiDefWidth,
            horiDefHeight
        )
        /**
         * 没有视频分辨率参数时，使用本地适配
         */
        if (videoSize == null || videoSize.x <= 0 || videoSize.y <= 0) {
            // Example: game 1080x2340 gives localDefW 2340 and localDefH 1080, so resolutionScaleW
            // 0.975 and resolutionScaleH 1.0; diffRScale is left at 1.
            val localDefW = max(gameResolution.x, gameResolution.y)
            val localDefH = min(gameResolution.x, gameResolution.y)
            resolutionScaleW = localDefW.toFloat() / defaultVideoSize.x
            resolutionScaleH = localDefH.toFloat() / defaultVideoSize.y
            Logger.i(
                TAG,
                "local diffRScale: ${diffRScale}, videoSize: $videoSize, gameResolution: $gameResolution"
            )

        } else {
            //视频分辨率参数
            val defW = max(videoSize.x, videoSize.y)
            // Example: video 1920x1080 gives resolutionScaleW 0.8 and resolutionScaleH 1.0.
            val defH = min(videoSize.x, videoSize.y)
            resolutionScaleW = defW / defaultVideoSize.x.toFloat()
            resolutionScaleH = defH / defaultVideoSize.y.toFloat()

            // Example: game 2340x1080 has ratio 2.167 and video 1920x1080 has ratio 1.778, so
            // diffRScale is about 1.219.
            val oriDiffScale = max(gameResolution.x, gameResolution.y) / min(gameResolution.x, gameResolution.y).toFloat()
            val videoRatio = (defW) / (defH.toFloat())
            diffRScale = oriDiffScale / videoRatio
            Logger.i(
                TAG,
                "diffRScale: ${diffRScale}, videoSize: $videoSize, gameResolution: $gameResolution"
            )
        }
        // This must run after the branch above, because keyWidth reads diffRScale and videoSize.
        val keyWidth = keyWidth(state.keyWidthRate * 1f)
        val keyHeight = keyHeight(state.keyHeightRate * 1f)
        Logger.i(
            TAG,
            "resolutionScaleW: $resolutionScaleW, resolutionScaleH: $resolutionScaleH, videoSize: $videoSize"
        )
        Logger.i(TAG, "keyWidth: $keyWidth, keyHeight: $keyHeight")

        // 屏幕与视频的宽高比不一致时，按比例换算按键缩放
        val realViewScale = if (!isInEditMode && diffRScale != 1f) {
            // densityDpi is multiplied in and then divided out, so the result is viewScale times
            // diffRScale.
            viewScale * context.resources.displayMetrics.densityDpi * diffRScale /
                    context.resources.displayMetrics.densityDpi
        } else {
            viewScale
        }
        // Example: i = 13 gives row 1 and column 1, so the key sits one key height down and one
        // key width across, as note 14.
        for (i in 0 until 36) {
            val row = i / 12
            val column = i % 12
            Logger.i(TAG, "viewScale: $viewScale, realViewScale: $realViewScale")
            val view = NSHMaskKeyView(context, null, i + 1, realViewScale)
            val params = LayoutParams(keyWidth, keyHeight)
            params.gravity = Gravity.START or Gravity.TOP
            params.topMargin = row * keyHeight
            params.leftMargin = column * keyWidth
            addView(view, params)
            allKeyViews.add(view)
            // The container's listener is read when a key fires, so it may be assigned after
            // construction.
            view.onNoteDownListener = {
                onNoteDownListener?.invoke(it)
            }
        }
        layoutTmp()
    }

    /**
     * Returns a pixel width of about 0.72/11 of the screen's long side, minus a correction that
     * shrinks to 0 as the 720-high scale nears 1. Example: game 2340x1080 gives horiWidth 1560
     * (integer division), lockScaleW 0.975, fixValue 0.025*48.75 = 1.22 and resultPx 153.16-1.22 =
     * 151.9, truncated to 151.
     */
    private fun keyWidth(widthRate: Float): Int {
        val defHoriWidth = 1600
        // 按720的高度换算出横屏宽度
        val horiWidth = Point(gameResolution.maxPointValue() * 720 / gameResolution.minPointValue(), 720)
        val lockScaleW = horiWidth.x / defHoriWidth.toFloat()
        val oriWidth = gameResolution.maxPointValue()
        var realWidth = oriWidth

        var realLockScaleW = lockScaleW
        var diffWidthScale = 1f
        // When the aspect ratios differ, the video's long side replaces the screen's. Example:
        // video 1920 against 2340 gives diffWidthScale 0.8205, realLockScaleW 0.8, realWidth 1920,
        // fixValue 8 and resultPx 125.7-8, which becomes 117.
        if (diffRScale != 1f) {
            videoSize?.let {
                diffWidthScale = max(it.x, it.y) / oriWidth.toFloat()
                realLockScaleW = horiWidth.x * diffWidthScale / defHoriWidth
                realWidth = (oriWidth * diffWidthScale).toInt()
            }
        }
        val fixValue = (1.0 - realLockScaleW) * (50 * realLockScaleW)
        val resultPx = realWidth * 0.72 / 11.0 - fixValue
        Logger.i(
            TAG,
            "resolutionScaleW, gameResolution: $gameResolution, oriWidth: $oriWidth, realWidth: $realWidth, lockScaleW: $lockScaleW, realLockScaleW: $realLockScaleW, diffWidthScale: $diffWidthScale, (1.0 - realLockScaleW) * (50 * realLockScaleW)= ${fixValue}, resultPx: $resultPx"
        )

        return resultPx.toInt()
    }


    /**
     * The rate is treated as a dp height tuned at 440 dpi. It is scaled by resolutionScaleH and by
     * 440/densityDpi before dpToPx, so on a 480 dpi device it shrinks by a factor of 0.917.
     */
    private fun keyHeight(lockRate: Float): Int {
        // 按440dpi下的按键高度换算
        return (lockRate
                * resolutionScaleH
                * (440f / context.resources.displayMetrics.densityDpi)).dpToPx(context)
    }

    private fun getSharedViewModel(): SheetMusicSharedViewModel {
        return sharedViewModelLazy.value
    }


    /**
     * Converts dp through dpToPx, multiplies by viewScale and rounds to the nearest pixel.
     */
    private fun scaledPx(dp: Float): Int {
        return (dp.dpToPx(context) * viewScale).roundToInt()
    }

    fun setAllNoteViewVisibility(visible: Boolean) {
        allKeyViews.forEach {
            it.setNoteViewVisibility(visible)
        }
    }

    /**
     * Calls cancel on the stored CancelableAnimatorSet itself, whereas cancelAnimation cancels
     * only its inner animator.
     */
    fun removeAnimation(beat: BeatItem) {
        animators.remove(beat)?.cancel()
    }

    /**
     * pause音符动画
     */
    fun pauseAnimations() {
        // Pausing and resuming reach only animations still present in the map.
        animators.values.forEach {
            it.animator.pause()
        }
    }

    /**
     * resume音符动画
     */
    fun resumeAnimations() {
        animators.values.forEach {
            it.animator.resume()
        }
    }

    /**
     * A key is selected when its note number, child index + 1, is in the beat. A null beat
     * deselects every key and gives it the GREEN style.
     */
    fun updateKeyStates(beat: BeatItem?) {
        for (index in 0 until this.childCount) {
            val view = this.getChildAt(index)
            if (view is NSHMaskKeyView) {
                view.isSelected = beat?.notes?.contains(index + 1) ?: false
                view.setStyle(beat?.style ?: BeatStyle.GREEN)
            }
        }
    }

    /**
     * Keys outside the beat get BeatStyle.NONE. With selected = false, beat keys show their style
     * but stay unselected. Every key's press state is cleared.
     */
    fun refreshKeys(beat: BeatItem?, selected: Boolean = true) {
        for (index in 0 until this.childCount) {
            val view = this.getChildAt(index)
            if (view is NSHMaskKeyView) {
                val isSelect = beat?.notes?.contains(index + 1) ?: false
                view.isSelected = selected && isSelect
                val style = if (isSelect) {
                    beat?.style ?: BeatStyle.GREEN
                } else {
                    BeatStyle.NONE
                }
                view.setStyle(style)
                view.cancelPress()
            }
        }
    }

    fun resetKeyViews() {
        for (i in 0 until this.childCount) {
            val view = this.getChildAt(i) as? NSHMaskKeyView
            view?.setupIfNeeded()
        }
    }

    /**
     * Returns without doing anything for a null beat or empty notes. noteAnimatorConfigs is
     * indexed in step with notes, so it must be at least as long. A note outside 1..36 finds no
     * child and is skipped.
     */
    fun playNoteAnimation(
        beat: BeatItem?,
        duration: Long,
        onEnd: ((BeatItem) -> Unit)? = null
    ) {
        val keyIndexes = beat?.notes
        if (beat == null || keyIndexes.isNullOrEmpty()) {
            return
        }
        val noteAnimatorConfigList = beat.noteAnimatorConfigs
        // Progress is reset so each guide starts from the beginning even if the beat was played
        // before.
        noteAnimatorConfigList.forEach { config ->
            config.setProgress(0f)
        }
        val animatorSet = AnimatorSet()
        // Example: duration 1000 ms gives a 900 ms linear guide phase followed by a 100 ms wait,
        // so the set still lasts the full duration.
        val toAnimatorDuration = (duration * 0.9f).roundToLong()
        val toAnimator =
                ValueAnimator.ofFloat(0f, 1f).setDuration(toAnimatorDuration)
        toAnimator.interpolator = LinearInterpolator()
        val waitAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration - toAnimatorDuration)
        keyIndexes.forEachIndexed { index, item ->
            (this.getChildAt(item - 1) as? NSHMaskKeyView)?.addGuideView(
                beat,
                noteAnimatorConfigList[index],
                animatorSet,
                toAnimator
            )
        }
        animatorSet.playSequentially(toAnimator, waitAnimator)
        animatorSet.start()
        // 取消与结束共用同一个标记
        val cancelled = Ref.BooleanRef()
        val listener = NoteAnimatorListener(
            animatorSet,
            cancelled,
            cancelled,
            animatorSet,
            onEnd,
            beat
        )
        animatorSet.addListener(listener)
        // Any earlier set for an equal beat is cancelled before the new set is stored, so the new
        // one is not affected.
        cancelAnimation(beat)
        animators[beat] = CancelableAnimatorSet(
            animatorSet, beat, onEnd
        )
    }

    /**
     * Calls onEnd with the beat only when the set finishes without being cancelled.
     */
    private class NoteAnimatorListener(
            val animatorSet: Animator,
            val cancelled: Ref.BooleanRef,
            val cancelledFlag: Ref.BooleanRef,
            val animator: Animator,
            val onEnd: ((BeatItem) -> Unit)?,
            val beat: BeatItem,
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            if (cancelled.element) {
                return
            }
            onEnd?.invoke(beat)
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelledFlag.element = true
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Cancelling fires each listener's cancel path, so none of these beats gets its onEnd
     * callback.
     */
    fun cancelAnimations() {
        if (animators.isEmpty()) return
        animators.values.forEach {
            it.animator.cancel()
        }
        animators.clear()
    }

    /**
     * In edit mode it only sets a 50 dp top margin for preview. Otherwise observeForever must be
     * balanced by the removal in onDetachedFromWindow. If the LiveData already holds a value, it
     * is delivered at once and relays out the keys.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            (layoutParams as? MarginLayoutParams)?.topMargin = 50.dpToPx(context)
            return
        }
        getSharedViewModel().getViewConfigLiveData().observeForever(viewModelObserver)
        updateBottomMargin()
    }

    /**
     * Cancelling here also means no pending onEnd callbacks run after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
        getSharedViewModel().getViewConfigLiveData().removeObserver(viewModelObserver)
    }

    /**
     * Used only from attach and detach, so it is initialized by then even though it is declared
     * after init.
     */
    private val viewModelObserver: Observer<ViewConfig> = Observer {
        applyViewModel(this, it)
    }

    fun cancelAnimation(item: BeatItem) {
        animators.remove(item)?.animator?.cancel()
    }

    companion object {
        private const val TAG = "SheetMusic-NSHKeyContainerView"

        /**
         * Replaces the stored config, then recomputes key sizes and the bottom margin from it.
         */
        private fun applyViewModel(view: NSHKeyContainerView, vm: ViewConfig) {
            view.state = vm
            view.updateLayout()

        }
    }

    private fun layoutTmp() {
    }

    /**
     * Repeats the init grid formula for the current config. It assumes children 0 to 35 are still
     * the keys with FrameLayout LayoutParams, since the cast would throw otherwise. The padding
     * values are only logged.
     */
    private fun updateLayout() {
        updateBottomMargin()
        layoutTmp()
        val w = keyWidth(state.keyWidthRate * 1f)
        val h = keyHeight(state.keyHeightRate * 1f)
        for (i in 0 until 36) {
            val row = i / 12
            val column = i % 12
            val item = getChildAt(i)
            val params = item.layoutParams as LayoutParams
            params.width = w
            params.height = h
            params.gravity = Gravity.START or Gravity.TOP
            params.topMargin = row * h
            params.leftMargin = column * w
            item.layoutParams = params
        }
        val paddingStart = this.paddingStart
        val paddingEnd = this.paddingEnd
        val paddingTop = this.paddingTop
        val padingBottom = this.paddingBottom
        val inPaddingStart = this.insetView?.paddingStart
        val inPaddingEnd = this.insetView?.paddingEnd
        val inPaddingTop = this.insetView?.paddingTop
        val inPaddingBottom = this.insetView?.paddingBottom
        Logger.i(
            TAG,
            "updateLayout getpadding: $paddingStart, $paddingEnd, $paddingTop, $padingBottom, $inPaddingStart, $inPaddingEnd, $inPaddingTop, $inPaddingBottom"
        )
    }

    /**
     * The margin is any letterbox bar below the shown video, plus bottomMarginRate of the shown
     * short side, plus bottomOffset through scaledPx. Without a video size, the parent's short
     * side is used. The value is only applied when the layout params are MarginLayoutParams.
     */
    private fun updateBottomMargin() {
        val parentSize = getParentSize() ?: ScreenUtils.getScreenSize(context)
        val maxParentPoint = max(parentSize.x, parentSize.y)
        val minParentPoint = min(parentSize.x, parentSize.y)
        Logger.i(TAG, "video:" + videoSize + " parent:" + parentSize)
        var margin: Float
        if (videoSize == null || videoSize.x <= 0 || videoSize.y <= 0) {
            // 没有视频分辨率
            margin = minParentPoint * state.bottomMarginRate
        } else {
            val maxVideoPoint = max(videoSize.x, videoSize.y)
            val minVideoPoint = min(videoSize.x, videoSize.y)
            // Cross-multiplying compares the two aspect ratios without division. A 2000x1200
            // parent with 2400x1080 video gives 2,880,000 > 2,160,000, so the video is wider. The
            // video is scaled to 2000x900 and the margin then adds the (1200-900)/2 = 150 px bar.
            if (maxVideoPoint * minParentPoint > maxParentPoint * minVideoPoint) {
                // 视频更宽
                val shownVideoMin = minVideoPoint * maxParentPoint / maxVideoPoint.toFloat()
                // Continuing the example above with a rate of 0.1: 150 + 900*0.1 gives a margin of
                // 240 px before the offset is added.
                margin = (minParentPoint - shownVideoMin) / 2f + (shownVideoMin * state.bottomMarginRate)
            } else {
                // 容器更宽
                margin = minParentPoint * state.bottomMarginRate
            }
        }
        (layoutParams as? MarginLayoutParams)?.bottomMargin =
            (margin + scaledPx(state.bottomOffset)).roundToInt()
    }
}
