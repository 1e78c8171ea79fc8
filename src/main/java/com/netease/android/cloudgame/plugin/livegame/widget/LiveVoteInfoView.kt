/*
 * Shows the current live-room vote as a label, a remaining-time text, an action button that opens
 * VoteDialog and an icon that dismisses it. A vote arrives either from bindRoom or from a
 * vote-initiated event on the global bus, which is received only while the view is attached and
 * only for the bound roomId. applyVote hides the view when there is no usable vote; otherwise
 * renderVote either starts a one-second CountDownTimer or shows the ended state and asks
 * VoteService whether the user closed it. Exposure is reported when VoteService does not answer
 * that the vote was already exposed.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomVoteInitiated
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.Vote
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.VoteService
import com.netease.android.cloudgame.plugin.livegame.dialog.VoteDialog
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.threadpool.ThreadPool
import app.livegame.binding.LiveGameButtonBinding
import kotlin.math.ceil
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import app.activityresult.ApplicationHolder

/**
 * 直播间投票信息视图，显示投票按钮及倒计时/结果。
 */
internal class LiveVoteInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val binding = LiveGameButtonBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The vote last applied; queryVoteResult compares against it to drop results for a vote that
     * has since been replaced.
     */
    private var currentVote: Vote? = null
    private var roomId: String? = null
    private var countDownTimer: CountDownTimer? = null

    /** 投票状态变化回调，参数表示是否处于投票中 */
    var votingChangeListener: ((isVoting: Boolean) -> Unit)? = null

    init {
        binding.actionButton.setDebouncedClickListener {
            showVoteDialog()
        }
        binding.iconImage.setDebouncedClickListener {
            dismissVote()
        }
    }

    /**
     * 绑定房间数据，从 [GetRoomResp] 中提取投票信息。
     */
    fun bindRoom(resp: GetRoomResp) {
        // on accepts only events whose roomId matches this one by equalsNonEmpty, so this must be
        // set before events can apply.
        roomId = resp.roomId
        applyVote(resp.vote)
    }

    @Subscribe("live_room_vote_initiated")
    fun on(vote: ResponseLiveRoomVoteInitiated) {
        if (roomId.equalsNonEmpty(vote.roomId)) {
            applyVote(vote.toVote())
        }
    }

    /**
     * Event registration follows attachment, and detaching also stops the timer so no ticks update
     * a view that is off screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
        cancelCountdown()
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * A null vote or one without a voteId hides the view. The listener is told whether
     * localRemainTime is above zero, and receives false for a null vote.
     */
    private fun applyVote(vote: Vote?) {
        currentVote = vote
        when {
            vote == null -> visibility = View.GONE
            vote.voteId.isNullOrEmpty() -> visibility = View.GONE
            else -> {
                renderVote(vote)
            }
        }
        votingChangeListener?.invoke((vote?.localRemainTime ?: 0L) > 0L)
    }

    @SuppressLint("SetTextI18n")
    private fun renderVote(vote: Vote) {
        val remainMills = vote.localRemainTime
        // Any earlier timer is cancelled first so two timers never write into the same text.
        cancelCountdown()
        // Ended vote: the time text is hidden and the view stays hidden until queryVoteResult
        // finds the vote was not closed; the return means no timer starts.
        if (remainMills <= 0L) {
            updateCountdown(0L)
            with(binding) {
                actionButton.setText(LiveGameStrings.vote_ended_action)
                labelText.text = "“${vote.subject}”${getResString(LiveGameStrings.vote_ended_suffix)}"
                iconImage.visibility = VISIBLE
                this@LiveVoteInfoView.visibility = GONE
            }
            queryVoteResult(vote)
            return
        } else {
            visibility = View.VISIBLE
            checkVoteStatus(vote.voteId)
            // 投票中
            with(binding) {
                actionButton.setText(LiveGameStrings.vote_ongoing_action)
                labelText.text = vote.subject
                iconImage.visibility = View.GONE
            }
        }
        // Reset so the first tick always writes the text, even if the previous vote stopped on the
        // same minute.
        lastRemainMinutes = -1L
        countDownTimer = object : CountDownTimer(remainMills, 1000) {
            // When time runs out the same vote is rendered again, taking the ended branch if
            // localRemainTime is then zero or below, and listeners are told voting stopped.
            override fun onFinish() {
                renderVote(vote)
                votingChangeListener?.invoke(false)
            }

            override fun onTick(millisUntilFinished: Long) {
                updateCountdown(millisUntilFinished)
            }
        }.start()
    }

    private var lastRemainMinutes = -1L

    /**
     * Rounds up to whole seconds, then shows minutes while at least one remains and seconds below
     * a minute. Example: 125,400 ms gives 126 s and 2 minutes; 45,200 ms gives 46 s and 0 minutes,
     * shown as 46 seconds. Above a minute the text is rewritten only when the minute changes;
     * below it, every tick updates it.
     */
    private fun updateCountdown(remainMs: Long) {
        with(binding) {
            if (remainMs <= 0) {
                valueText.visibility = GONE
                return
            }
            val remainSec = ceil(remainMs / 1000f).toLong()
            val remainMin = remainSec / 60
            if (remainMin == 0L || lastRemainMinutes != remainMin) {
                lastRemainMinutes = remainMin
                val minuteText = if (remainMin > 0) {
                    formatResString(LiveGameStrings.vote_remain_minutes, remainMin)
                } else {
                    formatResString(LiveGameStrings.vote_remain_seconds, remainSec % 60)
                }
                valueText.visibility = VISIBLE
                valueText.text = formatResString(LiveGameStrings.vote_remain_time, minuteText)
            }
        }
    }

    /**
     * Opens the dialog with the vote in the presenter's room info, not currentVote, and only when
     * that room's id matches this view's roomId; with no activity or a mismatch nothing happens.
     */
    private fun showVoteDialog() {
        (this.getActivity())?.let {
            val vote = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo().takeIf {
                it?.roomId.equalsNonEmpty(roomId)
            }?.vote ?: return@let
            VoteDialog(it, vote).show()
        }
    }

    /**
     * Sends the vote_exposure report and records the vote as exposed in VoteService; empty ids are
     * ignored.
     */
    private fun reportVoteExposure(voteId: String?) {
        if (voteId.isNullOrEmpty()) {
            return
        }
        ApplicationHolder.getReportService().reportEvent("vote_exposure", null)
        ServiceLocator.getService("livegame", VoteService::class.java).markExposed(voteId)
    }

    /**
     * Hides the view and marks the vote closed in VoteService, so a later queryVoteResult for it
     * keeps it hidden.
     */
    private fun dismissVote() {
        visibility = View.GONE
        currentVote?.voteId?.run {
            ServiceLocator.getService("livegame", VoteService::class.java).markClosed(this)
        }
    }

    /**
     * The result is ignored if another vote was applied meanwhile. A closed vote stays hidden;
     * otherwise the ended vote is shown and its exposure checked.
     */
    private fun queryVoteResult(vote: Vote) {
        ServiceLocator.getService("livegame", VoteService::class.java).queryClosed(vote.voteId, object :
            ThreadPool.Callback<Boolean> {
            override fun onResult(result: Boolean) {
                if (vote != currentVote) return
                if (result == true) {
                    this@LiveVoteInfoView.visibility = GONE
                } else {
                    this@LiveVoteInfoView.visibility = View.VISIBLE
                    checkVoteStatus(vote.voteId)
                }
            }
        })
    }

    /**
     * Reports exposure only when VoteService does not answer true.
     */
    private fun checkVoteStatus(voteId: String?) {
        if (voteId.isNullOrEmpty()) {
            return
        }
        ServiceLocator.getService("livegame", VoteService::class.java).queryExposed(voteId, object :
            ThreadPool.Callback<Boolean> {
            override fun onResult(result: Boolean) {
                if (result != true) {
                    reportVoteExposure(voteId)
                }
            }
        })
    }
}
