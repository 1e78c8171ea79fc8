/*
 * Shows chat room messages from the live chat service in a RecyclerView held inside this
 * FrameLayout, either oldest-first or newest-first. Attaching registers the view on the global
 * event bus and, when chatRoomId is non-empty, as a listener for that room. Detaching undoes both,
 * so chatRoomId should be set before attach and left unchanged while attached. History batches and
 * live messages become items through LiveChatHelper and go to the top or bottom of the adapter
 * according to order. Tapping an image message opens an image viewer over all image items.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.songlist.ChangeTextColorEvent
import app.songlist.NameHolder
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ImageMsgItem
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import java.util.Collections
import logging.Logger
import app.res2.ServiceLocator
import app.report.ReportServiceHolder as StatsManager

class ChatRoomMsgView : FrameLayout, ILiveChatService.ChatRoomMessageListener, ILiveChatService.ChatRoomHistoryListener, ChatRoomMsgAdapter.OnRoomItemClickListener {

    private val TAG = "ChatRoomMsgView"

    /**
     * Chooses which end of the list holds the newest message, which decides where loaded history
     * and new messages are inserted and which edge auto-scrolling follows.
     */
    enum class ChatRecordOrder {
        OLD_TOP,
        NEW_TOP
    }

    /**
     * Read only in onAttachedToWindow and onDetachedFromWindow; changing it while attached makes
     * the removal use a different id than the registration.
     */
    var chatRoomId: String? = null

    /**
     * NEW_TOP: 倒序排列，最新消息在列表最顶部
     * OLD_TOP: 顺序排列，最旧消息在列表最顶部
     */
    var order: ChatRecordOrder = ChatRecordOrder.OLD_TOP

    private lateinit var msgRecyclerView: RecyclerView

    var chatRoomActionListener: ChatRoomActionListener? = null

    /**
     * Single outside listener. Only onScrolled is forwarded to it, not scroll state changes.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * There is no one-argument constructor, so the view is meant to be built with attributes, as
     * layout inflation does.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Runs in the constructor so the lateinit msgRecyclerView exists before any other method
        // touches it.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // 创建RecyclerView
        msgRecyclerView = RecyclerView(context)
        val linearLayoutManager = LinearLayoutManager(context)
        msgRecyclerView.layoutManager = linearLayoutManager
        msgRecyclerView.adapter = ChatRoomMsgAdapter(context)
        addView(msgRecyclerView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT))
        // This wrapper is added once, so setOnScrollListener can swap the target without adding or
        // removing RecyclerView listeners.
        msgRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollListener?.onScrolled(recyclerView, dx, dy)
            }
        })
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).setOnItemClickListener(this)
        // With no item animator, inserts and full refreshes show at once, without move or fade
        // animations.
        msgRecyclerView.itemAnimator = null
    }

    fun addItemView(pos: Int, itemView: View) {
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).addHeaderAt(pos, itemView)
    }

    /**
     * The defaults are this FrameLayout's own padding, not the RecyclerView's. Turning
     * clipToPadding off lets items scroll through the padded area.
     */
    fun setMsgPadding(
        left: Int = paddingLeft,
        top: Int = paddingTop,
        right: Int = paddingRight,
        bottom: Int = paddingBottom
    ) {
        msgRecyclerView.clipToPadding = false
        msgRecyclerView.setPadding(left, top, right, bottom)
    }

    fun addHeaderView(itemView: View) {
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).addHeader(itemView)
    }

    fun removeHeaderView(itemView: View) {
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).removeHeader(itemView)
    }

    fun clearMessages() {
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).notifyDataSetChanged()
    }

    fun getFirstCompletelyVisiblePosition(): Int {
        return (msgRecyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    }

    fun getLastCompletelyVisiblePosition(): Int {
        return (msgRecyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
    }

    /**
     * Targets the last adapter position; for example, with 10 items it scrolls to position 9.
     */
    fun scrollToBottom(smooth: Boolean = false) {
        msgRecyclerView.adapter?.let {
            if (smooth) {
                msgRecyclerView.smoothScrollToPosition(it.itemCount - 1)
            } else {
                msgRecyclerView.scrollToPosition(it.itemCount - 1)
            }
        }
    }

    fun scrollToTop(smooth: Boolean = false) {
        msgRecyclerView.adapter?.let {
            if (smooth) {
                msgRecyclerView.smoothScrollToPosition(0)
            } else {
                msgRecyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Only image items react. The start index is the clicked item's position in the image list,
     * matched by msgId, or -1 when no entry matches. The view must sit in an activity, or the
     * non-null assertion throws.
     */
    override fun onRoomItemClick(item: ChatRoomMsgItem) {
        if (item.viewType != ChatRoomMsgItem.ViewType.IMAGE.getViewType()) {
            return
        }
        val attach = item.attachment
        if (attach is ImageAttachment) {
            val imgList = getImageInfoList()
            Logger.info(TAG, "imgList $imgList")
            val startIndex = imgList.indexOfFirst {
                equalsNonEmpty(it.msgId, item.msgId)
            }
            StatsManager.getReporter().report("picture_details")
            val imgViewService = ServiceLocator.getService("image", IViewImageService::class.java)
            imgViewService.startImageViewer(this@ChatRoomMsgView.getActivity()!!, imgList, startIndex, true)
        }
    }

    /**
     * Builds one ImageInfo per image item, in the adapter's order. A transition view is attached
     * only when a view holder is bound at that position, so only thumbnails currently laid out can
     * serve as animation sources.
     */
    fun getImageInfoList(): ArrayList<ImageInfo> {
        val imageInfoList = ArrayList<ImageInfo>()
        (msgRecyclerView.adapter as ChatRoomMsgAdapter).getImageItems().forEach {
            val pos = (msgRecyclerView.adapter as ChatRoomMsgAdapter).getPositionOf(it)
            Logger.debug(TAG, "image item pos: $pos")
            // Items whose attachment is not an ImageAttachment are skipped, so list indexes can
            // differ from adapter positions.
            val attach = it.attachment as? ImageAttachment ?: return@forEach
            val imgInfo = ImageInfo(attach.getPathForSave(),
                attach.url,
                attach.thumbPathForSave,
                attach.thumbUrl,
                attach.width,
                attach.height)
            imgInfo.msgId = it.msgId
            if (pos >= 0) {
                val die = (msgRecyclerView.findViewHolderForAdapterPosition(pos) as ImageMsgItem.ImageMsgViewHolder?)?.thumbView
                if (die != null) {
                    imgInfo.transitionView = die
                }
            }
            imageInfoList.add(imgInfo)
        }
        return imageInfoList
    }

    /**
     * Each message is cast to ChatRoomMessage, and messages for which the helper returns null are
     * dropped. NEW_TOP reverses the batch in place and appends it after existing items, so a batch
     * [a, b, c] is added as c, b, a. OLD_TOP inserts the batch before existing items in its given
     * order.
     */
    override fun onMessagesLoaded(
        chatRoomId: String?,
        direction: QueryDirectionEnum?,
        msgList: List<IMMessage>
    ) {
        val adapter = msgRecyclerView.adapter as ChatRoomMsgAdapter
        if (order == ChatRecordOrder.NEW_TOP) {
            Collections.reverse(msgList)
            val items =
                msgList.mapNotNull { LiveChatHelper.createChatRoomMsgItem(it as ChatRoomMessage) }
                    .toList()
            adapter.addItemsLast(items)
        } else {
            val items =
                msgList.mapNotNull { LiveChatHelper.createChatRoomMsgItem(it as ChatRoomMessage) }
                    .toList()
            adapter.addItemsFirst(items)
        }
    }

    /**
     * Whether to follow the new message is decided before inserting it: yes if the edge item is
     * fully visible, or if the list cannot scroll further toward that edge. After the insert the
     * list scrolls only when the user is not dragging.
     */
    override fun onReceiveMessage(chatRoomId: String?, chatSender: String?, msg: IMMessage) {
        val items =
            LiveChatHelper.createChatRoomMsgItem(msg as ChatRoomMessage) ?: return
        val adapter = msgRecyclerView.adapter as ChatRoomMsgAdapter
        if (order == ChatRecordOrder.NEW_TOP) {
            // For example, when position 0 is fully visible the check gives true. When the list
            // sits at position 3 and can still scroll up, it gives false and the view stays put.
            val scrollToTop = if (getFirstCompletelyVisiblePosition() != 0) {
                !msgRecyclerView.canScrollVertically(-1)
            } else true
            adapter.addItemFirst(items)
            if (scrollToTop && msgRecyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollToTop()
            }
        } else {
            // Mirror of the NEW_TOP case for the bottom edge. itemCount - 1 is read before the new
            // item is appended.
            val scrollToBottom = if (getLastCompletelyVisiblePosition() != adapter.itemCount - 1) {
                !msgRecyclerView.canScrollVertically(1)
            } else true
            adapter.addItemLast(items)
            if (scrollToBottom && msgRecyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollToBottom()
            }
        }
    }

    interface ChatRoomActionListener {
        fun onNickClick(nickname: String)
    }

    /**
     * Handles nickname clicks sent on the global bus and passes non-empty names on to
     * chatRoomActionListener.
     */
    @Subscribe("ClickChatNick")
    fun on(holder: NameHolder) {
        if (!TextUtils.isEmpty(holder.name)) {
            chatRoomActionListener?.onNickClick(holder.name)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
        if (!TextUtils.isEmpty(chatRoomId)) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).addChatRoomListeners(
                chatRoomId!!,
                this, null)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
        if (!TextUtils.isEmpty(chatRoomId)) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).removeChatRoomListeners(
                chatRoomId!!,
                this, null)
        }
    }

    /**
     * 判断Recyclerview除去内边距后是否没有可显示内容的高度
     */
    private fun isContentShorterThanView(): Boolean {
        // Before the first layout, height is not meaningful, so the check reports false.
        if (!msgRecyclerView.isLaidOut) {
            return false
        }
        // Worked case: height 100 with padding 60 + 40 leaves 0. With items this gives true; with
        // no items it gives false, because the empty branch needs the padding to exceed the
        // height.
        val paddingHeight = msgRecyclerView.paddingTop + msgRecyclerView.paddingBottom
        val adapterCount = msgRecyclerView.adapter?.itemCount ?: 0
        return if(adapterCount > 0) {
            msgRecyclerView.height - paddingHeight <= 0
        } else {
            if(paddingHeight <= 0) {
                return false
            } else {
                msgRecyclerView.height - paddingHeight < 0
            }
        }
    }

    /**
     * Downward checks also report true when the padding leaves no room for content, even though
     * the inner RecyclerView itself cannot scroll.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return msgRecyclerView.canScrollVertically(direction) || (direction > 0 && isContentShorterThanView())
    }

    /**
     * After a text colour change, every item is rebound 500 ms later. Each event posts its own
     * refresh.
     */
    @Subscribe("ChangeChatTextColor")
    fun on(event: ChangeTextColorEvent) {
        // 延迟刷新列表
        postDelayed({
            msgRecyclerView.adapter?.notifyDataSetChanged()
        }, 500)
    }

    /**
     * Replaces any earlier listener; passing a new one drops the previous one.
     */
    fun setOnScrollListener(l: RecyclerView.OnScrollListener) {
        scrollListener = l
    }
}
