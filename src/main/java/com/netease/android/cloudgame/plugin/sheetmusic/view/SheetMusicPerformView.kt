/*
 * Renders a sheet-music performance panel with three modes: practice, where the sheet advances
 * only after the right keys are pressed; play, where an animator scrolls the bars at the chosen
 * bpm; and score, where the same kind of timing drives chord animations whose judged results are
 * added up and uploaded. Mode changes go through setMode and applyModeUi, which stop the running
 * animators before the views are set up again. Scroll callbacks update currentIndex, currentNotes
 * and shouldJudge, and onNoteInput reads those three to decide whether key input counts. Leaving a
 * mode, or detaching, reports how long the previous mode lasted.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import app.contract.UserInfoService
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.text.color
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.api.sheetmusic.model.ScoreLevel
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.floatwindow.FloatWindowPermission
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.BeatLineAltAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.SheetMusicScoreResultDialog
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicDialogHelper
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.BpmListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.CountDownPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.PerformProgressListPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.ProgressListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicBpmPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicLayoutPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
import app.sheetmusic.binding.ScorePanelBinding
import floatwindow.touch.GameFloatTouchHelper
import animation.AnimationHelper
import java.util.ArrayDeque
import app.res2.ServiceLocator
import logging.Logger
import funccheck.SheetMusicFuncChecker
import app.report.ReportServiceHolder
import plugin.sheetmusic.model.SheetMusicHolder
import model.BeatItem
import model.SheetMusic
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils

@SuppressLint("NotifyDataSetChanged")
class SheetMusicPerformView(
    context: Context,
    attrs: AttributeSet? = null,
    private val model: SheetMusic,
    initialMode: PerformMode? = null
) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Largest gap allowed between the first and last press of a chord for it to count as one
         * input; for example, presses at 1000, 1030 and 1070 ms span 70 ms and pass.
         */
        internal const val ELAPSED_REALTIME_TOLERANCE_MS = 80L
    }

    private val binding = ScorePanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = BeatLineAltAdapter(context)
    private val itemSpacingPx: Int = 8.dpToPx(context)
    private val keyWidthPx: Int = 80.dpToPx(context)
    /**
     * Horizontal step of one bar: key width plus the gap that the item decoration puts before
     * every item after the first. Scroll offsets in the scroll callbacks are compared against this
     * value.
     */
    private val itemWidthPx: Int = keyWidthPx + itemSpacingPx
    private val paddingPx: Int = 12.dpToPx(context)
    private val beats: List<BeatItem> = model.notes
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * -1 means no bar is selected yet; play mode stores Int.MIN_VALUE, so that getOrNull yields no
     * bar and no notes.
     */
    private var currentIndex = -1

    /**
     * Notes of the bar being judged; when empty, onNoteInput ignores every press.
     */
    private var currentNotes = listOf<Int>()
    /**
     * Sliding window of recent presses as (note, uptime ms), trimmed to the size of the current
     * chord in onNoteInput.
     */
    private val playedNotes = ArrayDeque<Pair<Int, Long>>(4)
    private var playAnimator: Animator? = null
    private var practiceAnimator: ValueAnimator? = null
    private var fadeAnimator: Animator? = null
    private var sessionStartAt = System.currentTimeMillis()
    /**
     * Length of one beat in ms, set to 60 / bpm * 1000 when play or score starts; at 120 bpm this
     * is 500.
     */
    private var beatsIntervalMs = 0f
    /**
     * Gate for key input: onNoteInput judges nothing while this is false.
     */
    private var shouldJudge = false
    /**
     * Set when the bpm changes; the next bar change in onPracticeScroll then rebuilds the play
     * animator so that the new rate takes effect.
     */
    private var hasScrolled = false

    /**
     * The score switch can appear only when the sheet itself allows scoring and the remote config
     * flag equals "1".
     */
    private val autoPlayEnable = model.isScoreEnabled && "1" == SheetMusicConfig.getString("score_model_switch")
    private var scrollHelper = SheetMusicScroller(itemWidthPx)

    private var mode = PerformMode.PRACTICE
    private var playStatus = PlayStatus.READY
        set(value) {
            field = value
            binding.iconView.setImageLevel(value.imgLevel)
        }
    private var scoreStatus = ScoreStatus.READY

    private val lifecycleOwner: LifecycleOwner = ViewLifecycleOwner(this)
    /**
     * Resolved lazily from the host activity's store and factory, so that other components of that
     * activity get the same instance; without an owner, a fresh store is used and nothing is
     * shared.
     */
    private val sharedViewModel: SheetMusicSharedViewModel by lazy {
        val owner = findFragmentActivity(context) as? ViewModelStoreOwner
        val ownerStore = owner?.viewModelStore ?: ViewModelStore()
        val fragmentActivity = findFragmentActivity(context) as? HasDefaultViewModelProviderFactory
        val actualFactory = fragmentActivity?.defaultViewModelProviderFactory
            ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        ViewModelLazy(
            viewModelClass = SheetMusicSharedViewModel::class,
            storeProducer = { ownerStore },
            factoryProducer = { actualFactory }
        ).value
    }
    private val bpmListener = SheetMusicLayoutPresenter(lifecycleOwner, binding, sharedViewModel)
    private val rateListener = SheetMusicBpmPresenter(binding.controlsLayout, binding.subtitleView, model.bpm)
    private val progressListener = PerformProgressListPresenter(binding.progressContainer, binding.progressList, binding.separator)
    private val countDownAnimator = CountDownPresenter(binding.headerBinding) { onPlayAreaTap() }
    private var floatWindowTouchHelper: GameFloatTouchHelper? = null

    /**
     * Read once at construction, so the view stays in float-window handling for its whole life.
     */
    private val inFloatWindow = FloatWindowUtils.isViewDetached(this)

    private val practice: Boolean
        get() = mode == PerformMode.PRACTICE

    init {
        AnimationHelper.init()
        // Styles have to be assigned before setupRecyclerView hands the beats to the adapter.
        assignBeatStyles()
        // An explicit initialMode wins; otherwise a saved value equal to PRACTICE's ordinal
        // selects practice, and any other value, including the default 0 when it differs, selects
        // play.
        mode = initialMode ?: if (ServiceLocator.get<UserInfoService>(UserInfoService::class.java)
                .loadAccountInt(AccountKey.SHEET_MUSIC_PERFORM_MODE, 0) == PerformMode.PRACTICE.ordinal) PerformMode.PRACTICE else PerformMode.PLAY
        // A float-window panel never starts in practice or score mode.
        if (inFloatWindow && mode != PerformMode.PLAY) mode = PerformMode.PLAY
        binding.keyContainer.insetView = binding.spacer
        binding.keyContainer.resetKeys()
        // Every key press goes through onNoteInput, which checks it against the current bar.
        binding.keyContainer.onNoteDownListener = { onNoteInput(it) }
        binding.pitchLabel.setDebouncedClickListener {
            sharedViewModel.toggleSizeType()
            val map = hashMapOf<String, Any>().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
            ReportServiceHolder.service.userV2("size_change", map)
        }
        binding.statusView.setDebouncedClickListener {
            SheetMusicFuncChecker.check(context, SheetMusicFunc.MODE) { toggleMode() }
            val map = hashMapOf<String, Any>().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
            ReportServiceHolder.service.userV2("mode_click", map)
        }
        binding.durationView.setDebouncedClickListener { onLikeClick() }
        binding.titleView.setDebouncedClickListener { postSheetMusicEvent() }
        // Not debounced, unlike the other buttons, so quick taps can toggle between pause and
        // resume.
        binding.iconView.setOnClickListener { onPlayButtonClick() }
        binding.playIcon.setDebouncedClickListener {
            // Captured before applyModeUi, because applyModeUi stops playback and isPlayingNow
            // would then report false.
            val shouldPlay = isPlayingNow()
            applyModeUi()
            if (shouldPlay) postStartPlay()
            // In score mode a restart goes back to the countdown instead of starting at once.
            if (mode == PerformMode.SCORE) startScoreCountdown()
            val map = hashMapOf<String, Any>().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
            ReportServiceHolder.service.userV2("restart_click", map)
        }
        binding.iconView.setImageLevel(playStatus.ordinal)
        binding.modeIcon.setDebouncedClickListener {
            val map = hashMapOf<String, Any>().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
            ReportServiceHolder.service.userV2("play_click", map)
            SheetMusicFuncChecker.check(context, SheetMusicFunc.SCORE) { startScoreModeFlow() }
        }
        // Reports the event first, then asks the function checker; a null check result returns
        // without changing the mode.
        binding.autoPlaySwitch.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, isOn: Boolean, boolChecked: Boolean) {
                val event = if (boolChecked) "start_score" else "end_score"
                val map = buildReportMap().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
                ReportServiceHolder.service.userV2(event, map)
                if (SheetMusicFuncChecker.check(context, SheetMusicFunc.SCORE) == null) return
                if (boolChecked) startScoreModeFlow() else restartFromScore()
            }
        })
        // Total number of notes the score view can judge; a beat with null notes adds zero.
        binding.scoreView.setTotalCount(beats.sumOf { it.notes?.size.intOrZero() })
        bindBpmListener()
        bindScoreListener()
        setupRecyclerView(binding)
        bpmListener.setupLayout()
        updateLikeText()
        applyModeUi()
        bpmListener.updateViews()
        updateScoreSwitch()
        // Deferred to the message queue so that the countdown starts only after construction has
        // finished.
        if (!practice) postStartPlay()
    }

    /**
     * Sets the bar under judgment. An out-of-range index such as Int.MIN_VALUE or -1 leaves no
     * bar, so the keys lose their highlight and currentNotes becomes empty. keepOverlapHighlight
     * becomes shouldJudge directly, so passing false turns off input judging.
     */
    private fun selectBar(newIndex: Int, keepOverlapHighlight: Boolean = true) {
        currentIndex = newIndex
        val item = beats.getOrNull(newIndex)
        binding.keyContainer.highlight(item, practice)
        currentNotes = item?.notes?.toList().orEmpty()
        shouldJudge = keepOverlapHighlight
    }

    /**
     * Switches to play only if needed, then starts the countdown; when the countdown ends it calls
     * onPlayAreaTap, which starts the scroll.
     */
    private fun startPlayMode() {
        setModeIfChanged(PerformMode.PLAY)
        countDownAnimator.start()
    }

    /**
     * Hides the score button and score view while the countdown runs; startScore is then called
     * through onPlayAreaTap.
     */
    private fun startScoreCountdown() {
        scoreStatus = ScoreStatus.COUNTDOWN
        countDownAnimator.start()
        binding.modeIcon.visibility = View.GONE
        binding.scoreView.hide()
    }

    /**
     * Starts the play-mode scroll at the bpm from the bpm presenter and returns false when the
     * scroller gives no animator. autoScroll=false is used for restarts in the middle of a piece
     * after a bpm change, so key animations already running are kept.
     */
    private fun startPlay(autoScroll: Boolean = true): Boolean {
        cancelPlayAnimator()
        if (autoScroll) clearKeyHighlights()
        // Last bar that has notes, so the scroll ends there rather than on trailing rests; for
        // beats whose notes stop at index 5 of 8, this gives 5. With no bar holding notes it falls
        // back to size - 1.
        val lastValidIndex = beats.indexOfLast { !it.notes.isNullOrEmpty() }.let { if (it > -1) it else beats.size - 1 }

        val rate = rateListener.getBpm()
        playAnimator = scrollHelper.createScrollAnimator(
            rate,
            binding.sheetList,
            paddingPx,
            lastValidIndex,
            keyWidthPx,
            if (autoScroll) 1 else 0
        ) { s, index, offset, scroll ->
            if (!s) binding.sheetList.scrollBy(scroll, 0)
            // The per-frame callback drives bar changes and the judge window through
            // onPracticeScroll, in play mode as well.
            onPracticeScroll(index, offset)
        } ?: return Logger.i("SheetMusicPerformView", "maybe end").let { false }
        // Cleared here so that only a bpm change made after this start triggers a rebuild.
        hasScrolled = false
        beatsIntervalMs = 60.0f / rate * 1000
        playAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // Natural end returns to READY, so the next tap on the play button starts again from
            // the countdown.
            override fun onAnimationEnd(animation: Animator) { playStatus = PlayStatus.READY }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}

        })
        playStatus = PlayStatus.PLAYING
        playAnimator?.start()
        return true
    }

    /**
     * Score-mode counterpart of startPlay. It always uses the sheet's own bpm rather than the
     * adjusted rate, and it passes zero padding and no list because the sheet list is hidden in
     * score mode.
     */
    private fun startScore(): Boolean {
        scoreStatus = ScoreStatus.SCORING
        cancelPlayAnimator()
        clearKeyHighlights()
        val lastValidIndex = beats.indexOfLast { !it.notes.isNullOrEmpty() }.let { if (it > -1) it else beats.size - 1 }
        val rate = model.bpm
        playAnimator = scrollHelper.buildScrollAnimator(rate, 0, 0, lastValidIndex, keyWidthPx, 1) { _, index, offset, _ ->
            onScoreScroll(index, offset)
        } ?: return Logger.i("SheetMusicPerformView", "maybe end").let { false }
        // Lets the end listener tell a natural finish from a cancel; a cancel comes from
        // applyModeUi or stopPlayback and must not submit a score.
        var isCancelled = false
        playAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Waits one more beat before submitting, so the judgment of the last chord can
                // still reach the score view.
                if (!isCancelled) postDelayed({ submitScoreIfScoring() }, beatsIntervalMs.toLong())
            }
            override fun onAnimationCancel(animation: Animator) { isCancelled = true }
            override fun onAnimationStart(animation: Animator) {}

        })
        // Set before start, so the first onScoreScroll call already has the right chord animation
        // length.
        beatsIntervalMs = 60.0f / rate * 1000
        playAnimator?.start()
        return true
    }

    /**
     * The animator is built once and reused; cancelling first makes a repeated PERFECT restart the
     * flash from the beginning.
     */
    private fun showFadeAnimation() {
        cancelFadeAnimator()
        if (fadeAnimator == null) {
            // Five alpha keyframes spread evenly over 500 ms: fade in over the first 125 ms, hold
            // for 250 ms, fade out over the last 125 ms.
            val toAlpha0Animator = ObjectAnimator.ofFloat(binding.bottomDivider, View.ALPHA, 0f, 1f, 1f, 1f, 0f)
            toAlpha0Animator.duration = 500
            toAlpha0Animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) { binding.bottomDivider.visibility = View.GONE }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) { binding.bottomDivider.visibility = View.VISIBLE }
            })
            fadeAnimator = toAlpha0Animator
        }
        fadeAnimator?.start()
    }

    /**
     * Adds spacing around the bars and keeps the decoration in step with the list width.
     */
    private fun setupRecycler(panel: ScorePanelBinding) {
        // Often 0 at this point; the layout listener below fills in the real width.
        var measureWidth = panel.sheetList.width
        panel.sheetList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                when (position) {
                    // With a single item this branch wins, so that item gets no trailing inset.
                    0 -> outRect.set(paddingPx, 0, 0, 0)
                    // A trailing inset of list width minus padding lets the last bar scroll to the
                    // same left position as every other bar.
                    adapter.itemCount - 1 -> outRect.set(itemSpacingPx, 0, measureWidth - paddingPx, 0)
                    else -> outRect.set(itemSpacingPx, 0, 0, 0)
                }
            }
        })

        panel.sheetList.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            if (right - left != measureWidth) {
                measureWidth = right - left
                // Posted because item decorations cannot be invalidated during the layout pass
                // that reported the new width.
                panel.sheetList.post { panel.sheetList.invalidateItemDecorations() }
            }
        }
    }

    private fun stopPlayback() {
        resetPlayback()
        cancelFadeAnimator()
    }

    private fun clearKeyHighlights() {
        binding.keyContainer.cancelAllAnimations()
    }

    /**
     * Cancels both scroll animators, the key animations and the countdown, but not the fade flash;
     * stopPlayback adds that.
     */
    private fun resetPlayback() {
        cancelPracticeAnimator()
        cancelPlayAnimator()
        clearKeyHighlights()
        countDownAnimator.stop()
    }

    private fun updateLikeText() {
        binding.durationView.setText(if (model.isLiked) PluginStringRes.likedText else PluginStringRes.likeText)
    }

    private fun cancelPlayAnimator() {
        playAnimator?.cancel()
        playAnimator = null
    }

    private fun cancelPracticeAnimator() {
        practiceAnimator?.cancel()
        practiceAnimator = null
    }

    private fun cancelFadeAnimator() {
        fadeAnimator?.cancel()
    }

    /**
     * Rebuilds the view for the current mode; stopPlayback runs first, so any running scroll or
     * countdown ends before views change.
     */
    private fun applyModeUi() {
        stopPlayback()
        binding.apply {
            when (mode) {
                PerformMode.PRACTICE -> {
                    subtitleView.visibility = View.GONE
                    iconView.visibility = View.GONE
                    sheetList.visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE
                    progressContainer.visibility = View.VISIBLE
                    modeIcon.visibility = View.GONE
                    scoreView.visibility = View.GONE

                    // Practice starts on the first bar that has notes; with none, no bar is
                    // selected.
                    val nextBar = findNextValidBarIndex(0)
                    if (nextBar > -1) {
                        selectBar(nextBar)
                        scrollToBar(nextBar)
                    }
                }
                PerformMode.PLAY -> {
                    subtitleView.visibility = View.VISIBLE
                    iconView.visibility = View.VISIBLE
                    sheetList.visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE
                    progressContainer.visibility = View.VISIBLE
                    modeIcon.visibility = View.GONE
                    scoreView.visibility = View.GONE
                    // Play mode leaves input judging off; scrolling turns it on through the judge
                    // window.
                    selectBar(Int.MIN_VALUE, false)
                    scrollToBar(0)
                    keyContainer.highlight(null)
                }
                PerformMode.SCORE -> {
                    subtitleView.visibility = View.GONE
                    iconView.visibility = View.GONE
                    sheetList.visibility = View.GONE
                    divider.visibility = View.GONE
                    progressContainer.visibility = View.GONE
                    scoreView.visibility = View.VISIBLE
                    modeIcon.visibility = View.VISIBLE
                    scoreView.reset()
                    // Also reset after a successful upload, so the next run starts from a clean
                    // score.
                    scoreStatus = ScoreStatus.READY
                }
            }
            updateScoreSwitch()
        }
        // Every mode other than practice, score included, shows the play-mode text here.
        binding.statusView.text = SpannableStringBuilder()
            .append(getString(PluginStringRes.modeLabel))
            .append(" ")
            .color(getColor(PluginColorRes.highlightColor)) {
                if (practice) {
                    append(getString(PluginStringRes.practiceMode))
                } else {
                    append(getString(PluginStringRes.playMode))
                }
            }
    }

    private fun updateScoreSwitch() {
        // The switch is hidden in practice and otherwise shows on only while in score mode.
        if (autoPlayEnable && !practice) {
            binding.autoPlaySwitch.visibility = View.VISIBLE
            binding.autoPlaySwitch.setIsOn(mode == PerformMode.SCORE)
        } else binding.autoPlaySwitch.visibility = View.GONE
    }

    /**
     * In play mode a correct input just clears the current bar's highlight and key animation, so
     * the bar is not judged twice.
     */
    private fun resetPracticeHighlight() {
        shouldJudge = false
        binding.keyContainer.highlight(null)
        binding.keyContainer.clearAnimation(beats.getOrNull(currentIndex))
    }

    /**
     * True only when the play animator has started and is not paused, and only in play mode.
     */
    private fun isPlayingNow() = mode == PerformMode.PLAY && playAnimator?.isStarted == true && playAnimator?.isPaused == false

    private fun onPlayAreaTap() {
        when (mode) {
            // A false result means the scroller had nothing left to play; if the list is not at
            // the start, it is rewound and play is retried on the next message, after the scroll
            // has applied.
            PerformMode.PLAY -> if (!startPlay()){
                if (binding.sheetList.canScrollHorizontally(-1)) {
                    scrollToBar(0)
                    postDelayed({ startPlay() }, 0)
                }
            }
            PerformMode.SCORE -> startScore()
            else -> {}
        }
    }

    /**
     * Called when dragging on the progress list stops; it shows the list again, which
     * pauseAndResetScroll hid. Practice selects the chosen bar for judging, while play only
     * scrolls to it and keeps judging off.
     */
    private fun onPracticeIndexSelected(index: Int) {
        binding.listContainer.visibility = View.VISIBLE
        binding.divider.visibility = View.VISIBLE
        if (practice) {
            if (index > -1) {
                selectBar(index)
                scrollToBar(index)
            }
        } else {
            if (index > -1) {
                selectBar(Int.MIN_VALUE, false)
                scrollToBar(index)
                binding.keyContainer.highlight(null)
            }
        }
    }

    // Chord input counts only when every pressed note belongs to the current bar and all were played within the tolerance
    private fun onNoteInput(note: Int) {
        if (currentNotes.isEmpty() || !shouldJudge) return
        // A single-note bar needs only one matching press, with no timing check.
        if (currentNotes.size == 1) {
            if (note == currentNotes[0]) handlePlayAction()
        } else {
            playedNotes.add(Pair(note, SystemClock.uptimeMillis()))
            // Negative when fewer presses than chord notes are stored, in which case repeat does
            // nothing.
            val overflow = playedNotes.size - currentNotes.size
            repeat(overflow) { playedNotes.pollFirst() }
            if (playedNotes.size == currentNotes.size) {
                val elapsed = playedNotes.last.second - playedNotes.first.second
                // Checked both ways: every press must be in the chord and every chord note must
                // have been pressed, so repeating one note (60, 60, 64 against 60, 64, 67) fails.
                val allInChord = playedNotes.all { currentNotes.contains(it.first) } &&
                    currentNotes.all { note -> playedNotes.any { it.first == note } }
                if (elapsed <= ELAPSED_REALTIME_TOLERANCE_MS && allInChord) handlePlayAction()
            }
        }
    }

    private fun scrollToBar(position: Int) {
        // Every bar but the first is placed 4 dp in from the list edge.
        val offset = if (position == 0) 0 else 4.dpToPx(context)
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    private fun postStartPlay() {
        postDelayed({ startPlayMode() }, 0)
    }

    private fun setMode(newMode: PerformMode) {
        // Reports the time spent in the outgoing mode before switching; setting the same mode
        // reports nothing but still re-applies the UI.
        if (mode != newMode) reportModeDuration(mode)
        mode = newMode
        applyModeUi()
    }

    private fun postSheetMusicEvent() {
        EventBuses.globalBus.post(SheetMusicHolder.INSTANCE)
    }

    private fun startScoreModeFlow() {
        setModeIfChanged(PerformMode.SCORE)
        startScoreCountdown()
    }

    private fun handlePlayAction() {
        // Practice advances to the next bar after a correct input; the other modes only clear the
        // highlight.
        if (practice) animatePracticeAdvance() else resetPracticeHighlight()
    }

    private fun toggleMode() {
        // setMode runs first, so the value saved below reflects the new mode: 1 when not in
        // practice, 0 for practice.
        setMode(if (practice) PerformMode.PLAY else PerformMode.PRACTICE)
        ServiceLocator.get<UserInfoService>(UserInfoService::class.java)
            .saveAccountInt(AccountKey.SHEET_MUSIC_PERFORM_MODE, if (!practice) 1 else 0)
    }

    private fun setModeIfChanged(newMode: PerformMode) {
        if (mode != newMode) setMode(newMode)
    }

    /**
     * Calls like or unlike and flips the local flag and label right away, with no check of the
     * call's outcome; only a like is reported.
     */
    private fun onLikeClick() {
        if (model.isLiked) {
            ServiceLocator.getService<ScoreHistoryService>("sheetmusic", ScoreHistoryService::class.java)
                .unlike(SheetMusicConfig.platformType(), model.musicId.orEmpty())
        } else {
            ServiceLocator.getService<ScoreHistoryService>("sheetmusic", ScoreHistoryService::class.java)
                .like(SheetMusicConfig.platformType(), model.musicId.orEmpty())
            val map = buildReportMap().also {
                it["creator_uid"] = model.creatorUid.orEmpty()
                SheetMusicShareUtils.addFloatModeParam(it, context)
                SheetMusicShareUtils.addMusicSheetCode(it)
            }
            ReportServiceHolder.service.userV2("like_click", map)
        }
        model.isLiked = !model.isLiked
        updateLikeText()
    }

    private fun onPlayButtonClick() {
        val map = hashMapOf<String, Any>().also { SheetMusicShareUtils.addFloatModeParam(it, context) }
        ReportServiceHolder.service.userV2("play_click", map)
        // READY starts the countdown, PLAYING pauses and PAUSE resumes; READY and PAUSE share icon
        // level 0.
        when (playStatus) {
            PlayStatus.READY -> startPlayMode()
            PlayStatus.PLAYING -> pausePlayback()
            PlayStatus.PAUSE -> resumePlayback()
        }
    }

    private fun buildReportMap() = hashMapOf<String, Any>().apply {
        this["gamecode"] = SheetMusicShareUtils.getSessionKeyFromView(this@SheetMusicPerformView)
        this["music_id"] = model.musicId.orEmpty()
    }

    /**
     * Both the delayed end-of-run callback and restartFromScore call this; because submitScore
     * sets SAVING, only the first call submits.
     */
    private fun submitScoreIfScoring() {
        if (mode == PerformMode.SCORE && scoreStatus == ScoreStatus.SCORING) submitScore()
    }

    private fun restartFromScore() {
        // Has to run before setMode, because once the mode becomes PLAY the guard no longer
        // passes; setMode then cancels the score animator, so its end listener skips the delayed
        // submit.
        submitScoreIfScoring()
        setMode(PerformMode.PLAY)
    }

    /**
     * Returns the first index from start onward whose bar has notes, or -1; a start at or beyond
     * the size gives -1.
     */
    private fun findNextValidBarIndex(start: Int): Int {
        for (index in start until beats.size) if (beats[index].notes?.isNotEmpty() == true) return index
        return -1
    }

    /**
     * Alternates GREEN and BLUE over the bars that have notes; rests get NONE but do not break the
     * alternation, so notes, rest, notes, notes become GREEN, NONE, BLUE, GREEN.
     */
    private fun assignBeatStyles() {
        var previousStyle = BeatStyle.NONE
        beats.forEach {
            when {
                it.notes.isNullOrEmpty() -> it.style = BeatStyle.NONE
                else -> {
                    val target = if (previousStyle == BeatStyle.GREEN) BeatStyle.BLUE else BeatStyle.GREEN
                    it.style = target
                    previousStyle = it.style
                }
            }
        }
    }

    /**
     * Per-frame callback in score mode. On each new bar it starts the next bar's chord animation
     * over two beats, and that animation's callback adds the judged results to the score view. It
     * then runs the same judge window as onPracticeScroll.
     */
    private fun onScoreScroll(index: Int, scrollOffset: Int) {
        if (currentIndex != index) {
            currentIndex = index
            val currentItem = beats.getOrNull(currentIndex)
            currentNotes = currentItem?.notes?.toList().orEmpty()
            val nextItem = beats.getOrNull(currentIndex + 1)
            if (nextItem?.notes?.isNotEmpty() == true) {
                binding.keyContainer.animateChord(nextItem, (beatsIntervalMs * 2).toLong()) { item ->
                    val scores = item.results
                    if (scores.isNotEmpty()) {
                        // Sum of the score rates of all results for this chord, added to the score
                        // view together with the combined level.
                        val result = scores.sumOf { m -> m.level.scoreRate }
                        // 多个判定结果时：全部完美为完美，全部失误为失误，否则为良好
                        val score = if (scores.size == 1) scores.first().level else if (scores.all { m -> m.level == ScoreLevel.PERFECT }) ScoreLevel.PERFECT else if (scores.all { m -> m.level == ScoreLevel.MISS }) ScoreLevel.MISS else ScoreLevel.GOOD
                        binding.scoreView.addScore(score, result)
                        val view = binding.bottomDivider
                        if (score == ScoreLevel.PERFECT) {
                            // The flash takes the bar's colour from its style ordinal, so GREEN
                            // and BLUE bars flash differently.
                            view.background?.setLevel(item.style.ordinal)
                            showFadeAnimation()
                        }
                    }
                }
            }
        }
        // The judge window is an offset between about 40% of a bar width and a full bar width; for
        // a 176 px step this is roughly 70 to 176 px.
        val halfExceeded = scrollOffset >= itemWidthPx * 0.39999998f
        val fullExceeded = scrollOffset <= itemWidthPx
            // 只允许高亮一次
            if (halfExceeded && fullExceeded) {
                if (!shouldJudge) {
                    shouldJudge = true
                    binding.keyContainer.highlight(beats.getOrNull(currentIndex), false)
                }
            } else {
                if (shouldJudge) {
                    shouldJudge = false
                    binding.keyContainer.highlight(null)
                }
            }
    }

    /**
     * Per-frame callback of the play scroll; index is the bar at the reference position and
     * scrollOffset is how far the scroll has gone into it.
     */
    private fun onPracticeScroll(index: Int, scrollOffset: Int) {
        if (currentIndex != index) {
            currentIndex = index
            val currentItem = beats.getOrNull(currentIndex)
            currentNotes = currentItem?.notes?.toList().orEmpty()
            // After a bpm change the play animator is rebuilt from here at the new rate, without
            // clearing key animations; otherwise the next bar's chord animation starts, lasting
            // two beats.
            if (hasScrolled) startPlay(false)
            else {
                val nextItem = beats.getOrNull(currentIndex + 1)
                if (nextItem?.notes?.isNotEmpty() == true) {
                    binding.keyContainer.animateChord(nextItem, (beatsIntervalMs * 2).toLong())
                }
            }
        }
        // Same window as in score mode; the two branches change shouldJudge and the highlight only
        // on entering or leaving the window.
        val halfExceeded = scrollOffset >= itemWidthPx * 0.39999998f
        val fullExceeded = scrollOffset <= itemWidthPx
            if (halfExceeded && fullExceeded) {
                if (!shouldJudge) {
                    shouldJudge = true
                    binding.keyContainer.highlight(beats.getOrNull(currentIndex), false)
                }
            } else {
                if (shouldJudge) {
                    shouldJudge = false
                    binding.keyContainer.highlight(null)
                }
            }
    }

    /**
     * Called when dragging on the progress list starts: playback stops, the sheet is hidden and
     * the bar at the left padding edge is highlighted and shown in the progress list.
     */
    private fun pauseAndResetScroll() {
        stopPlayback()
        binding.listContainer.visibility = View.INVISIBLE
        binding.divider.visibility = View.GONE
        val convertPosition = binding.sheetList.getChildPositionAtX(paddingPx.toFloat())
        // A position of -1 means no bar was found there, and nothing is highlighted.
        if (convertPosition > -1) {
            setNoteHighlight(convertPosition)
            updateNoteHint(convertPosition)
        }
    }

    /**
     * Pauses the scroll and the key animations together, so that they stay in step when resumed.
     */
    private fun pausePlayback() {
        playStatus = PlayStatus.PAUSE
        playAnimator?.pause()
        binding.keyContainer.pauseAnimations()
    }

    private fun setNoteHighlight(convertPosition: Int) {
        binding.keyContainer.highlight(beats.getOrNull(convertPosition))
    }

    private fun updateNoteHint(convertPosition: Int) {
        progressListener.scrollToItem(convertPosition)
    }

    private fun resumePlayback() {
        // With no animator, for example after stopPlayback, play starts again from the current
        // position instead of resuming.
        if (playAnimator == null) startPlay()
        else {
            playAnimator?.resume()
            binding.keyContainer.resumeAnimations()
            playStatus = PlayStatus.PLAYING
        }
    }

    /**
     * The interval runs from sessionStartAt to now; resetting sessionStartAt afterwards starts
     * timing the next mode.
     */
    private fun reportModeDuration(mode: PerformMode) {
        val map = buildReportMap().also {
            it["in_time"] = sessionStartAt
            it["out_time"] = System.currentTimeMillis()
            it["type"] = mode.reportType
            SheetMusicShareUtils.addFloatModeParam(it, context)
            SheetMusicShareUtils.addMusicSheetCode(it)
        }
        ReportServiceHolder.service.userV2("piano_playing_page_show", map)
        sessionStartAt = System.currentTimeMillis()
    }

    /**
     * Scrolls to the next bar with notes after a correct practice input. With none left, it
     * scrolls the current bar a further key width, and selectBar(-1) then leaves nothing to judge.
     */
    private fun animatePracticeAdvance() {
        shouldJudge = false
        binding.keyContainer.highlight(null)
        val nextValidIndex = findNextValidBarIndex(currentIndex + 1)
        cancelPracticeAnimator()
        val rate = rateListener.getBpm()
        // 距滚动结束不足 0.3 拍时切换到下一小节
        val duration = 60.0f / rate * 1000 * 0.30f
        var animated = false
        practiceAnimator = scrollHelper.createScrollAnimator(
            rate,
            binding.sheetList,
            paddingPx,
            if (nextValidIndex > -1) nextValidIndex else currentIndex,
            if (nextValidIndex <= -1) keyWidthPx else 0
        ) { _, _, _, scroll ->
            binding.sheetList.scrollBy(scroll, 0)
        }?.apply {
            addUpdateListener {
                // The animated flag makes the bar switch happen once, even though the update
                // listener fires every frame.
                if (!animated && this.duration - currentPlayTime < duration) {
                    animated = true
                    selectBar(nextValidIndex)
                }
            }
        }
        practiceAnimator?.start()
    }

    private fun submitScore() {
        // Without an activity nothing is submitted and scoreStatus stays as it was.
        val activity = getActivity(context) ?: return
        // SAVING blocks submitScoreIfScoring from starting a second upload while this one is
        // pending.
        scoreStatus = ScoreStatus.SAVING
        val main = SheetMusicDialogHelper.INSTANCE.createTransparentDialog(activity)
        main.show()
        val score = binding.scoreView.getScore()
        val historyService = ServiceLocator.getService<ScoreHistoryService>("sheetmusic", ScoreHistoryService::class.java)
        historyService.uploadScore(model.musicId.orEmpty(), score, {
            main.dismiss()
            val dialog = SheetMusicScoreResultDialog(activity, score, (it.musicId ?: model.musicId).orEmpty(), it.scoreId.orEmpty())
            dialog.show()
            // Resets the score view and status only if the user is still in score mode when the
            // upload succeeds.
            if (mode == PerformMode.SCORE) applyModeUi()
        }, { _, msg ->
            main.dismiss()
            // Set back to SCORING so that a retry, and the guard in submitScoreIfScoring, can
            // submit again.
            scoreStatus = ScoreStatus.SCORING
            SheetMusicDialogHelper.INSTANCE.buildDialog(
                activity,
                getString(PluginStringRes.saveFailedTitle),
                msg,
                getString(PluginStringRes.retryText),
                getString(PluginStringRes.cancelText),
                { submitScore() },
                null
            ).show()
        })
    }
    /**
     * In a float window it marks the window as attached and reuses one touch helper across
     * attaches; the session timer restarts on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (inFloatWindow) {
            FloatWindowPermission.setWindowDetached(this, false)
            if (this.floatWindowTouchHelper == null) {
                floatWindowTouchHelper = GameFloatTouchHelper(binding)
            }
            floatWindowTouchHelper?.refresh()
        }
        bpmListener.onAttach()
        sessionStartAt = System.currentTimeMillis()
    }

    /**
     * Detaching stops everything and reports the time spent in the current mode.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (inFloatWindow) {
            FloatWindowPermission.setWindowDetached(this, true)
            floatWindowTouchHelper?.clear()
        }
        bpmListener.onDetach()
        rateListener.stopHelper()
        stopPlayback()
        reportModeDuration(mode)
    }

    /**
     * Connects drag events on the progress list: start hides the sheet and pauses, each change
     * moves the highlight and stop selects the bar.
     */
    private fun bindScoreListener() {
        progressListener.listener = (object : ProgressListener {
            override fun onProgressChanged(index: Int) {
                setNoteHighlight(index)
            }

            override fun onProgressStart(index: Int) {
                pauseAndResetScroll()
            }

            override fun onProgressStop(index: Int) {
                onPracticeIndexSelected(index)
            }
        })
        progressListener.bindProgressList(beats, paddingPx.toFloat())
    }

    /**
     * A bpm change only marks hasScrolled; playback pauses while the control is being adjusted and
     * resumes afterwards only if it was playing when the adjustment began.
     */
    private fun bindBpmListener() {
        rateListener.listener = (object : BpmListener {
            private var wasPlaying = false
            override fun onBpmChanged(bpm: Int) {
                hasScrolled = true
            }

            override fun onAdjustStart() {
                wasPlaying = isPlayingNow()
                if (wasPlaying) pausePlayback()
            }

            override fun onAdjustEnd() {
                if (wasPlaying) {
                    resumePlayback()
                    wasPlaying = false
                }
            }
        })
    }

    private fun setupRecyclerView(panel: ScorePanelBinding) {
        panel.sheetList.adapter = adapter
        panel.sheetList.layoutManager = layoutManager
        // With no item animator, bars are not animated when the list is updated.
        panel.sheetList.itemAnimator = null
        setupRecycler(panel)
        adapter.setItems(beats)
        adapter.notifyDataSetChanged()
    }

    enum class PlayStatus(val imgLevel: Int) {
        READY(0), PLAYING(1), PAUSE(0)
    }

    enum class ScoreStatus { READY, COUNTDOWN, SCORING, SAVING }
}
