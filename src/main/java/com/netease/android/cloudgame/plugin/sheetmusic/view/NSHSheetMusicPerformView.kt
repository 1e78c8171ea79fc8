/*
 * Shows a song's bars as a horizontally scrolling strip above an on-screen key panel, and runs it
 * in practice, play or score mode. The bars from musicData feed the strip adapter, the drag
 * progress list and the key panel. Animators built by scrollHelper scroll the strip and report the
 * current bar and in-bar offset to onPracticeScroll or onScoreScroll. Those callbacks set
 * currentBar, currentKeys and keyHighlighted, and onKeyPressed checks presses against them. Every
 * mode change goes through updateModeUi, which first stops all animators and the countdown. In
 * score mode, countdown, startScore, per-bar note animations, scoreAddFor and a final upload run
 * in that order.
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
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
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
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.BeatLineAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.NSHSheetMusicScoreResultDialog
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicDialogHelper
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.BpmListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.CountDownPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.NSHPerformProgressListPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.NSHSheetMusicBpmPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.NSHSheetMusicLayoutPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.ProgressListener
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.AutoSizeHelper
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
import app.sheetmusic.binding.SheetMusicPanelBinding2
import cutout.CutoutManager
import floatwindow.touch.RoomFloatTouchHelper
import funccheck.SheetMusicFuncChecker
import java.util.ArrayDeque
import kotlin.math.max
import logging.Logger
import model.BeatItem
import model.SheetMusic
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import plugin.sheetmusic.model.SheetMusicHolder
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils

/**
 * Takes the sheet to show and an optional starting mode; when initMode is null the mode saved for
 * the account is used, and a detached float window always forces PLAY.
 */
