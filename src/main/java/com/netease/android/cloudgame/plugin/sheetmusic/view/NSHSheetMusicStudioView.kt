/*
 * Hosts a horizontal, step-by-step music sheet studio: a strip of beat cells that the user records
 * into while it auto-scrolls, then edits, replays, saves or finishes. Button clicks move a
 * StudioState machine from INIT through RECORD/PAUSE to EDIT, and each state sets which buttons,
 * hints and touch handling are active. One ValueAnimator scrolls the list at the BPM rate for both
 * recording and playback, and the beat under the centre of the list is the one that receives key
 * presses or drives the keyboard display. Finishing encodes the non-empty beats as JSON and posts
 * them on the global event bus. Saving sends them to a score history service instead.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import app.contract.UserInfoService
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.color
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.AnimationHelper
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.NSHSheetListAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicDialogHelper
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.BpmListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.NSHSheetMusicBpmPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.roundUpTo
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.constants.SheetMusicConfig
import app.constants.SizeOptions
import app.sheetmusic.binding.TrackListBinding
import plugin.sheetmusic.model.SheetMusicHolder
import plugin.sheetmusic.model.StateHolder
import events.SheetMusicSavedEvent
import logging.Logger
import model.BeatItem
import model.NoteItem
import model.SheetMusic
import app.res2.ServiceLocator
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Whole-list refreshes are used on purpose, because measure boundaries, spacing and colours change
 * for every item at once.
 */
