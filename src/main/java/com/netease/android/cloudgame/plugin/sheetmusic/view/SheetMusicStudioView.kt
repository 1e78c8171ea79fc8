/*
 * Builds a horizontal sheet-music composer: a list of beat cells with a keyboard that writes notes
 * into one selected or centred beat. The studio moves through the states INIT, RECORD, PAUSE and
 * EDIT. A separate play status (READY, PLAYING, END) drives playback while editing. Recording and
 * playback both run a ValueAnimator that scrolls the list one cell width per beat at the
 * presenter's BPM, and the cell under the centre is the one written or highlighted. A finished
 * sheet is turned into JSON of indexed notes, then either posted on the global event bus or saved
 * through ScoreHistoryService. The shared ViewModel's size type drives label text, padding,
 * margins and the one-shot layout-listener adjustments.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import app.contract.UserInfoService
import animation.AnimationHelper
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.SheetListAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicDialogHelper
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.BpmListener
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicBpmPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.ceilToInt
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.roundUpTo
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.res2.ServiceLocator
import logging.Logger
import app.report.ReportServiceHolder
import app.sheetmusic.binding.SheetMusicPanelBinding
import app.constants.SheetMusicConfig
import app.constants.SizeOptions
import model.BeatItem
import model.NoteItem
import model.SheetMusic
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import events.SheetMusicSavedEvent
import plugin.sheetmusic.model.SheetMusicHolder
import plugin.sheetmusic.model.StateHolder
import app.toast.ToastUtils
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Composer panel. A null sheetData starts a blank sheet in INIT. A non-null one opens straight in
 * EDIT, and finishEditing writes its bpm, beatCount and score back into that same object.
 */
