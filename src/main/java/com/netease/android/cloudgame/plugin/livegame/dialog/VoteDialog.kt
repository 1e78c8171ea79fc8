/*
 * Shows a single vote. It first renders the subject and the remaining time from the passed Vote,
 * then fetches the vote result from VoteService and binds its options into VoteOptionAdapter.
 * updateVoteState chooses between submit mode and result mode, sets the title and button text for
 * that mode, and restarts the nested CountdownTimer. The timer feeds each tick back into
 * onTimerTick and reloads the result when it finishes. In submit mode the confirm button sends the
 * selected option; otherwise it closes the dialog, and closing cancels the timer.
 */
package com.netease.android.cloudgame.plugin.livegame.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.activityresult.ApplicationHolder
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.livegame.binding.LiveGameFooterBinding
import app.network.log.SimpleHttpLogger
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.Vote
import com.netease.android.cloudgame.plugin.export.data.VoteResult
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.VoteService
import com.netease.android.cloudgame.plugin.livegame.adapter.VoteOptionAdapter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.matchParentHeight
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import kotlin.math.ceil

class VoteDialog(activity: Activity, private val vote: Vote) : CommonDialog(activity) {

    private lateinit var binding: LiveGameFooterBinding
    private lateinit var adapter: VoteOptionAdapter
    /**
     * Replaced on every updateVoteState call; cancelTimer runs first so only one timer at a time
     * writes to the remaining-time label.
     */
    private lateinit var countDownTimer: CountdownTimer
    /**
     * True only while time remains, the current user is not the room host and has not picked an
     * option; it decides what the confirm button does and whether the adapter accepts selection.
     */
    private var isSubmitMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LiveGameFooterBinding.inflate(layoutInflater)
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)

        // Width -1 is MATCH_PARENT; height is 84% of the screen height, e.g. a 2000 px tall screen
        // gives 1680 px.
        window?.setLayout(-1, (ScreenUtils.getScreenSize(context).y * 0.84).toInt())
        binding.root.matchParentHeight()
        binding.leftText.text = vote.subject
        (binding.itemList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        binding.itemList.layoutManager = LinearLayoutManager(context)
        adapter = VoteOptionAdapter(context)
        binding.itemList.adapter = adapter

        binding.confirmButton.setDebouncedClickListener {
            if (isSubmitMode) {
                submitVote()
            } else {
                dismiss()
            }
        }
        // Uses the remaining time carried by the passed vote and hides the button (canConfirm
        // false), so nothing can be submitted before the server result arrives.
        updateVoteState(vote.localRemainTime, isSelected = false, canConfirm = false)
        // isNeedEndHint is true only for this first load; the report event fires only if the
        // loaded result leaves the dialog out of submit mode.
        loadVoteResult(isNeedEndHint = true)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // Stops the timer so its callbacks no longer reach a dismissed dialog.
        cancelTimer()
    }

    private fun loadVoteResult(isNeedEndHint: Boolean = false) {
        ServiceLocator.getService("livegame", VoteService::class.java)
            .getVoteResult(vote.voteId, {
                bindVoteResult(it)
                if (isNeedEndHint && !isSubmitMode) {
                    ApplicationHolder.getReportService().reportEvent("vote_end_show", null)
                }
            }, object : SimpleHttpLogger() {
                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    // Any failure of the result request closes the dialog instead of leaving the
                    // placeholder state on screen.
                    dismiss()
                }
            })
    }

    private fun getRoomResp(): GetRoomResp? {
        return ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
    }

    private fun isHostSelf(): Boolean {
        // When the room or its host id is absent, an empty string is passed to isTokenValid.
        return ServiceLocator.getService(UserInfoService::class.java).isTokenValid(getRoomResp()?.hostUserId ?: "")
    }

    private fun bindVoteResult(result: VoteResult) {
        // An index of -1 or below means the user has not voted; any index of 0 or above forces
        // result mode.
        val isSelected = result.myOptionIndex > -1
        updateVoteState(result.localRemainTime, isSelected = isSelected, canConfirm = true)
        // Read after updateVoteState, so selection is enabled according to the mode just computed.
        adapter.isEnabled = isSubmitMode
        adapter.selectedIndex = result.myOptionIndex
        adapter.setItems(result.options ?: emptyList())
        adapter.notifyDataSetChanged()
    }

    private fun updateVoteState(localRemainTime: Long, isSelected: Boolean, canConfirm: Boolean) {
        // E.g. 30000 ms left, viewer not the host, no choice yet gives submit mode; a host, or a
        // user who already voted, sees results even while time remains.
        isSubmitMode = localRemainTime > 0 && !isHostSelf() && !isSelected
        binding.confirmButton.visibility = if (canConfirm) View.VISIBLE else View.INVISIBLE
        if (isSubmitMode) {
            setDialogTitle(getResString(R.string.live_game_view_vote))
            binding.confirmButton.setText(R.string.live_game_submit_vote)
        } else {
            setDialogTitle(getResString(R.string.live_game_vote_result_title))
            binding.confirmButton.setText(R.string.live_game_view_vote_less_five)
        }

        cancelTimer()
        if (localRemainTime <= 0) {
            // An expired vote shows the timeout text at once, and no timer is started.
            onTimerTick(0)
        }else {
            countDownTimer = CountdownTimer(localRemainTime, this)
            countDownTimer.start()
        }
    }

    private fun cancelTimer() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }

    private fun onTimerTick(millisUntilFinished: Long) {
        if (millisUntilFinished <= 0) {
            binding.rightText.setText(R.string.live_game_vote_time_out)
        }else {
            // Rounds up so the label never shows 0 seconds while time remains: 61500 ms gives 62
            // s, shown as 1 minute and 2 seconds; 59000 ms gives 59 s with the minute part left
            // empty.
            val seconds = ceil(millisUntilFinished / 1000f).toLong()
            val minutes = seconds / 60
            val second = seconds % 60
            val minuteStr = if (minutes > 0) formatResString(R.string.live_game_vote_minute , minutes) else ""
            val secondStr = formatResString(R.string.live_game_vote_second , second)
            val timeStr = "$minuteStr$secondStr"
            binding.rightText.text = formatResString(R.string.live_game_vote_remain_time , timeStr)
        }
    }

    private fun submitVote() {
        val selectedIndex = adapter.selectedIndex
        // A value of -1 or below means no option is selected in the adapter.
        if (selectedIndex <= -1) {
            ToastUtils.showToastRes(R.string.live_game_select_vote_hint)
            return
        }
        ServiceLocator.getService("livegame", VoteService::class.java)
            .chooseOption(vote.voteId.orEmpty(), selectedIndex, {
                // This toast is shown in the success callback, before the dialog is refreshed.
                ToastUtils.showErrorToastRes(R.string.live_game_vote_already)
                // A response without a voteId is not bound; the full result is fetched again
                // instead.
                if (it.voteId.isNullOrEmpty()) {
                    loadVoteResult(false)
                }else {
                    bindVoteResult(it)
                }
            }, SimpleHttpLogger.factory.getInstance())
    }

    /**
     * Ticks every 1000 ms. onFinish forces the timeout label and reloads the result without the
     * end-hint report.
     */
    internal class CountdownTimer(millisInFuture: Long, private val dialog: VoteDialog) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            dialog.onTimerTick(millisUntilFinished)
        }

        override fun onFinish() {
            dialog.onTimerTick(0)
            dialog.loadVoteResult(isNeedEndHint = false)
        }
    }
}
