/*
 * A floating chat ball for a live game room that shows chat messages, control requests and
 * microphone-invite notices in one view. Folded, it is a 34dp strip whose titleView shows the
 * newest entry of msgList and fades out five seconds later; unfolded, it is 124dp tall and shows
 * the full chat list in msgAdapter, plus countView for the topped notice. Chat messages reach it
 * through the chat service callbacks, which the first usable room status change registers. Control
 * requests arrive through the presenter's ListUpdateCallback calls, and invite state arrives
 * through the global event bus. Attaching and detaching register and unregister these listeners,
 * and the chat ones only once a chat room id is known.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatService
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveGamePlugin
import com.netease.android.cloudgame.plugin.livegame.adapter.MsgAdapter
import com.netease.android.cloudgame.plugin.livegame.presenter.ControlRequestPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setRoundCorners
import com.netease.android.cloudgame.utils.toListOrCopy
import com.netease.android.cloudgame.utils.trimToLength
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.UserInfoService
import app.livegame.binding.LiveGameListItemBinding
import model.BooleanHolder
import kotlin.LazyThreadSafetyMode
import app.res2.ServiceLocator
import logging.Logger
import app.account.model.ControlRequest
import java.util.ArrayList
import java.util.LinkedList

/**
 * Acts as its own room-status, chat-room, history and chat-message listener, and also as the
 * presenter's list-update callback, so every data source feeds back into the methods of this one
 * view.
 */
class LiveBallMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), RoomStatusListener,
    ILiveChatService.ChatRoomMessageListener, ILiveChatService.ChatRoomHistoryListener,
    ListUpdateCallback, ILiveChatService.ChatMsgListener {
    private val binding = LiveGameListItemBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Assigned in initRecyclerView. init calls applyFoldState first, and that only works because
     * folded starts true, so the scrollMsgList branch that reads this field is not taken.
     */
    private lateinit var msgRecyclerView: RecyclerView
    /**
     * Holds the full chat history shown when unfolded. It is separate from msgList, which only
     * tracks the few entries that drive the folded title.
     */
    private val msgAdapter = MsgAdapter(context)

    /**
     * Its list changes come back to this view through onInserted, onRemoved, onChanged and
     * onMoved, because init passes this view to setAdapter.
     */
    private val presenter = ControlRequestPresenter() // 控制权列表

    /**
     * True shows only titleView at 34dp; false shows groupView at 124dp.
     */
    private var folded = true

    /**
     * Kept in ascending getTime order with the newest entry last, and capped at LIMIT by dropping
     * the oldest. The last entry's text is what titleView shows.
     */
    private val msgList = LinkedList<ChatRoomMsgItem.BallTextItem>()

    /**
     * Type of the notice currently in countView: 1 for control requests, 2 for the microphone
     * invite, -1 before any notice. showTopped uses it so that clearing one type cannot blank
     * another type's notice.
     */
    private var toppedType = -1
    /**
     * Animates countView and listView together while skipping RecyclerView children. countView is
     * flagged as transient while the transition runs, and showTopped checks that flag so it does
     * not start a second transition mid-way.
     */
    private val toppedTransition: AutoTransition by lazy {
        AutoTransition().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTarget(binding.countView)
            addTarget(binding.listView)
            excludeChildren(RecyclerView::class.java, true)
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    binding.countView.setHasTransientState(true)
                }

                override fun onTransitionResume(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionEnd(transition: Transition) {
                    binding.countView.setHasTransientState(false)
                }

                override fun onTransitionCancel(transition: Transition) {
                    binding.countView.setHasTransientState(false)
                }
            })
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fades the folded title to transparent over 300ms. scheduleHide posts it five seconds after
     * the newest message is shown.
     */
    private val hideRunnable = Runnable {
        binding.titleView.animate().apply {
            cancel()
            alpha(0f).setDuration(300).start()
        }
    }

    init {
        minHeight = dpToPx(34)
        this.setRoundCorners(dpToPx(17))
        setBackgroundColor(0x991E2831.toInt())

        binding.countView.setRoundCorners(dpToPx(9))

        initGestureDetector()
        applyFoldState(binding)
        initRecyclerView()

        // A null room info leaves requestId null until onRoomStatusChanged sets it for a host.
        presenter.setAdapter(this)
        presenter.requestId =
            ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.roomId
    }

    /**
     * Inserts msg by time and updates the title only when msg lands at the end, so older history
     * does not replace a newer title. With deDuplicate set, an entry equal to one already in the
     * list is skipped, using the equals overrides of the ball message classes. Entries with empty
     * text are never stored.
     */
    private fun addMsg(msg: ChatRoomMsgItem.BallTextItem, deDuplicate: Boolean) {
        if (deDuplicate && msg in msgList) {
            return
        }
        val text = msg.getBallText(true)
        if (text.isNullOrEmpty()) {
            return
        }
        // Add
        val position = findInsertIndex(msg)
        msgList.add(position, msg)

        // Being at the last index means msg is now the newest entry.
        if (position == msgList.size - 1) {
            // update latest message
            binding.titleView.text = text
            showLatestMsg()
        } else {
            Logger.i(TAG, "not latest msg, position:$position, size:${msgList.size} $text")
        }

        // Remove
        if (msgList.size > LIMIT) {
            msgList.pollFirst()
        }
    }

    /**
     * Flips iconView vertically as a fold indicator and sets the height to 34dp or 124dp, creating
     * 180dp-wide params if none exist yet. It cancels any pending fade first, so a folded view
     * with text gets a full five-second display again from showLatestMsg.
     */
    private fun applyFoldState(binding: LiveGameListItemBinding) {
        binding.iconView.scaleY = if (folded) 1f else -1f

        val h = dpToPx(if (folded) 34 else 124)
        val params = layoutParams ?: ViewGroup.LayoutParams(dpToPx(180), h)
        params.height = h
        layoutParams = params

        cancelHide()
        if (folded) {
            val hasMsg = !binding.titleView.text.isNullOrEmpty()
            if (hasMsg) {
                showLatestMsg()
            }

            binding.titleView.visibility = View.VISIBLE
            binding.groupView.visibility = View.GONE
        } else {
            binding.titleView.visibility = View.GONE
            binding.groupView.visibility = View.VISIBLE
            // Unfolding always jumps the list to position 0 without animation.
            scrollMsgList(false)
        }
    }

    /**
     * Returns -1 when no item is completely visible.
     */
    private fun getFirstVisiblePosition(): Int {
        return (msgRecyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    }

    // Index after the last message that is not newer than msg
    private fun findInsertIndex(msg: ChatRoomMsgItem.BallTextItem): Int {
        // Walks from the newest end while msg is older. For example, with times [1,3,5] and a msg
        // time of 4, the walk passes 5 (index becomes 2) and stops at 3, giving [1,3,4,5]. Equal
        // times stop the walk, so ties keep arrival order.
        var index = msgList.size
        val iterator = msgList.descendingIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (msg.getTime() >= item.getTime()) {
                break
            }
            index--
        }
        return index
    }

    /**
     * Reused on each ACTION_DOWN. touchInside is remembered for the rest of that gesture.
     */
    private val hitRect = Rect()
    private var touchInside = false
    private lateinit var gestureDetector: GestureDetector

    private fun initGestureDetector() {
        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // A single tap that starts on dividerView toggles between folded and unfolded.
                    toggleFold(binding)
                    return false
                }
            }).apply {
                setIsLongpressEnabled(false)
            }
    }

    private fun initRecyclerView() {
        msgRecyclerView = binding.listView
        // With no item animator, inserts followed by an immediate scrollToPosition do not animate.
        msgRecyclerView.itemAnimator = null
        msgRecyclerView.layoutManager = LinearLayoutManager(context)
        msgRecyclerView.adapter = msgAdapter
        msgRecyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacing(
                dpToPx(4), 0
            )
        )
    }

    private fun addMsgAndScroll(msg: ChatRoomMsgItem.BallTextItem) {
        // Decided before the item is added, so the list follows new messages only if the user was
        // already at position 0 or could not scroll up.
        val scroll =
            getFirstVisiblePosition() == 0 || !msgRecyclerView.canScrollVertically(-1)

        msgAdapter.addItem(msg)
        // Skipped while the user is dragging, so a live drag is not interrupted.
        if (scroll && msgRecyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
            scrollMsgList(false)
        }

        // No de-duplication here, because live messages go to both the adapter and msgList.
        addMsg(msg, false)
    }

    private fun refreshControlRequests() {
        presenter.loadRequests()
    }

    private fun refreshInviteMicStatus() {
        // True when the current account name is an invited microphone user in the live room.
        refreshInviteMicView(LiveGamePlugin.getPlugin().getLiveRoom().isInvitedMicrophoneUser(
            ServiceLocator.get(UserInfoService::class.java).getAccountName()))
    }

    private fun refreshInviteMicView(inviteMicOpen: Boolean) {
        val config = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
        if (config.getRoomStatus() == LiveRoomStatus.HOST) {
        } else {
            // 顶部
            val toppedStr = if (inviteMicOpen) getResString(LiveGameStrings.inviteMicText) else null
            // Type 2 tags microphone-invite entries, both in countView and in msgList.
            val type = 2
            showTopped(toppedStr, type)
            if (!inviteMicOpen) {
                // Closing the invite removes every type-2 text entry, which may also change the
                // folded title.
                removeMsgsWhere {
                    it is TextBallMsg && it.type == type
                }
            } else {
                val sb = SpannableStringBuilder()
                val span = ForegroundColorSpan(getColor(LiveColorIds.unreadService))
                val start = sb.length
                sb.append(toppedStr)
                sb.setSpan(span, start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Stamped with the last invite time plus the server time difference. Repeated open
                // events with the same invite time therefore produce equal TextBallMsg objects,
                // and the de-duplication below drops them.
                val timeMills = LiveGamePlugin.getPlugin().getLiveRoom().getLastInviteTime() +
                        ServiceLocator.get(IPluginLiveChat::class.java).getServerTimeDiff()
                addMsg(
                    TextBallMsg(
                        sb, type, timeMills
                    ), true
                )
            }
        }
    }

    /**
     * type groups entries for showTopped and removeMsgsWhere: 0 is the TextBallMsg default, 1 is
     * used for control requests and 2 for microphone invites.
     */
    abstract class BaseBallMsg(val type: Int) : ChatRoomMsgItem.BallTextItem

    /**
     * Wraps one control request as a ball entry placed by the requester's last login time.
     * Equality uses both the request and that time, so a later login counts as a new entry.
     */
    class ControlRequestBallMsg(private val request: ControlRequest, type: Int) : BaseBallMsg(type) {
        /**
         * Built on first use, without synchronization, from the request token trimmed to five
         * characters and colored as a whole. The truncate argument of getBallText does not change
         * it.
         */
        private val msgText: CharSequence by lazy(LazyThreadSafetyMode.NONE) {
            val sb = SpannableStringBuilder()
            val span = ForegroundColorSpan(getColor(LiveColorIds.unreadService))
            val start = sb.length
            sb.append(
                formatResString(
                    LiveGameStrings.controlRequestFormat, request.getToken().trimToLength(5)
                )
            )
            sb.setSpan(span, start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            sb
        }

        override fun getBallText(truncate: Boolean): CharSequence {
            return msgText
        }

        /**
         * Recomputed on every call, so it reflects the current server time difference rather than
         * the one at creation.
         */
        override fun getTime(): Long {
            return request.getLastLoginTime() + ServiceLocator.get(IPluginLiveChat::class.java)
                .getServerTimeDiff()
        }

        fun getRequest(): ControlRequest {
            return request
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ControlRequestBallMsg) return false

            if (request != other.request) return false
            if (request.getLastLoginTime() != other.request.getLastLoginTime()) return false

            return true
        }

        override fun hashCode(): Int {
            var result = request.hashCode()
            // Combines the same two fields equals compares, keeping hashing consistent with
            // equality.
            result = 31 * result + request.getLastLoginTime().hashCode()
            return result
        }
    }

    /**
     * Plain text entry. By default it is timestamped at creation with local time plus the server
     * time difference.
     */
    class TextBallMsg(
        private val text: CharSequence?,
        type: Int = 0,
        private val time: Long = System.currentTimeMillis() +
                ServiceLocator.get(IPluginLiveChat::class.java).getServerTimeDiff()
    ) : BaseBallMsg(type) {
        override fun getBallText(truncate: Boolean): CharSequence? {
            return text
        }

        override fun getTime(): Long {
            return time
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TextBallMsg) return false

            // Compares the text as strings, so two entries with the same characters but different
            // spans are equal.
            if (text?.toString() != other.text?.toString()) return false
            if (type != other.type) return false

            return time == other.time
        }

        override fun hashCode(): Int {
            var result = text?.toString()?.hashCode() ?: 0
            result = 31 * result + type
            result = 31 * result + time.hashCode()
            return result
        }
    }

    /**
     * Drops every control-request entry whose request account id matches, using equalsNonEmpty.
     * Other entry types never match because the safe cast yields null.
     */
    private fun removeControlRequestBallMsg(request: ControlRequest) {
        removeMsgsWhere {
            request.getAccountId()
                .equalsNonEmpty((it as? ControlRequestBallMsg)?.getRequest()?.getAccountId())
        }
    }

    /**
     * Removes all matching entries in one pass. If the last, newest entry was among them, the
     * title is reset to the new newest entry's text, or to null when the list empties, without
     * restarting the fade timer.
     */
    private fun removeMsgsWhere(predicate: (ChatRoomMsgItem.BallTextItem) -> Boolean) {
        var isLatestRemoved = false
        val iterator = msgList.iterator()
        while (iterator.hasNext()) {
            val msg = iterator.next()
            if (predicate(msg)) {
                iterator.remove()
                // No next element means the entry just removed was the newest one.
                if (!iterator.hasNext()) {
                    isLatestRemoved = true
                }
            }
        }
        if (isLatestRemoved) {
            val latest = msgList.peekLast()?.getBallText(true)
            binding.titleView.text = latest
        }
    }

    /**
     * Clears msgList and the folded title only; msgAdapter keeps its items.
     */
    fun clearMessages() = removeMsgsWhere { true }

    fun addTextMsg(text: CharSequence) {
        // Uses type 0 and the current server-adjusted time, and feeds both the list and the title.
        addMsgAndScroll(TextBallMsg(text))
    }

    private fun scheduleHide() {
        // Cancelling first keeps at most one fade pending.
        cancelHide()
        handler.postDelayed(hideRunnable, 5000)
    }

    private fun scrollMsgList(anim: Boolean) {
        if (anim) {
            msgRecyclerView.smoothScrollToPosition(0)
        } else {
            msgRecyclerView.scrollToPosition(0)
        }
    }

    private fun showLatestMsg() {
        // Stops any fade in progress and restores full opacity before restarting the five-second
        // timer.
        binding.titleView.apply {
            animate().cancel()
            alpha = 1f
        }
        scheduleHide()
    }

    private fun cancelHide() {
        handler.removeCallbacks(hideRunnable)
    }

    private fun toggleFold(binding: LiveGameListItemBinding) {
        folded = !folded
        applyFoldState(binding)
    }

    private fun showTopped(toppedStr: CharSequence?, type: Int) {
        // A clear for a type that is not on display is ignored. For example, while a type-1
        // request is topped, showTopped(null, 2) from a closed invite returns here. A non-empty
        // string always takes over and sets toppedType.
        if (toppedStr.isNullOrEmpty() && toppedType != type) {
            return
        }
        toppedType = type

        val toggle = if (toppedStr.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Animates only when the group is on screen and countView's visibility really changes, and
        // never while a previous transition still has countView marked transient.
        if (binding.groupView.isShown) {
            if (toggle != binding.groupView.getChildVisibility(binding.countView)) {
                // 调用动画，避免 hasTransientState 时更新 UI
                if (!binding.countView.hasTransientState()) {
                    // Must run before the visibility change below so the change is captured and
                    // animated.
                    TransitionManager.beginDelayedTransition(this, getToppedTransition())
                }
            }
        }
        binding.groupView.setChildVisibility(binding.countView, toggle)
        binding.countView.text = toppedStr
    }

    @JvmName("toppedTransitionOf")
    private fun getToppedTransition(): AutoTransition {
        return toppedTransition
    }

    private fun refreshTopped() {
        // The presenter's first item is the topped request. An empty list passes null, which hides
        // countView only while a control request is the topped type.
        val topRequest = presenter.items.getOrNull(0)
        val toppedStr = topRequest?.let {
            formatResString(
                LiveGameStrings.controlRequestFormat, it.getToken().trimToLength(5)
            )
        }
        showTopped(toppedStr, 1)
    }

    override fun onRoomStatusChanged(newStatus: LiveRoomStatus, oldStatus: LiveRoomStatus) {
        val roomResp = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        Logger.i(
            TAG, "onRoomStatusChange $newStatus $oldStatus, $roomResp"
        )

        // Returns early for INIT and whenever the presenter config's matchesStatus accepts
        // newStatus.
        if (newStatus == LiveRoomStatus.INIT || ServiceLocator.get(PresenterProvider::class.java)
                .getPresenterConfig().matchesStatus(newStatus)
        ) {
            return
        }

        if (roomResp == null) {
            return
        }

        // join chat room
        if (chatRoomJoinPending && (roomResp.chatRoomId != null && roomResp.chatRoomId != 0L)) {
            chatRoomJoinPending = false
            chatRoomId = roomResp.chatRoomId.toString()
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .queryChatRoomHistory(
                    roomResp.chatRoomId.toString(),
                    System.currentTimeMillis(),
                    100,
                    QueryDirectionEnum.QUERY_OLD,
                    this
                )
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .addChatRoomListeners(roomResp.chatRoomId.toString(), this, this)
        }

        // A host reloads requests only on a real status change. Any other status empties the
        // presenter's data.
        if (newStatus == LiveRoomStatus.HOST) {
            if (newStatus != oldStatus) {
                presenter.requestId = roomResp.roomId
                refreshControlRequests()
            }
        } else {
            presenter.setData(emptyList())
        }
        if (newStatus != oldStatus) {
            refreshInviteMicStatus()
        }
    }

    /**
     * The event's value says whether the microphone invite is open.
     */
    @Subscribe("invite_microphone_change_event")
    fun on(event: BooleanHolder) {
        refreshInviteMicView(event.getValue())
    }

    override fun onInserted(positionStart: Int, itemCount: Int) {
        // An insert at index 0 changes which request is topped.
        if (positionStart == 0) {
            refreshTopped()
        }
        for (i in 0 until itemCount) {
            // Reads presenter.items at the inserted positions and adds each as a type-1 entry with
            // de-duplication.
            val request = presenter.items.getOrNull(i + positionStart)
            if (request != null) {
                addMsg(ControlRequestBallMsg(request, 1), true)
            }
        }
    }

    override fun onRemoved(positionStart: Int, itemCount: Int) {
        // Zero-count removals are ignored.
        if (itemCount <= 0) {
            return
        }
        if (positionStart == 0) {
            refreshTopped()
        }
        for (i in 0 until itemCount) {
            val request = presenter.data?.getOrNull(i + positionStart)
            if (request != null) {
                removeControlRequestBallMsg(request)
            }
        }
    }

    /**
     * Only the topped notice is refreshed; existing entries in msgList keep their built text.
     */
    override fun onChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        Logger.i(TAG, "control changed, position:$positionStart count:$itemCount")
        if (positionStart == 0) {
            refreshTopped()
        }
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        Logger.i(TAG, "control moved, from:$fromPosition to:$toPosition")
        if (fromPosition == 0 || toPosition == 0) {
            refreshTopped()
        }

        // Removes the moved request's entries by account id and re-adds a fresh one, placed by its
        // current getTime.
        val request = presenter.items.getOrNull(toPosition)
        if (request != null) {
            removeControlRequestBallMsg(request)
            addMsg(ControlRequestBallMsg(request, 1), true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ((getActivity(context) ?: context) as? LifecycleOwner)?.let {
            presenter.attach(it)
            if (ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
                    .getRoomStatus() == LiveRoomStatus.HOST
            ) {
                refreshControlRequests()
            }
        }
        EventBuses.globalBus.register(this)
        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().addStatusListener(this)
        // Chat listeners are re-added only after onRoomStatusChanged has stored a chat room id.
        if (!chatRoomId.isNullOrEmpty()) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .addChatRoomListeners(chatRoomId!!, this, this)
        }
        refreshInviteMicStatus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
        EventBuses.globalBus.unregister(this)
        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().removeStatusListener(this)
        if (!chatRoomId.isNullOrEmpty()) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .removeChatRoomListeners(chatRoomId!!, this, this)
        }
        // Drops any pending fade so the handler no longer runs it after detach.
        cancelHide()
    }

    private var chatRoomId: String? = null
    private var chatRoomJoinPending = true

    override fun onMessagesLoaded(
        sessionId: String?, direction: QueryDirectionEnum?, msgList: List<IMMessage>
    ) {
        // The copy is reversed in place before conversion. Every message must be a
        // ChatRoomMessage, or the cast below throws.
        val list = msgList.toListOrCopy()
        list.reverse()
        val items = ArrayList<ChatRoomMsgItem.BallTextItem>()
        list.forEach {
            val item = LiveChatHelper.createChatRoomMsgItem(it as ChatRoomMessage)
            if (item is ChatRoomMsgItem.BallTextItem) {
                items.add(item)
            }
        }
        // Replaces the adapter's contents. Messages that do not convert to ball items are left
        // out.
        msgAdapter.setItems(items)
        val lastItem = items.getOrNull(0)
        // Only the element at index 0 after the reversal goes into msgList, to seed the folded
        // title.
        if (lastItem != null) {
            addMsg(lastItem, false)
        }
    }

    override fun onReceiveMessage(tag: String?, level: String?, msg: IMMessage) {
        // Messages that do not convert, or are not ball items, are dropped.
        val item = LiveChatHelper.createChatRoomMsgItem(msg as ChatRoomMessage) ?: return
        if (item !is ChatRoomMsgItem.BallTextItem) {
            return
        }
        addMsgAndScroll(item)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Children receive the event first. A gesture starting inside dividerView is then claimed
        // by returning true, so its later events keep arriving here and reach the gesture
        // detector, while other gestures never reach it.
        var dispatched = super.dispatchTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            binding.dividerView.getHitRect(hitRect)
            touchInside = hitRect.contains(ev.x.toInt(), ev.y.toInt())
            dispatched = dispatched || touchInside
        }
        if (touchInside) {
            gestureDetector.onTouchEvent(ev)
        }
        return dispatched
    }

    override fun onMessageUpdated(tag: String?, msg: IMMessage) {
        val item = LiveChatHelper.createChatRoomMsgItem(msg as ChatRoomMessage) ?: return
        if (item !is ChatRoomMsgItem.BallTextItem) {
            return
        }
        // Replaces the entry with the same message id in msgList only; msgAdapter is not updated
        // here.
        msgList.removeAll {
            (it as? ChatRoomMsgItem)?.getMsgId().equalsNonEmpty(item.getMsgId())
        }
        addMsg(item, false)
    }

    fun setFoldStatus(newStatus: Boolean) {
        // Does nothing when the state is unchanged, so a repeated call does not restart the
        // title's fade.
        if (newStatus == folded) {
            return
        }
        folded = newStatus
        applyFoldState(binding)
    }

    companion object {
        /**
         * Caps msgList only; the adapter's list is not limited here.
         */
        private const val LIMIT = 10
        private const val TAG = "LiveBallMsgView"
    }
}