@SuppressLint("NotifyDataSetChanged")
class NSHSheetMusicPerformView(
    context: Context,
    attrs: AttributeSet?,
    private val musicData: SheetMusic,
    initMode: PerformMode?
) : FrameLayout(context, attrs) {

    companion object {
        private const val TAG = "SheetMusic-NSHSheetMusicPerformView"
        /**
         * Longest gap, in ms, between the first and last press of a chord for onKeyPressed to
         * accept it.
         */
        private const val PERFECT_COMBO_THRESHOLD_MS = 80L
    }

    /**
     * imgLevel is the icon drawable level; READY and PAUSE share level 0, so only PLAYING shows
     * the other image.
     */
    enum class PlayStatus(val imgLevel: Int) {
        READY(0), PLAYING(1), PAUSE(0)
    }

    /**
     * SAVING blocks a second upload, because submitIfScoring only acts while the status is
     * SCORING.
     */
    enum class ScoreStatus {
        READY, COUNTDOWN, SCORING, SAVING
    }

    // ── Infrastructure ──
    private var playAnimator: Animator? = null
    /**
     * Drives the short scroll to the next bar in practice mode, kept apart from playAnimator so
     * the two can be cancelled on their own.
     */
    private var practiceAnimator: ValueAnimator? = null
    /**
     * Built once in flashPerfectMark and restarted for every perfect beat.
     */
    private var blinkAnimator: Animator? = null
    private var floatWindowHolder: RoomFloatTouchHelper? = null

    /**
     * Read once in init; in a float window the mode is forced to PLAY and
     * onAttachedToWindow/onDetachedFromWindow also update touchability.
     */
    private var inFloatWindow = false

    private lateinit var binding: SheetMusicPanelBinding2
    private lateinit var adapter: BeatLineAdapter

    // ── Layout constants ──
    private var spacing = 0
    private var itemWidth = 0
    /**
     * Horizontal distance from one bar's start to the next: item width plus the gap the item
     * decoration inserts. At 80dp + 8dp this is 88dp.
     */
    private var itemStride = 0
    /**
     * Left inset of the first bar; also the x at which beginSeek reads the bar under the cursor.
     */
    private var edgeOffset = 0
    private lateinit var bars: List<BeatItem>
    private lateinit var layoutManager: LinearLayoutManager

    // ── State fields ──
    private lateinit var currentKeys: List<Int>
    /**
     * Index of the bar whose keys are being matched; -1 before any bar is reached and
     * Int.MIN_VALUE after PLAY mode clears the selection.
     */
    private var currentBar = 0
    /**
     * Recent key presses with their uptime in ms; holds at most as many entries as the current
     * chord has keys.
     */
    private lateinit var recentPresses: ArrayDeque<Pair<Int, Long>>
    /**
     * Start of the span reported by reportModeChange; reset on attach and after every report.
     */
    private var pageStartTime = 0L
    /**
     * Set when the BPM is changed; at the next bar change onPracticeScroll rebuilds the play
     * animator at the new speed, and startPlay clears the flag again.
     */
    private var manualScroll = false
    /**
     * Gate for onKeyPressed: presses only count while this is true.
     */
    private var keyHighlighted = false
    /**
     * Length of one beat in ms at the speed last used to build a play or score animator.
     */
    private var beatDurationMs = 0f
    /**
     * Score mode is offered only when the sheet allows scoring and the remote switch value is the
     * string "1".
     */
    private var scoreSwitchEnabled = false

    // ── Composition fields ──
    private lateinit var scrollHelper: SheetMusicScroller
    private lateinit var performMode: PerformMode
    private lateinit var playStatus: PlayStatus
    private lateinit var scoreStatus: ScoreStatus
    private lateinit var lifecycleScope: LifecycleOwner
    private lateinit var sharedViewModelLazy: ViewModelLazy<SheetMusicSharedViewModel>
    private lateinit var lifecyclePresenter: NSHSheetMusicLayoutPresenter
    private lateinit var bpmPresenter: NSHSheetMusicBpmPresenter
    private lateinit var noteHintPresenter: NSHPerformProgressListPresenter
    private lateinit var autoPlayer: CountDownPresenter

    // ── Init ──
    init {
        // Inflated with attachToParent true, so the panel becomes this FrameLayout's child.
        binding = SheetMusicPanelBinding2.inflate(LayoutInflater.from(context), this, true)
        adapter = BeatLineAdapter(context)

        spacing = dpToPx(8, context)
        itemWidth = dpToPx(80, context)
        itemStride = itemWidth + spacing
        edgeOffset = dpToPx(12, context)
        bars = musicData.notes
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        currentKeys = emptyList()
        currentBar = -1
        // The 4 is only an initial capacity; the deque grows if a chord has more keys.
        recentPresses = ArrayDeque(4)
        pageStartTime = System.currentTimeMillis()
        scoreSwitchEnabled = musicData.isScoreEnabled && SheetMusicConfig.getString("score_model_switch") == "1"

        scrollHelper = SheetMusicScroller(itemStride)
        // Set to PRACTICE here and replaced further down once the saved or passed-in mode is
        // known.
        performMode = PerformMode.PRACTICE
        playStatus = PlayStatus.READY
        scoreStatus = ScoreStatus.READY
        // The owner is tied to this view rather than to an activity or fragment.
        lifecycleScope = ViewLifecycleOwner(this)
        // Resolved lazily on first use; the first call is in the layout presenter's constructor
        // just below.
        sharedViewModelLazy = ViewModelLazy(
            SheetMusicSharedViewModel::class,
            {
                // With no FragmentActivity a fresh store is used, so the model is not shared with
                // other screens; the lazy keeps that first instance for this view.
                findFragmentActivity(context)?.viewModelStore ?: ViewModelStore()
            },
            {
                (findFragmentActivity(context) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
            }
        )

        lifecyclePresenter = NSHSheetMusicLayoutPresenter(lifecycleScope, binding, getSharedViewModel())
        bpmPresenter = NSHSheetMusicBpmPresenter(binding.controlsLayout, binding.subtitleView, musicData.bpm)
        noteHintPresenter = NSHPerformProgressListPresenter(binding.progressContainer, binding.progressList, binding.separator)
        // The lambda is autoPlayer's callback; autoScrollTick is what starts the play or score
        // animator.
        autoPlayer = CountDownPresenter(binding.headerBinding) { autoScrollTick() }
        inFloatWindow = FloatWindowUtils.isViewDetached(this)

        AutoSizeHelper.reset()
        // Must run before the adapter, progress list and key panel receive bars, since it writes
        // each bar's style.
        assignBeatStyles()

        performMode = if (initMode == null) {
            // Reads the choice saved by toggleMode with default 0; any stored value other than
            // PRACTICE's ordinal restores PLAY.
            if (ServiceLocator.get(UserInfoService::class.java).loadAccountInt(AccountKey.SHEET_MUSIC_PERFORM_MODE, 0)
                == PerformMode.PRACTICE.ordinal
            ) PerformMode.PRACTICE else PerformMode.PLAY
        } else {
            initMode
        }
        // A float window only supports PLAY, so a practice or score request is overridden.
        if (inFloatWindow) {
            if (performMode != PerformMode.PLAY) {
                performMode = PerformMode.PLAY
            }
        }

        binding.keyContainer.insetView = binding.spacer
        binding.keyContainer.resetKeyViews()
        binding.keyContainer.onNoteDownListener = { onKeyPressed(it) }
        val cutOutHeight = CutoutManager.getCutoutHeight(binding.keyContainer)
        Logger.info(TAG, "cutOutHeight $cutOutHeight")
        // Only in a detached window with a non-zero cutout: ROTATION_90 adds a 38dp start margin,
        // ROTATION_270 a 38dp end margin, and other rotations keep the layout margins.
        if (FloatWindowUtils.isViewDetached(binding.keyContainer) && cutOutHeight > 0) {
            val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.rotation
            Logger.info(TAG, "inFloatWindow mode, rotation: $rotation, cutOutHeight: $cutOutHeight")
            if (rotation == Surface.ROTATION_90) {
                binding.keyContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    marginStart = dpToPx(38, context)
                }
            } else if (rotation == Surface.ROTATION_270) {
                binding.keyContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    marginEnd = dpToPx(38, context)
                }
            }
        }
        binding.pitchLabel.setDebouncedClickListener {
            getSharedViewModel().toggleSizeType()
            ReportServiceHolder.service.report("size_change", hashMapOf<String, Any>().apply {
                SheetMusicShareUtils.appendCommonParams(this, context)
            })
        }
        binding.statusView.setDebouncedClickListener {
            // The mode toggles only through the checker's callback; the click report is sent
            // either way.
            SheetMusicFuncChecker.check(context, SheetMusicFunc.MODE) { toggleMode() }
            ReportServiceHolder.service.report("mode_click", hashMapOf<String, Any>().apply {
                SheetMusicShareUtils.appendCommonParams(this, context)
            })
        }
        binding.durationView.setDebouncedClickListener { onLikeClick() }
        binding.titleView.setDebouncedClickListener { postSheetEvent() }
        binding.iconView.setOnClickListener { onPlayClick() }
        // isPlaying must be read before updateModeUi, which cancels the animator and would make it
        // false. The restart is posted so it runs after the reset has finished.
        binding.playIcon.setDebouncedClickListener {
            val playing = isPlaying()
            updateModeUi()
            if (playing) scheduleRestart()
            if (performMode == PerformMode.SCORE) startCountdown()
            ReportServiceHolder.service.report("restart_click", hashMapOf<String, Any>().apply {
                SheetMusicShareUtils.appendCommonParams(this, context)
            })
        }
        // Same restart handling as the play icon; which of the two icons shows depends on the
        // mode.
        binding.pauseIcon.setDebouncedClickListener {
            val playing = isPlaying()
            updateModeUi()
            if (playing) scheduleRestart()
            if (performMode == PerformMode.SCORE) startCountdown()
            ReportServiceHolder.service.report("restart_click", hashMapOf<String, Any>().apply {
                SheetMusicShareUtils.appendCommonParams(this, context)
            })
        }
        // Uses the ordinal; for READY it equals imgLevel, both 0.
        binding.iconView.setImageLevel(playStatus.ordinal)
        binding.autoPlaySwitch.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, fromUser: Boolean, isOn: Boolean) {
                val name = if (isOn) "start_score" else "end_score"
                ReportServiceHolder.service.report(name, createParams().apply {
                    SheetMusicShareUtils.appendCommonParams(this, context)
                })
                // When the check yields null the handler returns after the report and the mode is
                // left unchanged.
                SheetMusicFuncChecker.check(context, SheetMusicFunc.SCORE)
                    ?: return
                // Turning the switch off uploads any running score before the view returns to
                // PLAY.
                if (isOn) enterScoreMode() else finishScoring()
            }
        })
        // Bars with null notes count as zero. For bars holding 1, none and 3 notes the total is 4.
        binding.scoreView.setTotalNotes(bars.sumOf { it.notes?.size ?: 0 })

        bindBpmListener()
        setupNoteListener()
        setupRecyclerAdapter(binding)
        lifecyclePresenter.setupLayout()
        updateLikeText()
        updateModeUi()
        lifecyclePresenter.updateViews()
        updateScoreSwitch()
        // PLAY and SCORE start playback right after construction; practice waits for the user's
        // key presses.
        if (!practice) {
            scheduleRestart()
        }
    }

    /**
     * Upload flow: SAVING is set first so a second end-of-scroll callback cannot upload again.
     * Success shows the result dialog and, if still in score mode, resets the score view through
     * updateModeUi. Failure restores SCORING and offers a retry that calls this method again.
     */
    private fun submitScore() {
        // Without an activity no dialog can be shown, so nothing is uploaded and the status is
        // left as it was.
        val activity = getActivity(context) ?: return

        setScoreStatus(ScoreStatus.SAVING)
        val loadingDialog = SheetMusicDialogHelper.INSTANCE.createTransparentDialog(activity)
        loadingDialog.show()
        val score = binding.scoreView.getScore()
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).uploadScore(musicData.musicId ?: "", score, {
            loadingDialog.dismiss()
            // The server's music id is preferred, then the sheet's, then an empty string.
            NSHSheetMusicScoreResultDialog(activity, score, it.musicId ?: musicData.musicId ?: "",
                it.scoreId ?: "").show()
            // After finishScoring has switched to PLAY this is false, so the PLAY screen is left
            // as it is.
            if (performMode == PerformMode.SCORE) {
                updateModeUi()
            }
        }, { _, errMsg ->
            loadingDialog.dismiss()
            setScoreStatus(ScoreStatus.SCORING)
            SheetMusicDialogHelper.INSTANCE.buildDialog(
                activity,
                getString(PluginStringRes.saveFailedTitle),
                errMsg,
                getString(PluginStringRes.retryText),
                getString(PluginStringRes.cancelText),
                { submitScore() },
                null
            ).show()
        })
    }

    private fun updateLikeText() {
        binding.durationView.setText(
            if (musicData.isLiked)
                PluginStringRes.likedText
            else
                PluginStringRes.likeText
        )
    }

    // ── Mode helpers ──
    private val practice: Boolean get() = performMode == PerformMode.PRACTICE
    private fun getSharedViewModel(): SheetMusicSharedViewModel = sharedViewModelLazy.value

    private fun createParams(): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            this["gamecode"] = SheetMusicShareUtils.getSessionKeyFromView(this@NSHSheetMusicPerformView)
            this["music_id"] = musicData.musicId ?: ""
        }
    }

    /**
     * The like state flips locally straight away, without waiting for the service; only a like,
     * not an unlike, is reported.
     */
    private fun onLikeClick() {
        if (musicData.isLiked) {
            ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
                .unlike(SheetMusicConfig.platformType(), musicData.musicId ?: "")
        } else {
            ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
                .like(SheetMusicConfig.platformType(), musicData.musicId ?: "")
            ReportServiceHolder.service.report("like_click", createParams().apply {
                this["creator_uid"] = musicData.creatorUid ?: ""
                SheetMusicShareUtils.appendCommonParams(this, getContext())
                SheetMusicShareUtils.addMusicSheetCode(this)
            })
        }
        musicData.isLiked = !musicData.isLiked
        updateLikeText()
    }

    private fun onPlayClick() {
        ReportServiceHolder.service.report("play_click", hashMapOf<String, Any>().apply {
            SheetMusicShareUtils.appendCommonParams(this, getContext())
        })
        // One icon cycles through the states: READY starts the countdown, PLAYING pauses and PAUSE
        // resumes the existing animator.
        when (playStatus) {
            PlayStatus.READY -> startPlayback()
            PlayStatus.PLAYING -> pausePlayback()
            PlayStatus.PAUSE -> resumePlayback()
        }
    }

    private fun scheduleRestart() {
        // A zero delay still defers the start to a later main-thread message, after the current
        // click or init work has finished.
        postDelayed({ startPlayback() }, 0L)
    }

    /**
     * The mode is switched before starting, because switchMode's updateModeUi stops autoPlayer; in
     * the other order the countdown would be stopped at once.
     */
    private fun startPlayback() {
        setModeIfChanged(PerformMode.PLAY)
        autoPlayer.start()
    }

    /**
     * autoPlayer's callback, autoScrollTick, later starts the scoring animator; the score view is
     * hidden during the countdown.
     */
    private fun startCountdown() {
        setScoreStatus(ScoreStatus.COUNTDOWN)
        autoPlayer.start(); binding.scoreView.hide()
    }

    /**
     * Builds and starts the PLAY scroll animator at the presenter's current BPM and returns false
     * when the scroller gives none. restart=false keeps note animations already running, as used
     * after a BPM change.
     */
    private fun startPlay(restart: Boolean = true): Boolean {
        cancelPlayAnimator()
        if (restart) clearNoteAnimations()
        // Scrolling stops at the last bar that has notes. With notes in bars 2 and 5 of 10 the
        // target is 5; with no notes anywhere it is the last bar, 9.
        var lastNoteIndex = bars.indexOfLast { !it.notes.isNullOrEmpty() }
        if (lastNoteIndex <= -1) lastNoteIndex = bars.size - 1
        val noteSpeed = bpmPresenter.bpm
        val animator = scrollHelper.createScrollAnimator(
            noteSpeed, binding.sheetList, edgeOffset,
            lastNoteIndex, itemWidth,
            if (restart) 1 else 0
        ) { skipScroll, currentIdx, currentItem, dx ->
            if (!skipScroll) {
                // skipScroll lets the scroller report progress without moving the list.
                binding.sheetList.scrollBy(dx, 0)
            }
            // Bar tracking and key highlighting run on every tick, whether or not the list moved.
            onPracticeScroll(currentIdx, currentItem)
        } ?: run {
            Logger.info(TAG, "maybe end")
            return false
        }
        playAnimator = animator
        manualScroll = false
        // At 120 BPM one beat is 60 / 120 * 1000 = 500 ms; note animations use twice that.
        beatDurationMs = 60f / noteSpeed * 1000

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Android also calls onAnimationEnd after a cancel, so a cancelled run returns the
            // status to READY as well.
            override fun onAnimationEnd(animation: Animator) {
                setPlayStatus(PlayStatus.READY)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        setPlayStatus(PlayStatus.PLAYING)
        animator.start()
        return true
    }

    /**
     * Same stopping bar as startPlay, but uses the sheet's own BPM so the presenter's speed
     * setting does not change scoring. Zero offsets are passed and dx is ignored, since the list
     * is hidden in score mode.
     */
    private fun startScore(): Boolean {
        setScoreStatus(ScoreStatus.SCORING)
        cancelPlayAnimator()
        clearNoteAnimations()
        var lastNoteIndex = bars.indexOfLast { !it.notes.isNullOrEmpty() }
        if (lastNoteIndex <= -1) lastNoteIndex = bars.size - 1
        val bpm = musicData.bpm
        val animator = scrollHelper.buildScrollAnimator(
            bpm, 0, 0,
            lastNoteIndex, itemWidth, 1
        ) { _, currentIdx, currentItem, _ ->
            onScoreScroll(currentIdx, currentItem)
        }?.apply {
            // Android calls onAnimationEnd after onAnimationCancel too; this flag keeps a
            // cancelled run from uploading.
            var canceled = false
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled) {
                        // submit one beat after the scroll has finished
                        postDelayed({
                            // At 100 BPM the upload runs 600 ms after the scroll ends; it does
                            // nothing if the mode or status changed meanwhile.
                            submitIfScoring()
                        }, beatDurationMs.toLong())
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } ?: run {
            Logger.info(TAG, "maybe end")
            return false
        }
        playAnimator = animator
        // Set before start, so the end-of-scroll delay and the note animation lengths use this
        // BPM.
        beatDurationMs = 60f / bpm * 1000
        animator.start()
        return true
    }

    private fun flashPerfectMark() {
        // Cancelling first makes a repeat flash restart from alpha 0 instead of continuing the
        // running one.
        cancelBlink()
        if (blinkAnimator == null) {
            // Alpha keyframes 0, 1, 1, 1, 0 over 500 ms: fade in, hold, fade out, with visibility
            // set by the listener.
            blinkAnimator = ObjectAnimator.ofFloat(binding.bottomDivider, View.ALPHA, 0f, 1f, 1f, 1f, 0f).apply {
                duration = 500
                addListener(object : Animator.AnimatorListener {
                    // Also runs after a cancel, so the mark is hidden until the next start.
                    override fun onAnimationEnd(animation: Animator) {
                        binding.bottomDivider.visibility = GONE
                    }

                    override fun onAnimationStart(animation: Animator) {
                        binding.bottomDivider.visibility = VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }
        blinkAnimator?.start()
    }

    /**
     * Item offsets: the first bar gets edgeOffset on the left, every other bar the spacing, and
     * the last bar a right pad of the list width minus edgeOffset so it can scroll to the cursor.
     */
    private fun setupRecycler() {
        // Read before layout this can be 0; the layout listener below replaces it with the real
        // width.
        var contentWidth = binding.sheetList.width
        binding.sheetList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val index = parent.getChildAdapterPosition(view)
                when (index) {
                    0 -> outRect.set(edgeOffset, 0, 0, 0)
                    // With a single bar, index 0 matches the first branch, so that bar gets no
                    // right pad. A 1000 px list with a 36 px edgeOffset gives the last bar a 964
                    // px right pad.
                    adapter.itemCount - 1 -> outRect.set(spacing, 0, contentWidth - edgeOffset, 0)
                    else -> outRect.set(spacing, 0, 0, 0)
                }
            }
        })
        binding.sheetList.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val newWidth = right - left
            if (newWidth != contentWidth) {
                // the last item's right offset depends on the list width
                contentWidth = newWidth
                // Posted because decorations cannot be invalidated safely from inside a layout
                // pass.
                binding.sheetList.post {
                    binding.sheetList.invalidateItemDecorations()
                }
            }
        }
    }

    private fun cancelPlayAnimator() {
        playAnimator?.cancel()
        playAnimator = null
    }

    private fun cancelPracticeAnimator() {
        practiceAnimator?.cancel()
        practiceAnimator = null
    }

    /**
     * The switch shows only when scoring is enabled and the mode is not practice; it reads as on
     * exactly in SCORE.
     */
    private fun updateScoreSwitch() {
        if (scoreSwitchEnabled && !practice) {
            binding.autoPlaySwitch.visibility = VISIBLE
            binding.autoPlaySwitch.setIsOn(performMode == PerformMode.SCORE)
        } else {
            binding.autoPlaySwitch.visibility = GONE
        }
    }

    private fun cancelBlink() {
        blinkAnimator?.cancel()
    }

    /**
     * Dragging the progress list previews the bar under the thumb, stops playback when the drag
     * starts and jumps to the chosen bar when it ends.
     */
    private fun setupNoteListener() {
        noteHintPresenter.listener = (object : ProgressListener {
            override fun onProgressChanged(index: Int) {
                highlightCursor(index)
            }

            override fun onProgressStart(index: Int) {
                beginSeek()
            }

            override fun onProgressStop(index: Int) {
                endSeek(index)
            }
        })
        noteHintPresenter.bindProgressList(bars, edgeOffset.toFloat())
    }

    /**
     * The saved value is read after the switch, so it reflects the new mode: 1 for PLAY, 0 for
     * PRACTICE. init turns it back into a mode.
     */
    private fun toggleMode() {
        switchMode(
            if (practice)
                PerformMode.PLAY
            else
                PerformMode.PRACTICE
        )
        ServiceLocator.get(UserInfoService::class.java).saveAccountInt(AccountKey.SHEET_MUSIC_PERFORM_MODE,
            if (!practice)
                1
            else
                0
            )
    }

    /**
     * Skips switchMode, and so the full reset and report, when the mode is already current.
     */
    private fun setModeIfChanged(mode: PerformMode) {
        if (performMode != mode) switchMode(mode)
    }

    /**
     * The outgoing mode is reported with the time spent in it; the UI is rebuilt even when the
     * mode is unchanged.
     */
    private fun switchMode(mode: PerformMode) {
        if (performMode != mode) reportModeChange(performMode)
        performMode = mode
        updateModeUi()
    }

    /**
     * Every branch starts from a stopped state, since stopAndReset cancels both animators, note
     * animations, the countdown and the blink.
     */
    private fun updateModeUi() {
        stopAndReset()
        when (performMode) {
            PerformMode.PRACTICE -> {
                binding.subtitleView.visibility = GONE
                binding.iconView.visibility = GONE
                binding.sheetList.visibility = VISIBLE
                binding.divider.visibility = VISIBLE
                binding.progressContainer.visibility = VISIBLE
                binding.scoreView.visibility = GONE
                binding.playIcon.visibility = GONE
                binding.pauseIcon.visibility = VISIBLE
                // Practice starts at the first bar with notes; if the sheet has none, no bar is
                // selected and key presses are ignored.
                val firstNoteIdx = findNextNoteBar(0)
                if (firstNoteIdx > -1) {
                    selectBar(firstNoteIdx)
                    scrollToBarIndex(firstNoteIdx)
                }
            }
            PerformMode.PLAY -> {
                binding.subtitleView.visibility = VISIBLE
                binding.iconView.visibility = VISIBLE
                binding.sheetList.visibility = VISIBLE
                binding.divider.visibility = VISIBLE
                binding.progressContainer.visibility = VISIBLE
                binding.scoreView.visibility = GONE
                binding.playIcon.visibility = VISIBLE
                binding.pauseIcon.visibility = GONE
                // Int.MIN_VALUE matches no bar, so the keys and currentKeys are cleared until the
                // animator reaches one.
                selectBar(Int.MIN_VALUE, false)
                scrollToBarIndex(0)
                binding.keyContainer.refreshKeys(null)
            }
            PerformMode.SCORE -> {
                binding.subtitleView.visibility = GONE
                binding.iconView.visibility = GONE
                binding.sheetList.visibility = GONE
                binding.divider.visibility = GONE
                binding.progressContainer.visibility = GONE
                binding.scoreView.visibility = VISIBLE
                binding.playIcon.visibility = GONE
                binding.pauseIcon.visibility = VISIBLE
                binding.scoreView.reset()
                // Scoring is armed but not started; startCountdown moves it on.
                setScoreStatus(ScoreStatus.READY)
            }
            else -> {}
        }
        updateScoreSwitch()
        val builder = SpannableStringBuilder().append(getString(PluginStringRes.modeLabel)).append(" ")
        val span = ForegroundColorSpan(getColor(PluginColorRes.highlightColor))
        val start = builder.length
        // Only practice gets its own label, so both PLAY and SCORE show the play-mode label.
        if (practice) {
            builder.append(getString(PluginStringRes.practiceMode))
        } else {
            builder.append(getString(PluginStringRes.playMode))
        }
        // The colour span covers only the mode name after the "label " prefix.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.statusView.text = builder
    }

    private fun stopAndReset() {
        cancelPlayback()
        cancelBlink()
    }

    private fun setScoreStatus(status: ScoreStatus) {
        scoreStatus = status
    }

    private fun setPlayStatus(status: PlayStatus) {
        playStatus = status
        binding.iconView.setImageLevel(status.imgLevel)
    }

    /**
     * An index outside the bars gives a null bar: keys cleared and currentKeys empty. highlighted
     * decides whether onKeyPressed accepts presses.
     */
    private fun selectBar(index: Int, highlighted: Boolean = true) {
        currentBar = index
        val bar = bars.getOrNull(index)
        binding.keyContainer.refreshKeys(bar, practice)
        // Copied so later changes to the bar's note list do not change the keys being matched.
        currentKeys = bar?.notes?.toList() ?: emptyList()
        keyHighlighted = highlighted
    }

    /**
     * PLAY-mode response to a correct press: the highlight turns off, so more presses on this bar
     * are ignored, and the bar's key animation is removed.
     */
    private fun markBarCorrect() {
        keyHighlighted = false
        binding.keyContainer.refreshKeys(null)
        bars.getOrNull(currentBar)?.let { binding.keyContainer.removeAnimation(it) }
    }

    private fun pausePlayback() {
        setPlayStatus(PlayStatus.PAUSE)
        playAnimator?.pause()
        binding.keyContainer.pauseAnimations()
    }

    /**
     * With no animator left, for example after a cancel, playback starts again from the beginning.
     */
    private fun resumePlayback() {
        val animator = playAnimator
        if (animator == null) {
            startPlay()
        } else {
            animator.resume()
            binding.keyContainer.resumeAnimations()
            setPlayStatus(PlayStatus.PLAYING)
        }
    }

    /**
     * True only in PLAY with an animator that has started and is not paused; practice and score
     * always give false.
     */
    private fun isPlaying(): Boolean {
        val animator = playAnimator
        return performMode == PerformMode.PLAY && animator != null && animator.isStarted && !animator.isPaused
    }

    /**
     * Called by autoPlayer. In PLAY, a failed start while the list is not at its start jumps to
     * bar 0 and retries one message later, after the scroll has been applied. Practice does
     * nothing here.
     */
    private fun autoScrollTick() {
        if (performMode == PerformMode.PLAY) {
            val success = startPlay()
            if (!success && binding.sheetList.canScrollHorizontally(-1)) {
                scrollToBarIndex(0)
                postDelayed({ startPlay() }, 0L)
            }
        } else if (performMode == PerformMode.SCORE) {
            startScore()
        }
    }

    private fun scrollToBarIndex(index: Int) {
        // Bar 0 sits flush with the start; any other bar stops 4dp from the left edge.
        val offset = if (index == 0) 0 else dpToPx(4, context)
        layoutManager.scrollToPositionWithOffset(index, offset)
    }

    /**
     * Score-mode tick. On each new bar it starts the next bar's note animation, two beats long,
     * whose callback scores that bar. Keys light up only while the offset is between 40% and 100%
     * of a stride; with an 88dp stride at density 2, 176 px, that is about 70 to 176 px.
     */
    private fun onScoreScroll(currentIdx: Int, current: Int) {
        if (currentBar != currentIdx) {
            currentBar = currentIdx
            val bar = bars.getOrNull(currentIdx)
            currentKeys = bar?.notes?.toList() ?: emptyList()
            val nextBar = bars.getOrNull(currentIdx + 1)
            if (nextBar != null && !nextBar.notes.isNullOrEmpty()) {
                binding.keyContainer.playNoteAnimation(nextBar, (beatDurationMs * 2).toLong()) {
                    scoreAddFor(it)
                }
            }
        }
        if (current >= itemStride * 0.39999998f && current <= itemStride) {
            if (!keyHighlighted) {
                keyHighlighted = true
                // The second argument is false here and the keys are highlighted without practice
                // styling.
                binding.keyContainer.refreshKeys(bars.getOrNull(currentBar), false)
            }
        } else if (keyHighlighted) {
            keyHighlighted = false
            binding.keyContainer.refreshKeys(null)
        }
    }

    /**
     * Bars without results add nothing. The points are the sum of each note's scoreRate, while the
     * beat level is decided separately: a single note keeps its own level, all PERFECT or all MISS
     * keep that level, and any mix such as PERFECT + MISS counts as GOOD.
     */
    private fun scoreAddFor(bar: BeatItem) {
        val noteResults = bar.results
        if (noteResults.isNotEmpty()) {
            val batchScore = noteResults.sumOf { it.level.scoreRate.toDouble() }
            val beatLevel = when {
                noteResults.size == 1 -> noteResults.first().level
                noteResults.all { it.level == ScoreLevel.PERFECT } -> ScoreLevel.PERFECT
                noteResults.all { it.level == ScoreLevel.MISS } -> ScoreLevel.MISS
                else -> ScoreLevel.GOOD
            }
            binding.scoreView.addScore(beatLevel, batchScore)
            val perfectMark = binding.bottomDivider
            if (beatLevel == ScoreLevel.PERFECT) {
                // The mark's drawable level is taken from the bar's GREEN/BLUE style, so the flash
                // matches the bar's colour.
                perfectMark.background?.setLevel(bar.style.ordinal)
                flashPerfectMark()
            }
        }
    }

    /**
     * Tick of the PLAY animator from startPlay. After a BPM change the first bar change rebuilds
     * the animator at the new speed without clearing running note animations; otherwise it starts
     * the next bar's two-beat key animation. The highlight window is the same as in onScoreScroll.
     */
    private fun onPracticeScroll(currentIdx: Int, current: Int) {
        if (currentBar != currentIdx) {
            currentBar = currentIdx
            val bar = bars.getOrNull(currentIdx)
            currentKeys = bar?.notes?.toList() ?: emptyList()
            if (manualScroll) {
                startPlay(false)
            } else {
                val nextBar = bars.getOrNull(currentIdx + 1)
                if (nextBar != null && !nextBar.notes.isNullOrEmpty()) {
                    binding.keyContainer.playNoteAnimation(nextBar, (beatDurationMs * 2).toLong())
                }
            }
        }
        if (current >= itemStride * 0.39999998f && current <= itemStride) {
            if (!keyHighlighted) {
                keyHighlighted = true
                binding.keyContainer.refreshKeys(bars.getOrNull(currentBar), false)
            }
        } else if (keyHighlighted) {
            keyHighlighted = false
            binding.keyContainer.refreshKeys(null)
        }
    }

    /**
     * A single key must match exactly. For a chord the last N presses, N being the chord size,
     * must cover exactly the chord keys and fit within 80 ms. Example for [60, 64, 67]: 60@1000,
     * 64@1030, 67@1060 spans 60 ms and is accepted; 60, 60, 64 is rejected because 67 is missing.
     */
    private fun onKeyPressed(midi: Int) {
        if (currentKeys.isEmpty() || !keyHighlighted) return
        if (currentKeys.size == 1) {
            if (midi == currentKeys[0]) {
                advanceOnCorrect()
            }
            return
        }

        // a chord counts when its keys were all pressed within the threshold
        recentPresses.add(Pair(midi, SystemClock.uptimeMillis()))
        // Keeps only the newest presses; a stray key drops out once enough later presses arrive.
        val removeExtra = max(0, recentPresses.size - currentKeys.size)
        repeat(removeExtra) { recentPresses.pollFirst() }

        if (recentPresses.size == currentKeys.size) {
            val diff = recentPresses.last.second - recentPresses.first.second
            val allInChord = recentPresses.all { currentKeys.contains(it.first) } &&
                currentKeys.all { key -> recentPresses.any { it.first == key } }
            val perfect = diff <= PERFECT_COMBO_THRESHOLD_MS && allInChord
            if (perfect) advanceOnCorrect()
        }
    }

    /**
     * Uploads only while scoring, so a late end-of-scroll callback after a mode change or an
     * upload already in SAVING does nothing.
     */
    private fun submitIfScoring() {
        if (performMode == PerformMode.SCORE && scoreStatus == ScoreStatus.SCORING) {
            submitScore()
        }
    }

    /**
     * The upload check must come before the switch, because switchMode leaves SCORE and
     * submitIfScoring would then refuse.
     */
    private fun finishScoring() {
        submitIfScoring()
        switchMode(PerformMode.PLAY)
    }

    /**
     * setModeIfChanged resets the score view and sets READY before the countdown starts.
     */
    private fun enterScoreMode() {
        setModeIfChanged(PerformMode.SCORE)
        startCountdown()
    }

    /**
     * Returns -1 when no bar from startIndex on has notes, including when startIndex is past the
     * end.
     */
    private fun findNextNoteBar(startIndex: Int): Int {
        for (i in startIndex until bars.size) {
            if (!bars[i].notes.isNullOrEmpty()) {
                return i
            }
        }
        return -1
    }

    /**
     * Bars with notes alternate GREEN and BLUE, and empty bars get NONE without breaking the
     * alternation. For [notes, empty, notes, notes] the result is GREEN, NONE, BLUE, GREEN.
     */
    private fun assignBeatStyles() {
        var lastStyle = BeatStyle.NONE

        for (bar in bars) {
            if (bar.notes.isNullOrEmpty()) {
                bar.style = BeatStyle.NONE
                continue
            }

            val newStyle = if (lastStyle == BeatStyle.GREEN) {
                BeatStyle.BLUE
            } else {
                BeatStyle.GREEN
            }

            bar.style = newStyle
            lastStyle = bar.style
        }
    }

    private fun bindBpmListener() {
        bpmPresenter.listener = (object : BpmListener {
            // Remembers whether an adjustment paused playback, so only a paused run is resumed.
            private var paused = false
            override fun onBpmChanged(bpm: Int) {
                manualScroll = true
            }

            override fun onAdjustStart() {
                paused = isPlaying()
                if (paused) pausePlayback()
            }

            override fun onAdjustEnd() {
                if (paused) {
                    resumePlayback()
                    paused = false
                }
            }
        })
    }

    private fun setupRecyclerAdapter(r: SheetMusicPanelBinding2) {
        r.sheetList.adapter = adapter; r.sheetList.layoutManager = layoutManager
        // Without item animations, notifyDataSetChanged redraws the bars without change
        // animations.
        r.sheetList.itemAnimator = null; setupRecycler()
        adapter.setItems(bars); adapter.notifyDataSetChanged()
    }

    private fun scrollToItem(position: Int) {
        noteHintPresenter.scrollToItem(position)
    }

    /**
     * Starts a drag seek: everything stops, the strip is hidden but keeps its size, and the keys
     * preview the bar at the cursor position.
     */
    private fun beginSeek() {
        stopAndReset()
        binding.listContainer.visibility = INVISIBLE
        binding.divider.visibility = GONE
        val index = binding.sheetList.getChildPositionAtX(edgeOffset.toFloat())
        if (index > -1) {
            binding.keyContainer.refreshKeys(bars.getOrNull(index))
            binding.keyContainer.setAllNoteViewVisibility(true)
            scrollToItem(index)
        }
    }

    /**
     * Ends a drag seek. Practice selects the chosen bar for matching; other modes scroll there
     * with keys cleared, ready for the next play.
     */
    private fun endSeek(index: Int) {
        binding.listContainer.visibility = VISIBLE
        binding.keyContainer.setAllNoteViewVisibility(false)
        binding.divider.visibility = VISIBLE
        if (practice) {
            if (index > -1) {
                selectBar(index)
                scrollToBarIndex(index)
            }
        } else if (index > -1) {
            selectBar(Int.MIN_VALUE, false)
            scrollToBarIndex(index)
            binding.keyContainer.refreshKeys(null)
        }
    }

    /**
     * Practice moves on to the next bar, while PLAY only marks the current one done since the
     * animator keeps scrolling.
     */
    private fun advanceOnCorrect() {
        if (practice) {
            advanceToNextBar()
        } else {
            markBarCorrect()
        }
    }

    /**
     * Scrolls to the next bar with notes at the current BPM and selects it once less than 30% of a
     * beat is left. At 100 BPM that is 0.3 * 600 = 180 ms before the scroll ends. With no later
     * bar the animator targets the current bar, and the -1 index then clears the keys.
     */
    private fun advanceToNextBar() {
        keyHighlighted = false
        binding.keyContainer.refreshKeys(null)
        val nextIdx = findNextNoteBar(currentBar + 1)
        cancelPracticeAnimator()
        val bpm = bpmPresenter.bpm
        val threshold = (60f / bpm * 1000) * 0.3f
        var selected = false
        val animator = scrollHelper.createScrollAnimator(
            bpm,
            binding.sheetList, edgeOffset,
            if (nextIdx <= -1) currentBar else nextIdx,
            if (nextIdx <= -1) itemWidth else 0
        ) { _, _, _, dx ->
            binding.sheetList.scrollBy(dx, 0)
        }?.apply {
            addUpdateListener {
                // duration minus currentPlayTime is the time left in the scroll; selected keeps
                // selectBar to a single call.
                val leftTime = duration - currentPlayTime
                if (!selected && leftTime < threshold) {
                    selected = true
                    selectBar(nextIdx)
                }
            }
        }
        practiceAnimator = animator
        animator?.start()
    }

    /**
     * Stops everything that can move: both scroll animators, the key animations and the countdown.
     */
    private fun cancelPlayback() {
        cancelPracticeAnimator()
        cancelPlayAnimator()
        clearNoteAnimations()
        autoPlayer.stop()
    }

    private fun clearNoteAnimations() {
        binding.keyContainer.cancelAnimations()
    }

    /**
     * Sends the span from pageStartTime to now for the given mode, then restarts the span for the
     * next mode.
     */
    private fun reportModeChange(mode: PerformMode) {
        ReportServiceHolder.service.report("piano_playing_page_show", createParams().apply {
            this["in_time"] = pageStartTime
            this["out_time"] = System.currentTimeMillis()
            this["type"] = mode.reportType; SheetMusicShareUtils.appendCommonParams(this, getContext())
            SheetMusicShareUtils.addMusicSheetCode(this)
        })
        pageStartTime = System.currentTimeMillis()
    }

    private fun postSheetEvent() {
        EventBuses.globalBus.post(SheetMusicHolder.INSTANCE)
    }

    private fun highlightCursor(idx: Int) {
        binding.keyContainer.refreshKeys(bars.getOrNull(idx))
    }

    /**
     * In a float window touchability is set to false here and to true on detach; the touch helper
     * is created once and refreshed on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (inFloatWindow) {
            FloatWindowPermission.updateTouchable(this, false)
            if (floatWindowHolder == null) {
                floatWindowHolder = RoomFloatTouchHelper(binding)
            }
            floatWindowHolder?.refresh()
        }
        lifecyclePresenter.onAttach()
        pageStartTime = System.currentTimeMillis()
    }

    /**
     * Stops the metronome and all animation, then reports the time spent in the current mode.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (inFloatWindow) {
            FloatWindowPermission.updateTouchable(this, true)
            floatWindowHolder?.clear()
        }
        lifecyclePresenter.onDetach()
        bpmPresenter.stopMetronome()
        stopAndReset()
        reportModeChange(performMode)
    }
}
