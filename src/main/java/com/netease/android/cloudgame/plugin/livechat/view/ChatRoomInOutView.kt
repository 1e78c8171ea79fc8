/*
 * Shows chat-room member enter and exit notices one at a time in a TextSwitcher, then fades the
 * view out when nothing new arrives. Live messages and loaded history both go through
 * handleChatMessage, which turns enter/exit messages into text for enqueueText. That text is shown
 * at once or queued, so that shows are at least minInterval apart. showText, scheduleNext and the
 * hide timer share lastShowTime, pendingMessages and one Handler, so at most one next-show task is
 * pending at a time. chatRoomId must be set before the view is attached, because the listeners are
 * registered on attach and removed on detach.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.AnimRes
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.PluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberInMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberOutMsgItem
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getResColor
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import java.util.LinkedList

class ChatRoomInOutView(context: Context, attrs: AttributeSet): TextSwitcher(context, attrs), ILiveChatService.ChatRoomMessageListener, ILiveChatService.ChatRoomHistoryListener {
    var chatRoomId: String? = null

    /**
     * Minimum gap in milliseconds between two shown notices. lastShowTime holds the uptimeMillis
     * of the latest show and starts at 0, so the first notice is not delayed.
     */
    private val minInterval = 1000L
    private var lastShowTime = 0L
    /**
     * How long the last notice stays on screen before the fade-out starts.
     */
    private val displayDuration = 5000L
    /**
     * Texts waiting for their turn, oldest first; enqueueText caps the queue at 1000 by dropping
     * the oldest entry.
     */
    private val pendingMessages = LinkedList<String>()
    /**
     * Fades alpha from 1 to 0 in 500 ms. onAnimationEnd also runs when the animator is cancelled,
     * so a cancel can set GONE as well, and showText undoes that right after cancelling.
     */
    private val fadeOutAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f,0f).apply {
        duration = 500
        addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
    }
    private val hideRunnable = Runnable {
        fadeOutAnimator.start()
    }
    /**
     * The single posted show-next task, or null when none is pending; scheduleNext checks it to
     * avoid posting twice.
     */
    private var nextRunnable: Runnable? = null
    /**
     * Bound to the looper of the thread that builds the view, so all queue and hide work runs on
     * that thread.
     */
    private val handler: Handler = Handler()

    init {
        setBackgroundResource(LiveChatDrawables.chat_room_in_out_bg)
        setInAnimation(context, AnimRes.text_switch_in)
        setOutAnimation(context, AnimRes.text_switch_out)
        setPadding(dp2px(8), 0, dp2px(8), 0)
        // Builds the two TextViews that the switcher alternates between.
        setFactory {
            TextView(context).apply {
                setTextColor(getResColor(LiveChatColors.chat_room_in_out_text))
                textSize = 14f
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.START
                }
            }
        }
    }

    /**
     * From loaded history only the last enter or exit message in the list is shown, so the whole
     * past is not replayed as notices.
     */
    override fun onMessagesLoaded(roomId: String?, direction: QueryDirectionEnum?, messages: List<IMMessage>) {
        val types = intArrayOf(IPluginLiveChat.ChatRoomMsgType.MEMBER_ENTER_ROOM.msgType, IPluginLiveChat.ChatRoomMsgType.MEMBER_EXIT_ROOM.msgType)
        val msg = messages.lastOrNull { msg -> types.contains(LiveChatHelper.getMessageType(msg)) }
        if (msg != null) {
            handleChatMessage(msg as ChatRoomMessage)
        }
    }

    /**
     * Every live message takes the same path; handleChatMessage ignores any that do not become
     * enter/exit items.
     */
    override fun onReceiveMessage(roomId: String?, userId: String?, msg: IMMessage?) {
        handleChatMessage(msg as ChatRoomMessage)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val chatRoomId = chatRoomId
        if (!TextUtils.isEmpty(chatRoomId)) {
            PluginLiveChat.getInstance().liveChatService?.addChatRoomListeners(chatRoomId!!, this, null)
        }
    }

    private fun handleChatMessage(msg: ChatRoomMessage) {
        val item = LiveChatHelper.createMemberInOutItem(msg)
        if (item is ChatRoomMemberInMsgItem) {
            enqueueText(item.displayText)
        } else if (item is ChatRoomMemberOutMsgItem) {
            enqueueText(item.displayText)
        }
    }

    private fun enqueueText(text: String) {
        // A new notice cancels any pending hide; showText posts the hide again once the queue
        // drains.
        handler.removeCallbacks(hideRunnable)
        var now = SystemClock.uptimeMillis()
        // Positive only when more than minInterval has passed. For example, lastShowTime 10000 and
        // now 10600 give -400, so the text is queued.
        val delay = now - lastShowTime - minInterval
        // The queue must also be empty, so a new notice never overtakes one that is already
        // waiting.
        if (delay > 0 && pendingMessages.isEmpty()) {
            showText(text)
        } else {
            if(pendingMessages.size >= 1000){
                pendingMessages.poll()
            }
            pendingMessages.offer(text)
            scheduleNext()
        }
    }

    private fun scheduleNext() {
        if (nextRunnable != null) {
            return
        }
        nextRunnable = Runnable {
            nextRunnable = null
            val text = pendingMessages.poll()
            if (text != null) {
                showText(text)
            }
        }
        // Time left until minInterval has passed since the last show; with the example above this
        // is 1000 - 600 = 400 ms. It can be zero or negative, and postDelayed then runs the task
        // as soon as possible.
        val delay = minInterval - (SystemClock.uptimeMillis() - lastShowTime)
        handler.postDelayed(nextRunnable!!, delay)
    }

    private fun showText(text: String) {
        // Cancel first: the cancel may fire onAnimationEnd and set GONE, so alpha and visibility
        // are restored after it.
        fadeOutAnimator.cancel()
        alpha = 1f
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        lastShowTime = SystemClock.uptimeMillis()
        setText(text)
        // While texts are waiting, chain the next show. The hide timer is armed only for the last
        // text, which then stays for displayDuration before fading.
        if (pendingMessages.isNotEmpty()) {
            scheduleNext()
        } else {
            handler.postDelayed(hideRunnable, displayDuration)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val chatRoomId = chatRoomId
        if (!TextUtils.isEmpty(chatRoomId)) {
            PluginLiveChat.getInstance().liveChatService?.removeChatRoomListeners(chatRoomId!!, this, null)
        }
        // Drops both the hide and the next-show tasks; nextRunnable is reset so that a later
        // notice can schedule again.
        handler.removeCallbacksAndMessages(null)
        nextRunnable = null
    }
}