@SuppressLint("NotifyDataSetChanged")
class NSHSheetMusicStudioView(
    context: Context, attrs: AttributeSet?,
    private val sheetMusicData: SheetMusic?
) : FrameLayout(context, attrs) {

    /**
     * The ordinal doubles as the play button's image level, so READY, PLAYING and END must stay in
     * this order to match the drawable levels.
     */
    enum class PlayStatus {
        READY, PLAYING, END
    }

    private val binding: TrackListBinding =
        TrackListBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = NSHSheetListAdapter(context, false, false)
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val itemWidth = dpToPx(16, context)
    private val itemDividerWidth = dpToPx(4, context)
    /**
     * Sets how many empty beat cells a new sheet is prefilled with. The value comes from config,
     * defaults to 1056 and is capped at 100000 so a bad config cannot allocate an unbounded list.
     */
    private val maxBeatCount = SheetMusicConfig.getInt("max_beat_count", 1056).coerceAtMost(100_000)
    private val beats = arrayListOf<BeatItem>()
    /**
     * Despite its name, this holds the last played or centred beat position passed to the
     * adapter's played count, not the edit selection, which lives in the adapter.
     */
    private var selectedIndex = -1
    /**
     * The beat last shown on the keyboard during playback, so the keyboard is refreshed only when
     * the centred beat actually changes.
     */
    private var playedIndex = -1
    /**
     * Reset on each attach and reported as the page's entry time when the view is detached.
     */
    private var startTime = System.currentTimeMillis()
    private var state = StudioState.INIT
    private var playStatus = PlayStatus.READY
    private var recordAnimator: Animator? = null
    private var playAnimator: Animator? = null
    /**
     * Uses the host FragmentActivity's store so the size type is shared with other views of that
     * activity. Without such an activity, a throwaway ViewModelStore gives this view a private
     * instance.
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
     * Starts at the saved sheet's BPM, or 80 for a new sheet. Its bpm value sets both the scroll
     * speed and the stored tempo.
     */
    private val bpmPresenter = NSHSheetMusicBpmPresenter(
        binding.bpmPanel,
        binding.bpmValue, sheetMusicData?.getBpm() ?: 80
    )
    /**
     * Index into the SizeOptions list, and beatsPerMeasure is the value at that index. The two
     * must always be updated together.
     */
    private var sizeIndex: Int
    private var beatsPerMeasure: Int

    init {
        AnimationHelper.init()
        val sizes = SizeOptions.INSTANCE.getSizes()
        // A saved beat count that is missing from the options list gives an index of -1, which is
        // then replaced by the second option.
        sizeIndex = sizes.indexOf(sheetMusicData?.getBeatCount() ?: 8)
        if (sizeIndex < 0)
            sizeIndex = 1
        beatsPerMeasure = sizes[sizeIndex]

        // A saved sheet supplies its own beats. A new one gets maxBeatCount empty beats, each
        // tagged as the start, middle or end of its measure.
        val notes = sheetMusicData?.getNotes()
        if (notes.isNullOrEmpty()) {
            repeat(maxBeatCount) {
                beats.add(BeatItem().apply { posType = SheetMusicConfig.beatPosTypeOf(it, beatsPerMeasure) })
            }
        } else beats.addAll(notes)

        binding.keyboardView.insetView = binding.keyboardInset
        // Key presses are routed by state: into the centred beat while recording, or into the
        // selected beat while editing.
        binding.keyboardView.onNoteDownListener = {
            onNoteDown(it)
        }
        binding.keyboardView.setAllNoteViewVisibility(true)
        setDebouncedClickListener(binding.sizeButton) {
            sharedViewModel.toggleSizeType()
            ReportServiceHolder.getService().userV2("size_change")
        }
        // Changing beats per measure only retags the existing beats' positions. Notes stay at
        // their indices, so measure borders and dividers move around them.
        setDebouncedClickListener(binding.beatCountButton) {
            stopPlayIfPlaying()
            // cycle through the available beats per measure
            sizeIndex = if (sizeIndex >= SizeOptions.INSTANCE.getSizes().size - 1) 0 else sizeIndex + 1
            beatsPerMeasure = SizeOptions.INSTANCE.getSizes()[sizeIndex]
            updateBeatCountLabel()
            updateBeatTypes()
            adapter.notifyDataSetChanged()
        }
        setDebouncedClickListener(binding.closeButton) {
            postEventUser()
        }
        // The same button pauses while recording and resumes while paused. In other states it does
        // nothing.
        setDebouncedClickListener(binding.recordButton) {
            if (state == StudioState.PAUSE) {
                resumeRecording()
            } else if (state == StudioState.RECORD) {
                pauseRecording()
            }
        }
        // The main action button advances the state machine: start recording, then finish
        // recording into edit mode, then finish editing.
        setDebouncedClickListener(binding.actionButton) {
            when (state) {
                StudioState.INIT -> {
                    startRecording()
                }

                StudioState.RECORD, StudioState.PAUSE -> {
                    ReportServiceHolder.getService().userV2("finish_recording_click")
                    startEditing()
                }

                StudioState.EDIT -> {
                    finishEditing()
                }
            }
        }
        // Playback is stopped before the confirmation dialog. The reset runs only if the user
        // confirms, and only when an activity can be found to host the dialog.
        setDebouncedClickListener(binding.resetButton) {
            ReportServiceHolder.getService().userV2("reset_click")
            stopPlayIfPlaying()
            getActivity()?.let { activity ->
                SheetMusicDialogHelper.INSTANCE.showTwoButtonDialog(
                    activity, getString(PluginStringRes.resetConfirm), "",
                    { resetAll() }, null
                ).show()
            }
        }
        setDebouncedClickListener(binding.playButton) {
            onPlayClick()
        }
        // Sets the initial icon to the READY level. After this, setPlayStatus keeps the icon in
        // sync.
        binding.playButton.setImageLevel(playStatus.ordinal)
        setDebouncedClickListener(binding.saveButton) {
            stopPlayIfPlaying()
            onTemporaryStorage()
        }

        setupBpmListener()
        initSheetView(binding)
        attachHintLayout(binding)
        updateBeatCountLabel()
        updateStyleLabels()
        // A new sheet opens ready to record. An existing sheet skips recording and opens straight
        // in edit mode.
        if (sheetMusicData == null)
            resetToInit()
        else
            startEditing()
    }

    enum class StudioState {
        INIT, RECORD, PAUSE, EDIT
    }

    /**
     * Puts the view in its pre-recording layout: only close and start-record are shown, the list
     * ignores touch, and the played marker returns to the first beat.
     */
    private fun resetToInit() {
        state = StudioState.INIT
        setSelectedIndex(-1)
        setPlayedIndexInternal(0)
        binding.hintText.isVisible = true
        binding.hintText.text = getString(PluginStringRes.recordHint)
        binding.bpmPanel.isVisible = true

        binding.closeButton.isVisible = true
        binding.saveButton.isVisible = false
        binding.resetButton.isVisible = false

        binding.recordButton.isVisible = false
        binding.playButton.isVisible = false
        binding.playIndicator.isVisible = false
        binding.actionButton.isVisible = true
        binding.actionButton.setText(PluginStringRes.startRecord)
        binding.sheetList.setTouchEnabled(false)
        binding.sheetContainer.isSelected = false
    }

    /**
     * Recording layout: the BPM panel and save/reset/close are hidden, and the centre indicator is
     * shown. The list still ignores touch, so only the animator moves it.
     */
    private fun setRecordingState() {
        state = StudioState.RECORD
        binding.hintText.isVisible = false
        binding.bpmPanel.isVisible = false

        binding.closeButton.isVisible = false
        binding.saveButton.isVisible = false
        binding.resetButton.isVisible = false

        binding.recordButton.isVisible = true
        binding.recordButton.setText(PluginStringRes.pauseRecord)

        binding.playButton.isVisible = false
        binding.playIndicator.isVisible = true
        binding.actionButton.isVisible = true
        binding.actionButton.setText(PluginStringRes.finishRecord)
        binding.sheetList.setTouchEnabled(false)
        binding.sheetContainer.isSelected = false
    }

    /**
     * Rebuilds an empty sheet, rewinds the list and drops any paused recording scroller before
     * returning to INIT.
     */
    private fun resetAll() {
        clearBeats()
        binding.sheetList.scrollToPosition(0)
        recordAnimator?.let {
            it.cancel()
            recordAnimator = null
        }
        resetToInit()
    }

    /**
     * Refills with maxBeatCount empty beats tagged for the current beatsPerMeasure and hands the
     * fresh list to the adapter, discarding any edit-mode trimming.
     */
    private fun clearBeats() {
        beats.clear()
        repeat(maxBeatCount) {
            beats.add(BeatItem().apply { posType = beatPosTypeOf(it) })
        }
        adapter.setItems(beats)
        adapter.notifyDataSetChanged()
    }

    /**
     * Classifies a beat by its place within a measure. With 4 beats per measure, indices 0 and 4
     * are START, 3 and 7 are END, and the rest are MIDDLE.
     */
    private fun beatPosTypeOf(i: Int): BeatPosType {
        val mod = i % beatsPerMeasure
        return if (mod == 0) BeatPosType.START else if (mod == beatsPerMeasure - 1) BeatPosType.END else BeatPosType.MIDDLE
    }

    /**
     * Shows the beats-per-measure value in the highlight colour after a plain label.
     */
    private fun updateBeatCountLabel() {
        binding.beatCountButton.text = SpannableStringBuilder()
            .append(getString(PluginStringRes.beatCountLabel))
            .append(" ")
            .color(getColor(PluginColorRes.highlight)) {
                append(getFormattedString(PluginStringRes.beatCountFormat, beatsPerMeasure))
            }
    }

    /**
     * Applies the large or normal size type to labels, margins, list padding, adapter spacing and
     * the indicator height. It runs at start-up and whenever the shared size type changes.
     */
    private fun updateStyleLabels() {
        val bigType = sharedViewModel.isBigSizeType()
        binding.sizeButton.text = SpannableStringBuilder()
            .append(getString(PluginStringRes.sizeLabel))
            .append(" ")
            .color(getColor(PluginColorRes.highlight)) {
                append(
                    if (bigType) getString(PluginStringRes.sizeLarge) else getString(
                        PluginStringRes.sizeNormal
                    )
                )
            }
        // In large mode each control gets a 10dp top margin and loses its bottom-to-parent
        // constraint, so it is pushed down instead of staying centred.
        binding.sheetContainer.setTopMargin(if (bigType) dpToPx(10, context) else 0)
        binding.recordButton.setTopMargin(if (bigType) dpToPx(10, context) else 0)
        binding.actionButton.setTopMargin(if (bigType) dpToPx(10, context) else 0)
        binding.playButton.setTopMargin(if (bigType) dpToPx(10, context) else 0)

        binding.sheetList.setPadding(
            binding.sheetList.paddingLeft,
            if (bigType) dpToPx(2, context) else dpToPx(4, context),
            binding.sheetList.paddingRight,
            (if (bigType) dpToPx(2, context) else dpToPx(4, context))
        )
        adapter.setColorIndex(if (bigType) dpToPx(2, context) else 0)
        adapter.setSpacing(if (bigType) dpToPx(2, context) else dpToPx(4, context))
        adapter.notifyDataSetChanged()

        // The centre indicator is shortened in large mode to match the tighter list padding.
        binding.playIndicator.updateLayoutParams {
            height = dpToPx(if (bigType) 72 else 90, context)
        }
    }

    /**
     * Assumes the view sits directly in a ConstraintLayout. Any other parent would make the cast
     * fail.
     */
    private fun View.setTopMargin(topMargin: Int) {
        (layoutParams as ConstraintLayout.LayoutParams).apply {
            this.topMargin = topMargin
            // 0 = parent, -1 = unset
            bottomToBottom = if (topMargin == 0) 0 else -1
            // Assigning the params back to the view makes it request a new layout with the changed
            // margin and constraint.
            layoutParams = this
        }
    }

    /**
     * In large mode, if the sheet container's bottom ends up past the root's height minus 5dp, the
     * keyboard inset's bottom margin grows by that overflow once. For example, a bottom of 400px,
     * a root height of 380px and 15px for 5dp give a 5px increase.
     */
    private fun attachHintLayout(binding: TrackListBinding) {
        var once = false
        binding.sheetContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)
                return@addOnLayoutChangeListener

            // Leaving large mode clears the flag, so the next switch back to large mode can adjust
            // again.
            if (!sharedViewModel.isBigSizeType()) {
                once = false
            } else if (!once) {
                val diff = bottom - binding.root.height - dpToPx(5, context)
                if (diff > 0) {
                    binding.keyboardInset.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        bottomMargin += diff
                    }
                    once = true
                }
            }

        }
    }

    /**
     * The one-element array is a mutable width shared with the item decoration, so the decoration
     * always pads with the list's latest width.
     */
    private fun initScrollListener(binding: TrackListBinding) {
        val widthArray = intArrayOf(binding.sheetList.width)
        binding.sheetList.addItemDecoration(SheetItemDecoration(widthArray))
        // When the list width changes mid-sheet, it scrolls back by half the growth. For example,
        // going from 1000px to 1200px scrolls by -100px. At the very start the decoration padding
        // already centres the first item.
        binding.sheetList.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val width = right - left
            if (width != widthArray[0]) {
                // keep the current item centered when the width changes
                val diff = if (widthArray[0] > 0 && layoutManager.findFirstCompletelyVisibleItemPosition() > 0) (width - widthArray[0]) / 2 else 0
                widthArray[0] = width
                // Deferred to the next frame so the new width has been applied. Any running fling
                // is stopped before the correction so the two do not fight.
                binding.sheetList.postOnAnimation {
                    binding.sheetList.stopScroll()
                    if (diff != 0) {
                        binding.sheetList.postOnAnimation { binding.sheetList.scrollBy(-diff, 0) }
                    }
                }
            }
        }
    }

    /**
     * Retags every beat in place for the new beatsPerMeasure. The caller then refreshes the
     * adapter.
     */
    private fun updateBeatTypes() {
        beats.forEachIndexed { index, beatItem ->
            beatItem.posType = beatPosTypeOf(index)
        }
    }

    /**
     * Full stop used on detach and on finish: recording scroller, playback scroller and metronome.
     */
    private fun stopAndReset() {
        stopAndClearRecord()
        stopPlayInternal()
        bpmPresenter.stopMetronome()
    }

    private fun stopAndClearRecord() {
        recordAnimator?.let {
            it.cancel()
            recordAnimator = null
        }
    }

    /**
     * Also used to resume. A new scroller is built from wherever the list currently sits, rather
     * than resuming the paused one.
     */
    private fun startRecording() {
        ReportServiceHolder.getService().userV2("start_recording_click")
        stopAndClearRecord()
        // Only a scroll that runs to the end switches to edit mode by itself. A cancel, whether
        // from reset, finish or a new start, still calls back, but with cancelled set to true.
        val scroller = buildScrollAnimator { cancelled ->
            if (!cancelled) {
                startEditing()
            }
        }
        recordAnimator = scroller
        recordAnimator?.start()
        setRecordingState()
    }

    /**
     * READY tries to play from the current position. If nothing can be played there, for example
     * at the end, and the list can scroll left, it rewinds and plays from the first beat. END
     * always replays from the start.
     */
    private fun onPlayClick() {
        ReportServiceHolder.getService().userV2("play_click")
        when (playStatus) {
            PlayStatus.PLAYING -> (stopPlayInternal())
            PlayStatus.READY -> if (!startPlay() && binding.sheetList.canScrollHorizontally(-1)) {
                // scroll back to the start and play from there
                scrollToStart()
            }

            PlayStatus.END -> scrollToStart()
        }
    }

    private fun onTemporaryStorage() {
        ReportServiceHolder.getService().userV2("temporary_storage_click")
        temporaryStorage()
    }

    /**
     * The image level follows the ordinal: READY is 0, PLAYING is 1 and END is 2.
     */
    private fun setPlayStatus(status: PlayStatus) {
        playStatus = status
        binding.playButton.setImageLevel(playStatus.ordinal)
        // In edit mode the hint and the container's selected highlight appear only while idle.
        // Returning to READY clears the played marker.
        if (state == StudioState.EDIT) {
            binding.hintText.isVisible = playStatus == PlayStatus.READY
            if (playStatus == PlayStatus.READY) {
                binding.hintText.text = getString(PluginStringRes.editHint)
            }
            binding.sheetContainer.isSelected = playStatus == PlayStatus.READY
            if (playStatus == PlayStatus.READY) {
                setPlayedIndexInternal(-1)
            }
        }
    }

    /**
     * Playback is started in a post so the list has laid out at position 0 before
     * buildScrollAnimator measures its first child.
     */
    private fun scrollToStart() {
        layoutManager.scrollToPositionWithOffset(0, 0)
        binding.sheetList.post { startPlay() }
    }

    /**
     * Returns false when no scroller can be built, such as when the list has no children or no
     * distance is left to scroll. onPlayClick uses that result to decide whether to rewind.
     */
    private fun startPlay(): Boolean {
        cancelPlayAnimator()
        val scroller = buildScrollAnimator { cancelled ->
            setPlayStatus(if (cancelled) PlayStatus.READY else PlayStatus.END)
        }
        playAnimator = scroller
        playAnimator?.let {
            it.start()
            // The played marker and the adapter selection are cleared so that the scroll listener
            // drives both from the centred beat during playback.
            playedIndex = -1
            adapter.setSelectedPosition(-1)
            setPlayStatus(PlayStatus.PLAYING)
            binding.playIndicator.isVisible = true
            return true
        }
        return false
    }

    /**
     * The position is captured first because setPlayStatus(READY) resets it to -1 in edit mode. It
     * is then used to put the edit selection on the beat where playback stopped.
     */
    private fun stopPlayInternal() {
        val pos = selectedIndex
        cancelPlayAnimator()
        setPlayStatus(PlayStatus.READY)
        if (state == StudioState.EDIT) {
            binding.playIndicator.isVisible = false
            if (pos > -1)
                setSelectedIndex(pos)
        }
    }

    /**
     * Moves the adapter selection and shows that beat's notes on the keyboard. An out-of-range
     * position, such as -1, passes null.
     */
    private fun setSelectedIndex(pos: Int) {
        adapter.setSelectedPosition(pos)
        binding.keyboardView.updateKeyStates(adapter.beatItems.getOrNull(pos))
    }

    private fun cancelPlayAnimator() {
        playAnimator?.let {
            it.cancel()
            playAnimator = null
        }
    }

    /**
     * Adds half the list width, minus one item, before the first item and after the last, so both
     * ends can scroll to the centre. Each measure start gets a divider gap. For example, a 1080px
     * list with 48px items gives 516px.
     */
    private inner class SheetItemDecoration(private val widthArray: IntArray) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.set((widthArray[0] - itemWidth) / 2, 0, 0, 0)
            } else if (position == adapter.itemCount - 1) {
                outRect.set(0, 0, (widthArray[0] - itemWidth) / 2, 0)
            } else {
                val item = adapter.itemAt(position)
                if (item?.posType == BeatPosType.START) {
                    outRect.set(itemDividerWidth, 0, 0, 0)
                } else outRect.setEmpty()
            }
        }
    }

    /**
     * The cancel reports cancelled, so the recorder's end callback does not call this method a
     * second time.
     */
    private fun startEditing() {
        recordAnimator?.cancel()
        state = StudioState.EDIT
        val list = adapter.beatItems
        // Finds the last beat holding notes, or -1 when the sheet is empty.
        val lastNonNullIndex = list.indices.lastOrNull { !list[it].notes.isNullOrEmpty() } ?: -1

        // whole measures up to the last note, at least four measures, at most the whole list
        var size = (lastNonNullIndex + 1).roundUpTo(beatsPerMeasure)
        // For example, with 8 beats per measure and few notes, the sheet is widened to 32 beats.
        // If the list holds fewer than 32 items, it is cut back to the list size.
        size = size.coerceAtLeast(4 * beatsPerMeasure)
        size = size.coerceAtMost(list.size)
        // The adapter gets a trimmed copy of the list. Beats outside it stay in the beats field
        // but are dropped from the adapter's view of the sheet.
        adapter.setItems(ArrayList(list.subList(0, size)))
        adapter.notifyDataSetChanged()
        binding.sheetList.scrollToPosition(0)
        setSelectedIndex(0)
        setPlayedIndexInternal(0)
        binding.hintText.isVisible = true
        binding.hintText.text = getString(PluginStringRes.editHint)
        binding.bpmPanel.isVisible = true
        binding.closeButton.isVisible = false
        binding.saveButton.isVisible = true
        binding.resetButton.isVisible = true
        binding.recordButton.isVisible = false
        binding.playButton.isVisible = true
        binding.playIndicator.isVisible = false
        binding.actionButton.isVisible = true
        binding.actionButton.setText(PluginStringRes.finishEdit)
        binding.sheetList.setTouchEnabled(true)
        binding.sheetContainer.isSelected = true
    }

    /**
     * Writes the position and pushes it to the adapter's played count only when it changes.
     * Repeated scroll callbacks for the same beat cost nothing.
     */
    private fun setPlayedIndexInternal(pos: Int, setSelected: Boolean = true) {
        if (selectedIndex != pos) {
            selectedIndex = pos
            if (setSelected)
                adapter.setPlayedCount(pos)
        }
    }

    /**
     * END also counts here, so any edit action first clears the finished playback state and
     * restores the selection.
     */
    private fun stopPlayIfPlaying() {
        if (playStatus == PlayStatus.PLAYING || playStatus == PlayStatus.END)
            stopPlayInternal()
    }

    /**
     * Any touch-down on the list stops playback. Returning false leaves the event to be handled as
     * usual.
     */
    private fun onTouchDispatch(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            stopPlayIfPlaying()
        }
        return false
    }

    /**
     * While paused or idle, key presses are ignored. The item's onNoteDown result decides whether
     * a partial refresh is needed.
     */
    private fun onNoteDown(note: Int) {
        if (state == StudioState.RECORD) {
            // While recording, the note goes to whichever beat is currently under the centre
            // indicator.
            val pos = binding.sheetList.getCenterChildPosition()
            val item = adapter.itemAt(pos) ?: return
            if (item.onNoteDown(note)) {
                adapter.notifyItemChangedWithPayload(pos)
            }
        } else if (state == StudioState.EDIT) {
            val pos = adapter.selectedPosition1
            val item = adapter.beatItems.getOrNull(pos) ?: return
            if (item.onNoteDown(note)) {
                adapter.notifyItemChangedWithPayload(pos)
                binding.keyboardView.updateKeyStates(item)
            }
        }
    }

    /**
     * Adjusting the tempo stops playback first, because a running scroller keeps the duration it
     * was built with.
     */
    private fun setupBpmListener() {
        bpmPresenter.listener = (object : BpmListener {
            override fun onAdjustStart() {
                stopPlayIfPlaying()
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSheetView(b: TrackListBinding) {
        // Taps select a beat only in edit mode. The keyboard then shows that beat's notes.
        adapter.setOnItemClick { item, pos ->
            if (state == StudioState.EDIT) {
                b.keyboardView.updateKeyStates(item)
                adapter.setSelectedPosition(pos)
            }
        }
        b.sheetList.adapter = adapter
        b.sheetList.layoutManager = layoutManager
        // Item animations are disabled so that frequent payload refreshes while notes are entered
        // do not flicker.
        b.sheetList.itemAnimator = null
        b.sheetList.setRoundCorners(dpToPx(12, context))
        initScrollListener(b)
        adapter.setItems(beats)
        adapter.notifyDataSetChanged()
        b.sheetList.scrollToPosition(0)
        b.sheetList.setOnDispatchTouchEventListener { _, event -> onTouchDispatch(event) }
        b.sheetList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // In edit mode, manual scrolling does not move the played marker. Only playback
                // does, as does any scroll while recording.
                if (state == StudioState.EDIT) {
                    if (playStatus != PlayStatus.PLAYING)
                        return
                }

                val pos = binding.sheetList.getCenterChildPosition()
                if (pos > -1 && selectedIndex != pos) {
                    val oldState = state
                    val oldStatus = playStatus
                    // The update is deferred a frame and dropped if the state or play status
                    // changed in the meantime. This stops a stale scroll position from overwriting
                    // the marker after a stop or a state change.
                    b.sheetList.postOnAnimation {
                        if (oldState != state || oldStatus != playStatus) {
                            Logger.w(TAG, "state changed")
                            return@postOnAnimation
                        }
                        setPlayedIndexInternal(pos)
                    }

                }

                // During playback the keyboard lights the keys of each beat as it passes the
                // centre.
                if (playStatus == PlayStatus.PLAYING) {
                    if (playedIndex != pos) {
                        playedIndex = pos
                        binding.keyboardView.updateKeyStates(adapter.beatItems.getOrNull(pos))
                    }
                }
            }
        })

    }

    /**
     * Refuses to finish an empty sheet. Otherwise it stops everything and posts the filled-in
     * SheetMusic inside a StateHolder on the global bus.
     */
    private fun finishEditing() {
        val list = adapter.beatItems
        if (list.none { !it.notes.isNullOrEmpty() }) {
            ToastUtils.showToastRes(PluginStringRes.emptySheet)
            return
        }

        ReportServiceHolder.getService().userV2("finish_editing_click")
        stopAndReset()
        // An existing sheet object is updated in place. A new one is created only when the view
        // was opened without data.
        val data = sheetMusicData ?: SheetMusic()
        data.setBpm(bpmPresenter.bpm)
        data.setBeatCount(beatsPerMeasure)
        data.setScore(encodeNotes(list))
        EventBuses.globalBus.post(StateHolder(data))
    }

    /**
     * Produces a sparse JSON array of index and notes pairs for non-empty beats only. For example,
     * notes at beats 0 and 5 give two entries, with indices 0 and 5, so the gaps are kept by
     * index.
     */
    private fun encodeNotes(list: List<BeatItem>): String {
        val arrayList = ArrayList<NoteItem>()
        for (i in list.indices) {
            val n = list[i].notes
            if (n.isNullOrEmpty())
                continue
            arrayList.add(NoteItem().apply {
                index = i
                notes = n.toList()
            })
        }
        return JsonUtil.toJson(arrayList)
    }

    /**
     * The scroller is paused rather than cancelled, but resuming builds a new one. Save and the
     * BPM panel are available while paused.
     */
    private fun pauseRecording() {
        ReportServiceHolder.getService().userV2("pause_recording_click")
        recordAnimator?.pause()
        state = StudioState.PAUSE
        binding.hintText.isVisible = false
        binding.bpmPanel.isVisible = true

        binding.closeButton.isVisible = false
        binding.saveButton.isVisible = true
        binding.resetButton.isVisible = false

        binding.recordButton.isVisible = true
        binding.recordButton.setText(PluginStringRes.resumeRecord)

        binding.playButton.isVisible = false
        binding.playIndicator.isVisible = true
        binding.actionButton.isVisible = true
        binding.actionButton.setText(PluginStringRes.finishRecord)
        binding.sheetList.setTouchEnabled(false)
        binding.sheetContainer.isSelected = false
    }

    private fun resumeRecording() {
        startRecording()
    }

    /**
     * Saves the current adapter items with the tempo, beats per measure, existing music id, game
     * code and session key. The result comes back through onSaved or onSaveFailed.
     */
    private fun temporaryStorage() {
        val notes = encodeNotes(adapter.beatItems)
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).save(
            bpmPresenter.bpm, beatsPerMeasure, notes,
            sheetMusicData?.getMusicId(),
            SheetMusicConfig.getGameCode(), SheetMusicShareUtils.getSessionKey(context),
            ::onSaved, ::onSaveFailed
        )
    }

    /**
     * The first successful save per account shows a one-time tip and stores a flag. Later saves
     * show the normal success toast. Both then announce the save and post the same event the close
     * button posts.
     */
    private fun onSaved(sheetId: String) {
        if (!ServiceLocator.getService(UserInfoService::class.java)
                .loadAccountBoolean(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, false)
        ) {
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountBoolean(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, true)
            ToastUtils.showToastRes(PluginStringRes.firstSaveTip)
        } else ToastUtils.showToastRes(PluginStringRes.saveSuccess)
        EventBuses.globalBus.post(SheetMusicSavedEvent())
        postEventUser()
    }

    private fun postEventUser() {
        EventBuses.globalBus.post(SheetMusicHolder.INSTANCE)
    }

    /**
     * Only the message is shown to the user. The error code is not used.
     */
    private fun onSaveFailed(err: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    /**
     * Builds a linear scroller that moves the list from the current centred beat to the last item
     * at one beat per 60/bpm seconds. It returns null if there is no child, no start position or
     * no distance to cover.
     */
    private fun buildScrollAnimator(onEnd: (Boolean) -> Unit): Animator? {
        val child = binding.sheetList.getChildAt(0)
        if (child == null) {
            Logger.w(TAG, "no child")
            return null
        }
        var left = 0
        // The left edge an item has when it sits exactly in the centre of the list. An item's
        // offset from this value is the part of a beat that is not yet centred.
        val leftInit = ((binding.sheetList.width - itemWidth) / 2f).roundToInt()

        var pos = binding.sheetList.getChildLayoutPosition(child)
        if (pos > -1) {
            left = child.left.intOrZero() - leftInit
            Logger.w(TAG, "not find first child position")
        } else {
            pos = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (pos > -1) {
                left = binding.sheetList.findViewHolderForAdapterPosition(pos)?.itemView?.left.intOrZero() - leftInit
            }
        }
        if (pos == -1) {
            Logger.w(TAG, "not find start position")
            return null
        }

        // For example, 32 items give a size of 31. From position 0 with 8 beats per measure, 31 /
        // 8 = 3 divider gaps remain to scroll past.
        val size = adapter.getItemsCount() - 1
        // divider space between the measures left to scroll
        val marginSpace = (size - pos) / beatsPerMeasure * itemDividerWidth
        val dx = left + (size - pos) * itemWidth + marginSpace
        // one item per beat: 60 * 1000 / bpm ms
        val duration = (60f / bpmPresenter.bpm * 1000 * (abs(dx).toFloat() / itemWidth)).toLong()
        // For example, at 80 BPM a distance of 10 item widths gives 60 / 80 × 1000 × 10 = 7500ms.
        Logger.w(
            TAG, "scroll, dx:$dx duration:$duration " +
                    "itemWidth:$itemWidth itemDividerWidth:$itemDividerWidth"
        )
        if (duration == 0L) {
            return null
        }
        // The scroller sends the change between animated values to scrollBy, so the total movement
        // equals dx even if frames are skipped.
        val animator = ValueAnimator.ofInt(0, dx).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            var last = 0
            addUpdateListener {
                val curVal = it.animatedValue as Int
                val delta = curVal - last
                binding.sheetList.scrollBy(delta, 0)
                last = curVal
            }
            addListener(ScrollEndListener(onEnd))
        }
        return animator
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so the flag set on cancel tells the
     * callback whether the run was cut short.
     */
    private class ScrollEndListener(private val callback: (Boolean) -> Unit) :
        Animator.AnimatorListener {

        private var cancelled = false

        override fun onAnimationStart(animator: Animator) {

        }

        override fun onAnimationEnd(animator: Animator) {
            callback(cancelled)
        }

        override fun onAnimationCancel(animator: Animator) {
            cancelled = true
        }

        override fun onAnimationRepeat(animator: Animator) {

        }

    }

    /**
     * Re-applies the size styling whenever the shared size type changes.
     */
    private val observer = Observer<Boolean> {
        updateStyleLabels()
    }

    /**
     * observeForever is not tied to any lifecycle, so the observer has to be removed by hand in
     * onDetachedFromWindow to avoid holding on to this view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sharedViewModel.getSizeType().observeForever(observer)
        startTime = System.currentTimeMillis()
    }

    /**
     * Detaching stops all scrolling and the metronome, then reports how long the page was shown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sharedViewModel.getSizeType().removeObserver(observer)
        stopAndReset()
        reportPageShow()
    }

    /**
     * Reports the page with the session key under gamecode, the attach time and the detach time.
     * The share utility adds the sheet code to the same map.
     */
    private fun reportPageShow() {
        val service = ReportServiceHolder.getService()
        service.reportEvent("composing_page_show", HashMap<String, Any>().apply {
            put("gamecode", SheetMusicShareUtils.getSessionKey(context))
            put("in_time", startTime)
            put("out_time", System.currentTimeMillis())
            SheetMusicShareUtils.addMusicSheetCode(this)
        })
    }

    companion object {
        private const val TAG = "NSHSheetMusicStudioView"
    }
}