@SuppressLint("NotifyDataSetChanged")
class SheetMusicStudioView(
    context: Context,
    attrs: AttributeSet?,
    private val sheetData: SheetMusic?
) : FrameLayout(context, attrs) {
    /**
     * Inflated and attached to this FrameLayout at construction, so every child view exists before
     * the init block wires listeners.
     */
    private val binding = SheetMusicPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val sheetAdapter = SheetListAdapter(context)
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * Pixel width of one beat cell. Scroll distance and animation duration are computed in
     * multiples of this value.
     */
    private val itemWidth = 16.dpToPx(context)
    /**
     * Extra gap placed before each measure-start cell by BeatItemDecoration; createScrollAnimator
     * adds one of these per full measure crossed.
     */
    private val itemDividerWidth = 4.dpToPx(context)

    // 默认最大只录制1056个音符
    private val maxBeatCount = SheetMusicConfig.getInt("max_beat_count", 264 * 4).coerceAtMost(100000)
    /**
     * Beats shown in INIT and RECORD: either the notes of the opened sheet or maxBeatCount empty
     * beats.
     */
    private val noteList = mutableListOf<BeatItem>()

    // 拍子数选项下标，小节内拍子数
    private var durationIndex = 0
    private var beatsPerMeasure = 0

    /**
     * Scroll animator for recording. It is paused, not cancelled, on pause, so its position
     * survives until resume replaces it.
     */
    private var recordAnimator: Animator? = null
    private var playAnimator: Animator? = null
    /**
     * Index last reported as the centred beat by the scroll listener, or -1. stopPlay reads it to
     * restore the edit selection.
     */
    private var lastSelectedIndex = -1
    /**
     * Beat last highlighted on the keyboard during playback, so the highlight changes once per new
     * centre cell rather than on every scroll frame.
     */
    private var playIndex = -1
    private var enterTime = System.currentTimeMillis()
    /**
     * Uses the hosting FragmentActivity's store and default factory so the size type is shared
     * with other views. Without such an activity it falls back to a fresh store and the
     * application factory, so that instance is private to this view.
     */
    private val sharedViewModel: SheetMusicSharedViewModel by ViewModelLazy(
        SheetMusicSharedViewModel::class,
        { findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    private var studioState = StudioState.INIT
    private var playStatus = PlayStatus.READY
    /**
     * The BPM defaults to 80 when no sheet is given or the sheet has no bpm.
     */
    private val bpmPresenter = SheetMusicBpmPresenter(binding.controlsLayout, binding.tertiaryLabel, sheetData?.bpm ?: 80)
    /**
     * Cached list width. BeatItemDecoration uses it to pad the first and last cells so they can
     * reach the centre. It stays 0 until a layout reports a different width.
     */
    private var recyclerWidth = 0

    /**
     * These three flags make each big-size margin correction in the layout listeners run once.
     * They reset only when the size type returns to normal.
     */
    private var endMarginFlag = false
    private var startMarginFlag = false
    private var bottomMarginFlag = false
    init {
        AnimationHelper.init()
        // Picks the measure size from the sheet's beatCount, or 8 for a new sheet. A value missing
        // from the options falls back to index 1.
        val sizes = SizeOptions.INSTANCE.getSizes()
        durationIndex = sizes.indexOf(sheetData?.beatCount ?: 8)
        if (durationIndex < 0) durationIndex = 1
        beatsPerMeasure = sizes[durationIndex]

        val notes = sheetData?.notes
        if (notes.isNullOrEmpty()) {
            for (i in 0 until maxBeatCount) {
                // Each default beat gets its start, middle or end position inside a measure, which
                // the decoration uses to draw measure gaps.
                noteList.add(BeatItem().apply { posType = SheetMusicConfig.beatPosTypeOf(i, beatsPerMeasure) })
            }
        } else {
            noteList.addAll(notes)
        }

        binding.keyboardView.insetView = binding.topSpacer
        // Key presses reach handleNoteDown, which writes only in RECORD or EDIT.
        binding.keyboardView.onNoteDownListener = ::handleNoteDown
        binding.keyLabel.setDebouncedClickListener {
            sharedViewModel.toggleSizeType()
            ReportServiceHolder.service.userV2("size_change")
        }
        binding.secondaryLabel.setDebouncedClickListener {
            // Stops playback before the measure size changes, because the running animator's
            // distance was computed with the old size.
            stopIfPlaying()
            val sizes = SizeOptions.INSTANCE.getSizes()
            // Cycles through the size options, wrapping from the last back to index 0.
            durationIndex = if (durationIndex >= sizes.size - 1) 0 else durationIndex + 1
            beatsPerMeasure = sizes[durationIndex]
            updateMeasureLabel()
            // Measure positions depend on beatsPerMeasure, so they are recomputed before the
            // adapter redraws.
            refreshBeatPositions()
            sheetAdapter.notifyDataSetChanged()
        }
        binding.primaryLabel.setDebouncedClickListener { postUpdateEvent() }
        // One button toggles recording: in PAUSE it starts a new recording animator from the
        // current scroll position, and in RECORD it pauses.
        binding.footerLabel.setDebouncedClickListener {
            if (studioState == StudioState.PAUSE) {
                onStartClick()
            } else if (studioState == StudioState.RECORD) {
                pauseRecording()
            }
        }

        // The main action button advances the state machine: INIT starts recording, RECORD or
        // PAUSE finish into editing, and EDIT submits the sheet.
        binding.hintLabel.setDebouncedClickListener {
            when (this.studioState) {
                StudioState.INIT -> startRecording()
                StudioState.RECORD, StudioState.PAUSE -> {
                    ReportServiceHolder.service.userV2("finish_recording_click")
                    enterEditMode()
                }

                StudioState.EDIT -> finishEditing()
            }
        }
        binding.statusLabel.setDebouncedClickListener {
            ReportServiceHolder.service.userV2("reset_click")
            stopIfPlaying()
            // Reset needs a host activity for the confirm dialog. Confirming runs
            // discardRecording; with no activity nothing happens.
            getActivity()?.let {
                SheetMusicDialogHelper.INSTANCE.showTwoButtonDialog(
                    it, getResString(PluginStringRes.reset_sheet_confirm), "", { discardRecording() }, null
                ).show()
            }
        }
        binding.iconView.setDebouncedClickListener { onPlayClick() }
        // The icon's drawable level is the PlayStatus ordinal, so the enum order selects the icon.
        binding.iconView.setImageLevel(playStatus.ordinal)
        binding.storageLabel.setDebouncedClickListener { stopIfPlaying();onTemporaryStorageClick() }

        initBpmPresenter()
        initSheetView(binding)
        bindPanelLayoutListener(binding)

        // Labels and layout are set once here; later size-type changes arrive through
        // sharedFlagObserver.
        updateMeasureLabel()
        updateLayoutForMode()
        if (sheetData == null) {
            resetToInitState()
        } else {
            enterEditMode()
        }
    }

    /**
     * END counts as playing, so stopPlay also restores the edit selection after playback has run
     * to the end.
     */
    private fun stopIfPlaying() {
        if (playStatus == PlayStatus.PLAYING || playStatus == PlayStatus.END) {
            stopPlay()
        }
    }

    private fun onPlayClick() {
        ReportServiceHolder.service.userV2("play_click")
        when (playStatus) {
            PlayStatus.PLAYING -> stopPlay()
            // END restarts from the first beat. READY first tries to play from the current
            // position; if no animator can be made (no child, no position, or zero distance such
            // as already at the end) and the list is not at its start, it restarts from the
            // beginning.
            PlayStatus.READY, PlayStatus.END -> if (playStatus == PlayStatus.END) {
                playFromStart()
            } else if (!startPlay() && binding.sheetListView.canScrollHorizontally(-1)) {
                playFromStart()
            }
        }
    }

    private fun onTemporaryStorageClick() {
        ReportServiceHolder.service.userV2("temporary_storage_click")
        saveTemporaryStorage()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun createScrollAnimator(onComplete: (Boolean) -> Unit): Animator? {
        val lastVisibleItem = binding.sheetListView.getChildAt(0) ?: run {
            Logger.i(TAG, "no child")
            return null
        }
        // Offset that centres one cell, matching the leading padding BeatItemDecoration gives item
        // 0. For example, a 1080 px list with 48 px cells gives 516.
        val startOffset =
            ((binding.sheetListView.width - itemWidth) / 2f).roundToInt()
        var startPosition = binding.sheetListView.getChildLayoutPosition(lastVisibleItem)
        // initialX is how far the reference child's left edge sits from that centring offset. It
        // falls back to the first visible item when the child has no layout position.
        val initialX = if (startPosition > -1) {
            val childX = lastVisibleItem.left.intOrZero() - startOffset
            Logger.i(TAG, "not find first child position")
            childX
        } else {
            startPosition = layoutManager.findFirstVisibleItemPosition()
            if (startPosition > -1) {
                (binding.sheetListView.findViewHolderForAdapterPosition(startPosition)?.itemView?.left.intOrZero())
                    .minus(startOffset)
            } else 0
        }
        if (startPosition == -1) {
            Logger.i(TAG, "not find start position")
            return null
        }
        // Last adapter index; startIndex is the number of cells still to pass.
        val itemCount = sheetAdapter.getItemsCount() - 1
        val startIndex = itemCount - startPosition
        // Distance is cells times width plus one divider per full measure. For example, 63 cells
        // with 4 beats per measure add 15 dividers.
        val scrollPx =
            startIndex * itemWidth + (startIndex / beatsPerMeasure) * itemDividerWidth + initialX
        // One cell width takes one beat of 60000/bpm ms. At 80 bpm that is 750 ms per cell, so a
        // 10-cell distance lasts 7.5 s.
        val duration = ((60f / bpmPresenter.getBpm()) * 1000 * (abs(scrollPx)
            .toFloat() / itemWidth)).toLong()
        Logger.i(
            TAG,
            "scroll, dx:$scrollPx duration:$duration itemWidth:$itemWidth itemDividerWidth:$itemDividerWidth"
        )
        // A zero duration means no movement is needed; callers treat null as "could not start".
        if (duration == 0L) return null
        return ValueAnimator.ofInt(0, scrollPx).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            var lastVal = 0
            // The animator yields absolute values, so only the change since the previous frame is
            // scrolled.
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                binding.sheetListView.scrollBy(value - lastVal, 0)
                lastVal = value
            }
            addListener(ScrollAnimatorListener { cancel ->
                onComplete(cancel)
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun enterEditMode() {
        // Cancelling makes the recording listener report cancelled, so it does not call
        // enterEditMode a second time.
        recordAnimator?.cancel()
        studioState = StudioState.EDIT
        val allNotes = sheetAdapter.getBeatItems()
        // Edit mode trims trailing empty beats. length starts from the last beat with notes,
        // padded by roundUpTo against beatsPerMeasure, kept at least four measures long and at
        // most the full list. With 4 beats per measure and no notes, at least 16 cells remain.
        val last = allNotes.indexOfLast { it.notes.isNullOrEmpty().not() }
        val length = (((last + 1).roundUpTo(beatsPerMeasure))
            .coerceAtLeast(beatsPerMeasure * 4))
            .coerceAtMost(allNotes.size)
        // The adapter gets a new ArrayList of the first length items.
        sheetAdapter.setItems(ArrayList(allNotes.subList(0, length)))
        sheetAdapter.notifyDataSetChanged()
        binding.sheetListView.scrollToPosition(0)
        setSelectedIndex(0)
        // Restarting the played marker at 0 makes the whole trimmed sheet editable from the first
        // beat.
        updateScrollIndex(0, true)
        binding.rightLabel.isVisible = true
        binding.rightLabel.text = getResString(PluginStringRes.edit_tip)
        binding.controlsLayout.isVisible = true
        binding.primaryLabel.isVisible = false
        binding.storageLabel.isVisible = true
        binding.statusLabel.isVisible = true
        binding.footerLabel.isVisible = false
        binding.iconView.isVisible = true
        binding.divider.isVisible = false
        binding.hintLabel.isVisible = true
        binding.hintLabel.setText(PluginStringRes.finish_edit)
        // Only EDIT enables touch scrolling and selection; the other states disable it, and each
        // state method sets every control's visibility.
        binding.sheetListView.setTouchEnabled(true)
        binding.overlayContainer.isSelected = true
    }

    private fun fillDefaultNotes() {
        noteList.clear()
        for (i in 0 until maxBeatCount) {
            // Refills with maxBeatCount empty beats using the current measure size.
            noteList.add(BeatItem().apply { posType = getBeatPosType(i) })
        }
        sheetAdapter.setItems(noteList)
        sheetAdapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun finishEditing() {
        val beatItems = sheetAdapter.getBeatItems()
        // An empty sheet is refused with a toast, and the state is left unchanged.
        if (beatItems.any { it.notes.isNullOrEmpty().not() }.not()) {
            ToastUtils.showToastRes(PluginStringRes.empty_sheet_tip)
            return
        }
        ReportServiceHolder.service.userV2("finish_editing_click")
        // Cancels recording, stops playback and stops the BPM helper before the sheet is
        // published.
        stopAllPlayback()
        (sheetData ?: SheetMusic()).apply {
            bpm = bpmPresenter.getBpm()
            beatCount = this@SheetMusicStudioView.beatsPerMeasure
            score = serializeNotes(beatItems)
        }.also {
            // Submission is posted wrapped in StateHolder on the global bus.
            EventBuses.globalBus.post(StateHolder(it))
        }
    }

    private fun saveTemporaryStorage() {
        val beatItems = sheetAdapter.getBeatItems()
        val noteJson = serializeNotes(beatItems)
        // Passing the opened sheet's musicId (null for a new sheet) along with the current bpm,
        // measure size and serialized notes.
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).save(
            bpm = bpmPresenter.getBpm(),
            beatSize = beatsPerMeasure,
            score = noteJson,
            id = sheetData?.musicId,
            gameCode = SheetMusicConfig.getGameCode(),
            sessionKey = SheetMusicShareUtils.getSessionKey(context),
            onSuccess = { id -> onTemporarySaved(id) },
            onError = { errorCode, msg -> onSaveError(errorCode, msg) },
        )
    }

    private fun onTemporarySaved(id: String) {
        // If the call for SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED returns true, the plain success toast
        // is shown. Otherwise the key is stored as true and the first-save tip is shown instead.
        if (ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, false)) {
            ToastUtils.showErrorToastRes(PluginStringRes.save_success)
        } else {
            ServiceLocator.get(UserInfoService::class.java).saveAccountBoolean(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, true)
            ToastUtils.showErrorToastRes(PluginStringRes.save_first_tip)
        }
        EventBuses.globalBus.post(SheetMusicSavedEvent())

        // After saving, the same update event as the primaryLabel click is posted.
        postUpdateEvent()
    }

    private fun onSaveError(errorCode: Int, msg: String) {
        ToastUtils.showIconToast(msg)
    }

    // 把含音符的拍子序列化为 JSON
    private fun serializeNotes(beatItems: List<BeatItem>): String {
        val result = mutableListOf<NoteItem>()
        beatItems.forEachIndexed { index, item ->
            if (item.notes.isNullOrEmpty().not()) {
                val note = NoteItem()
                note.index = index
                // toMutableList gives the entry its own list, separate from the beat's list.
                note.notes = item.notes?.toMutableList()
                result.add(note)
            }
        }
        return JsonUtil.toJson(result)
    }

    private fun applyTopMargin(
        view: View,
        topMarginPx: Int,
    ) {
        // Assumes the view sits in a ConstraintLayout.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = topMarginPx
        // 有上边距时取消该约束
        params.bottomToBottom = if (topMarginPx == 0) 0 else -1
        view.layoutParams = params
    }

    private fun observeRecyclerWidth(b: SheetMusicPanelBinding) {
        recyclerWidth = b.sheetListView.width
        // The decoration is added here, so its first/last padding reads recyclerWidth as updated
        // by this listener.
        b.sheetListView.addItemDecoration(BeatItemDecoration())
        b.sheetListView.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val width = right - left
            if (width != recyclerWidth) {
                // When the list is wider or narrower, the centre moves by half the change. If the
                // list has scrolled past item 0, the content is later shifted by that half so the
                // same beat stays centred. For example, growing from 1000 to 1200 px gives 100.
                val scrollBy = if (recyclerWidth > 0 &&
                    layoutManager.findFirstVisibleItemPosition() > 0
                ) {
                    (width - recyclerWidth) / 2
                } else {
                    0
                }
                recyclerWidth = width
                // The alignment is deferred to the next animation frame so it runs after the
                // layout pass that changed the width.
                b.sheetListView.postOnAnimation {
                    alignRecyclerPosition(b, scrollBy)
                }
            }
        }
    }

    private fun alignRecyclerPosition(
        b: SheetMusicPanelBinding,
        dx: Int,
    ) {
        // Stops any fling first so the correction is not overridden. The corrective scroll then
        // waits one more frame.
        b.sheetListView.stopScroll()
        if (dx != 0) {
            b.sheetListView.postOnAnimation {
                scrollRecyclerBy(b, dx)
            }
        }
    }

    private fun scrollRecyclerBy(
        b: SheetMusicPanelBinding,
        dx: Int,
    ) {
        // Scrolls by the negative value, moving the content toward the moved centre.
        b.sheetListView.scrollBy(-dx, 0)
    }

    private fun refreshBeatPositions() {
        // Recomputes measure positions only for noteList. For example, with 4 beats per measure,
        // indexes 0 and 4 are START, 3 and 7 are END, and the rest are MIDDLE.
        for (i in noteList.indices) {
            noteList[i].posType = getBeatPosType(i)
        }
    }

    private fun updateMeasureLabel() {
        val text =
            SpannableStringBuilder().append(getResString(PluginStringRes.beat_size_label)).append(" ")
        val highlightSpan = ForegroundColorSpan(getResColor(PluginColorRes.highlight))
        val start = text.length
        text.append(formatResString(PluginStringRes.beat_size_value, beatsPerMeasure))
        // Only the value after the label and space is coloured.
        text.setSpan(highlightSpan, start, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.secondaryLabel.text = text
    }

    private fun updateLayoutForMode() {
        // Big size uses a 10 dp top offset, 2 dp list padding and spacing, and a 72 dp divider.
        // Normal size uses 0, 4 dp and 90 dp.
        val bigType = sharedViewModel.isBigSizeType()
        val keyText =
            SpannableStringBuilder().append(getResString(PluginStringRes.key_size_label)).append(" ")
        val highlightSpan = ForegroundColorSpan(getResColor(PluginColorRes.highlight))
        val start = keyText.length
        keyText.append(getResString(if (bigType) PluginStringRes.key_size_big else PluginStringRes.key_size_normal))
        keyText.setSpan(highlightSpan, start, keyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.keyLabel.text = keyText

        val offsetPx = if (bigType) 10.dpToPx(context) else 0
        applyTopMargin(binding.overlayContainer, offsetPx)
        applyTopMargin(binding.footerLabel, offsetPx)
        applyTopMargin(binding.hintLabel, offsetPx)
        applyTopMargin(binding.iconView, offsetPx)

        val listPadding = if (bigType) 2.dpToPx(context) else 4.dpToPx(context)
        binding.sheetListView.setPadding(
            binding.sheetListView.paddingLeft,
            listPadding,
            binding.sheetListView.paddingRight,
            listPadding
        )
        sheetAdapter.setColorIndex(if (bigType) 2.dpToPx(context) else 0)
        sheetAdapter.setSpacing(if (bigType) 2.dpToPx(context) else 4.dpToPx(context))
        sheetAdapter.notifyDataSetChanged()

        val params = binding.divider.layoutParams
        params.height = if (bigType) {
            72.dpToPx(context)
        } else {
            90.dpToPx(context)
        }
        binding.divider.layoutParams = params
    }

    private fun bindAuxLayoutListeners(binding: SheetMusicPanelBinding) {
        // 32 dp reference for the end and start margins the spacer listeners enforce.
        val baseOffset = 32.dpToPx(context)

        binding.bottomSpacer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            adjustEndMargin(
                baseOffset,
                binding,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        }

        binding.midSpacer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            adjustStartMargin(
                binding,
                baseOffset,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        }
    }

    private fun adjustEndMargin(
        baseOffset: Int,
        binding: SheetMusicPanelBinding,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Acts only when the bounds really changed, which stops the margin update it makes from
        // re-running it for identical bounds.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (sharedViewModel.isBigSizeType()) {
                // In big size, if the spacer's left edge is within half the base offset of the
                // parent edge, marginEnd shrinks once by half the shortfall, rounded up and capped
                // at the base offset. For example, base 96 px and left 20 px give 38 px.
                if (endMarginFlag.not() && left < baseOffset / 2) {
                    endMarginFlag = true
                    val offset =
                        ((baseOffset - left) / 2f).ceilToInt().coerceAtMost(baseOffset)
                    val params = binding.bottomSpacer.layoutParams as ViewGroup.MarginLayoutParams
                    params.marginEnd -= offset
                    binding.bottomSpacer.layoutParams = params
                }
            } else {
                (binding.bottomSpacer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    if (params.marginEnd != baseOffset) {
                        params.marginEnd = baseOffset
                        binding.bottomSpacer.layoutParams = params
                    }
                }
                endMarginFlag = false
            }
        }
    }

    private fun adjustStartMargin(
        binding: SheetMusicPanelBinding,
        baseOffset: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (sharedViewModel.isBigSizeType()) {
                // Same rule as adjustEndMargin, mirrored: the gap measured is between the spacer's
                // right edge and the root's width.
                if (startMarginFlag.not() && (binding.root.width - right) < baseOffset / 2) {
                    startMarginFlag = true
                    val startOffset =
                        ((baseOffset - (binding.root.width - right)) / 2f).ceilToInt()
                            .coerceAtMost(baseOffset)
                    val params = binding.midSpacer.layoutParams as ViewGroup.MarginLayoutParams
                    params.marginStart -= startOffset
                    binding.midSpacer.layoutParams = params
                }
            } else {
                (binding.midSpacer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    if (params.marginStart != baseOffset) {
                        params.marginStart = baseOffset
                        binding.midSpacer.layoutParams = params
                    }
                }
                startMarginFlag = false
            }
        }
    }

    private fun bindPanelLayoutListener(binding: SheetMusicPanelBinding) {
        binding.overlayContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            adjustBottomMargin(
                binding,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        }
        bindAuxLayoutListeners(binding)
    }

    private fun adjustBottomMargin(
        binding: SheetMusicPanelBinding,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (sharedViewModel.isBigSizeType()) {
                if (bottomMarginFlag.not()) {
                    // Amount by which the overlay's bottom extends past the root's height, less a
                    // 5 dp allowance. Only a positive overflow is added to topSpacer's bottom
                    // margin, once per big-size period.
                    val offset = bottom - binding.root.height - 5.dpToPx(context)
                    if (offset > 0) {
                        bottomMarginFlag = true
                        val params = binding.topSpacer.layoutParams as ViewGroup.MarginLayoutParams
                        params.bottomMargin += offset
                        binding.topSpacer.layoutParams = params
                    }
                }
            } else {
                // Only the flag resets in normal size; the margin already added is left in place.
                bottomMarginFlag = false
            }
        }
    }

    // 初始化谱面列表
    @SuppressLint("ClickableViewAccessibility")
    private fun initSheetView(b: SheetMusicPanelBinding) {
        // Tapping a beat selects it and shows its notes on the keyboard, but only in EDIT.
        sheetAdapter.setOnItemClick { item, position ->
            if (studioState == StudioState.EDIT) {
                b.keyboardView.applyHighlight(item)
                sheetAdapter.setSelectedPosition(position)
            }
        }
        b.sheetListView.setAdapter(sheetAdapter)
        b.sheetListView.setLayoutManager(layoutManager)
        // Item animations are disabled.
        b.sheetListView.setItemAnimator(null)
        b.sheetListView.setRoundCorners(12.dpToPx(context))

        observeRecyclerWidth(b)
        sheetAdapter.setItems(noteList)
        sheetAdapter.notifyDataSetChanged()
        b.sheetListView.scrollToPosition(0)
        // Returns false so touches still reach the list; a press only stops playback.
        b.sheetListView.setOnDispatchTouchEventListener { _, ev -> onSheetTouch(ev) }
        b.sheetListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int,
            ) {
                // While editing and not playing, manual scrolling must not move the played marker.
                if (studioState == StudioState.EDIT && playStatus != PlayStatus.PLAYING) {
                    return
                }
                val centerPosition = binding.sheetListView.getCenterChildPosition()
                if (centerPosition > -1 && lastSelectedIndex != centerPosition) {
                    // State and status are captured so the deferred update is dropped if stopPlay
                    // or a state switch happened before the frame ran.
                    val state = studioState
                    val status = playStatus
                    b.sheetListView.postOnAnimation {
                        if (state == studioState && status == playStatus) {
                            updateScrollIndex(centerPosition, true)
                        } else {
                            Logger.i(TAG, "state changed")
                        }
                    }
                }
                // During playback the keyboard follows the centred beat, updating once per new
                // centre index; a null beat clears the highlight through getOrNull.
                if (playStatus == PlayStatus.PLAYING && playIndex != centerPosition) {
                    playIndex = centerPosition
                    binding.keyboardView.applyHighlight(sheetAdapter.getBeatItems().getOrNull(centerPosition))
                }
            }
        })
    }

    private fun onSheetTouch(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            stopIfPlaying()
        }
        return false
    }

    private fun handleNoteDown(note: Int) {
        if (studioState == StudioState.RECORD) {
            val centerPosition = binding.sheetListView.getCenterChildPosition()
            // Recording writes into the beat under the centre line. A position with no item
            // ignores the key.
            val beatItem = sheetAdapter.getItemAt(centerPosition) ?: return
            // The cell and keyboard are refreshed only when onNoteDown returns true.
            if (beatItem.onNoteDown(note)) {
                sheetAdapter.notifyItemChanged(centerPosition)
            }
        } else if (studioState == StudioState.EDIT) {
            val selectIndex = sheetAdapter.getSelectedPosition()
            val beatItem = sheetAdapter.getBeatItems().getOrNull(selectIndex) ?: return
            if (beatItem.onNoteDown(note)) {
                sheetAdapter.notifyItemChanged(selectIndex)
                binding.keyboardView.applyHighlight(beatItem)
            }
        }
    }

    // 暂停录制
    private fun pauseRecording() {
        ReportServiceHolder.service.userV2("pause_recording_click")
        // pause() keeps the animator and its position; no end callback fires, so the state stays
        // PAUSE.
        recordAnimator?.pause()
        studioState = StudioState.PAUSE
        binding.rightLabel.isVisible = false
        binding.controlsLayout.isVisible = true
        binding.primaryLabel.isVisible = false
        binding.storageLabel.isVisible = true
        binding.statusLabel.isVisible = false
        binding.footerLabel.isVisible = true
        binding.footerLabel.setText(PluginStringRes.continue_record)
        binding.iconView.isVisible = false
        binding.divider.isVisible = true
        binding.hintLabel.isVisible = true
        binding.hintLabel.setText(PluginStringRes.finish_record)
        binding.sheetListView.setTouchEnabled(false)
        binding.overlayContainer.isSelected = false
    }

    // 页面离开事件
    private fun reportComposingPageShow() {
        // Sent on detach with the attach time and the current time as in_time and out_time.
        ReportServiceHolder.service.reportEvent("composing_page_show", HashMap<String, Any>().apply {
            put("gamecode", SheetMusicShareUtils.getSessionKey(context))
            put("in_time", enterTime)
            put("out_time", System.currentTimeMillis())
            SheetMusicShareUtils.addMusicSheetCode(this)
        })
    }

    // 删除录制
    private fun discardRecording() {
        // Clears every note back to maxBeatCount empty beats.
        fillDefaultNotes()
        binding.sheetListView.scrollToPosition(0)
        recordAnimator?.cancel()
        recordAnimator = null
        resetToInitState()
    }

    // 恢复初始化
    private fun resetToInitState() {
        studioState = StudioState.INIT

        // Clears the selection and the keyboard highlight, and puts the played marker at 0.
        setSelectedIndex(-1)
        updateScrollIndex(0, true)

        binding.rightLabel.isVisible = true
        binding.rightLabel.text = getResString(PluginStringRes.record_init_tip)
        binding.controlsLayout.isVisible = true
        binding.primaryLabel.isVisible = true
        binding.storageLabel.isVisible = false
        binding.statusLabel.isVisible = false
        binding.footerLabel.isVisible = false
        binding.iconView.isVisible = false
        binding.divider.isVisible = false
        binding.hintLabel.isVisible = true
        binding.hintLabel.setText(PluginStringRes.start_record)
        binding.sheetListView.setTouchEnabled(false)
        binding.overlayContainer.isSelected = false
    }

    // 设置录制界面
    private fun setRecordState() {
        studioState = StudioState.RECORD

        binding.rightLabel.isVisible = false
        binding.controlsLayout.isVisible = false
        binding.primaryLabel.isVisible = false
        binding.storageLabel.isVisible = false
        binding.statusLabel.isVisible = false
        binding.footerLabel.isVisible = true
        binding.footerLabel.setText(PluginStringRes.pause_record)
        binding.iconView.isVisible = false
        binding.divider.isVisible = true
        binding.hintLabel.isVisible = true
        binding.hintLabel.setText(PluginStringRes.finish_record)
        binding.sheetListView.setTouchEnabled(false)
        binding.overlayContainer.isSelected = false
    }

    private fun postUpdateEvent() {
        EventBuses.globalBus.post(SheetMusicHolder.INSTANCE)
    }

    // 生命周期监听
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle owner, so it must be paired with removeObserver in
        // onDetachedFromWindow. If the LiveData already holds a value, the observer runs at once
        // and re-applies the layout.
        sharedViewModel.getSizeType().observeForever(sharedFlagObserver)
        // Each attach restarts the time later reported by reportComposingPageShow.
        enterTime = System.currentTimeMillis()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sharedViewModel.getSizeType().removeObserver(sharedFlagObserver)
        // Stops animators and the BPM helper so nothing scrolls or ticks after the view leaves the
        // window.
        stopAllPlayback()
        reportComposingPageShow()
    }

    // 播放取消动画
    private fun cancelPlayAnimator() {
        // Cancelling fires the listener with cancelled = true, which sets READY.
        playAnimator?.cancel()
        playAnimator = null
    }

    private fun cancelRecordAnimator() {
        recordAnimator?.cancel()
        recordAnimator = null
    }

    // 播放自动滑动
    private fun startPlay(): Boolean {
        // Clears any previous play animator so two animators never scroll the list at once.
        cancelPlayAnimator()
        // A cancelled run ends in READY and a completed run ends in END. When no animator can be
        // made, it returns false with no state change.
        playAnimator = createScrollAnimator { setPlayStatus(if (it) PlayStatus.READY else PlayStatus.END) } ?: return false
        playAnimator?.start()
        playIndex = -1
        // Clears the edit selection while playing; stopPlay restores it from lastSelectedIndex.
        sheetAdapter.setSelectedPosition(-1)
        setPlayStatus(PlayStatus.PLAYING)
        binding.divider.isVisible = true
        return true
    }

    private fun startRecording() {
        ReportServiceHolder.service.userV2("start_recording_click")
        cancelRecordAnimator()
        // Only a run that reaches the last beat moves to EDIT; a cancelled run leaves the state to
        // whoever cancelled it.
        recordAnimator = createScrollAnimator { isCancelled ->
            if (isCancelled.not()) {
                enterEditMode()
            }
        }
        recordAnimator?.start()
        setRecordState()
    }

    private fun stopPlay() {
        // Captured first, because setPlayStatus(READY) in EDIT resets lastSelectedIndex to -1
        // through updateScrollIndex.
        val index = lastSelectedIndex
        cancelPlayAnimator()
        setPlayStatus(PlayStatus.READY)
        /// 播放完成之后恢复状态
        if (studioState == StudioState.EDIT) {
            binding.divider.isVisible = false
            // Selects the beat that was centred when playback stopped.
            if (index > -1) setSelectedIndex(index)
        }
    }

    private fun playFromStart() {
        // Jumps to the start, then posts startPlay so the child positions it measures come from
        // the new layout.
        layoutManager.scrollToPositionWithOffset(0, 0)
        binding.sheetListView.post {
            startPlay()
        }
    }

    private fun setPlayStatus(status: PlayStatus) {
        playStatus = status
        // Drawable level 0, 1 or 2 for READY, PLAYING and END.
        binding.iconView.setImageLevel(status.ordinal)
        /// 编辑
        if (studioState == StudioState.EDIT) {
            if (playStatus == PlayStatus.READY) {
                binding.rightLabel.isVisible = true
                binding.rightLabel.text = getResString(PluginStringRes.edit_tip)
            } else {
                binding.rightLabel.isVisible = false
            }
            binding.overlayContainer.isSelected = playStatus == PlayStatus.READY
            // Back in READY while editing, the played marker is cleared.
            if (playStatus == PlayStatus.READY) updateScrollIndex(-1)
        }
    }

    private fun setSelectedIndex(index: Int) {
        sheetAdapter.setSelectedPosition(index)
        // getOrNull means an index of -1, or one past the end, clears the keyboard highlight.
        binding.keyboardView.applyHighlight(sheetAdapter.getBeatItems().getOrNull(index))
    }

    private fun stopAllPlayback() {
        cancelRecordAnimator()
        stopPlay()
        bpmPresenter.stopHelper()
    }

    /**
     * Re-applies size-dependent layout whenever the shared size type changes; it is registered on
     * attach and removed on detach.
     */
    private val sharedFlagObserver = Observer<Boolean> { updateLayoutForMode() }

    private inner class BeatItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // Item 0 and the last item get half the list width less a cell as outer padding, so
            // each can reach the centre. A measure start elsewhere gets a divider gap on its left.
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                outRect.set(((recyclerWidth - itemWidth) / 2), 0, 0, 0)
            } else {
                if (pos == sheetAdapter.itemCount - 1) {
                    outRect.set(0, 0, ((recyclerWidth - itemWidth) / 2), 0)
                } else {
                    val item = sheetAdapter.getItemAt(pos)
                    if (item?.posType == BeatPosType.START) {
                        outRect.set(itemDividerWidth, 0, 0, 0)
                    } else {
                        outRect.setEmpty()
                    }
                }
            }
        }
    }

    private fun onStartClick() {
        startRecording()
    }

    /**
     * RECORD and PAUSE only lead to EDIT or back to INIT. EDIT is left only by reset.
     */
    enum class StudioState { // 工作室状态
        INIT, RECORD, PAUSE, EDIT
    }

    /**
     * The order is used as the icon's drawable level, so reordering changes the icons.
     */
    enum class PlayStatus { // 播放状态
        READY, PLAYING, END
    }

    private fun updateScrollIndex(index: Int, showAnimation: Boolean = true) {
        // Repeated indexes are ignored.
        if (lastSelectedIndex != index) {
            lastSelectedIndex = index
            if (showAnimation) {
                sheetAdapter.setPlayedCount(index)
            }
        }
    }

    private fun initBpmPresenter() {
        bpmPresenter.listener = (object : BpmListener {
            override fun onAdjustStart() {
                // Playback stops as soon as the BPM is being adjusted, because the running
                // animator's duration was fixed from the old BPM.
                stopIfPlaying()
            }
        })
    }

    // 获取音符位置Type
    private fun getBeatPosType(index: Int): BeatPosType = when (index % beatsPerMeasure) {
        0 -> BeatPosType.START
        beatsPerMeasure - 1 -> BeatPosType.END
        else -> BeatPosType.MIDDLE
    }

    // 动画结束时回调是否曾被取消
    private class ScrollAnimatorListener(private val onComplete: (cancelled: Boolean) -> Unit) :
        Animator.AnimatorListener {
        /**
         * Android calls onAnimationCancel before onAnimationEnd, so this flag is already set when
         * the end callback reports it.
         */
        private var cancelled = false
        override fun onAnimationStart(unused: Animator) {}

        override fun onAnimationEnd(unused: Animator) {
            onComplete(cancelled)
        }

        override fun onAnimationCancel(unused: Animator) {
            cancelled = true
        }

        override fun onAnimationRepeat(unused: Animator) {}
    }

    companion object {
        private const val TAG = "SheetMusicStudioView"
    }
}
