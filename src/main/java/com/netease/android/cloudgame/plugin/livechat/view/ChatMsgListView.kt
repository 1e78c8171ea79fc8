/*
 * Shows one chat session's messages in a RecyclerView inside a pull-to-refresh layout, and steers
 * scrolling as messages arrive. initSession must run first. It builds the ChatMsgListPresenter
 * over the shared adapter, attaches it to the host activity and subscribes this view to the live
 * chat service; onDetachedFromWindow undoes that subscription. The presenter reports back through
 * the listener callbacks here, which end refreshes, keep the list pinned to the bottom when the
 * user is near it, and otherwise pass new messages to the optional ChatNewMsgTipsPresenter. Jumps
 * to one message go through scrollToPosition, which first jumps close to the target and then
 * smooth scrolls with SmoothScroller.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LayoutResources
import com.netease.android.cloudgame.plugin.livechat.AtMentionHelper
import com.netease.android.cloudgame.plugin.livechat.ResourceIds
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgItemCallback
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.presenter.ChatMsgListPresenter
import com.netease.android.cloudgame.plugin.livechat.presenter.ChatNewMsgTipsPresenter
import com.netease.android.cloudgame.plugin.livechat.presenter.ChatPresenterListener
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService.ChatRoomMessageListener
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper.MsgFilterType
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import app.livechat.binding.ImageViewBinding
import app.res2.ServiceLocator
import app.activityresult.ApplicationHolder
import songlist.TipMessage as AtInfo
import logging.Logger
import livechat.LiveChatDataService
import java.util.ArrayList
import java.util.HashMap

class ChatMsgListView : FrameLayout, ChatRoomMessageListener,
    RecyclerRefreshLoadLayout.RefreshLoadListener,
    RefreshLoadListDataPresenter.ListDataListener, ChatPresenterListener, ChatMsgItemCallback {
    private val TAG = "ChatMsgListView"

    private lateinit var refreshLayout: RecyclerRefreshLoadLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ChatMsgListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var listPresenter: ChatMsgListPresenter? = null
    private var touchListener: OnTouchListener? = null
    /**
     * Starts as P2P until initSession replaces it, so the Team-only branches stay off before a
     * session is set.
     */
    private var sessionType: SessionTypeEnum? = SessionTypeEnum.P2P
    private var sessionId: String? = null
    /**
     * Kept apart from sessionId because a later initSession call can overwrite sessionId while the
     * service subscription still belongs to the first id; unsubscribing must use this one.
     */
    private var listenerSessionId: String? = null
    private var newMsgTipsPresenter: ChatNewMsgTipsPresenter? = null
    /**
     * True only until the first finishLoadMore, which uses it to jump straight to the bottom once.
     */
    private var initialLoad: Boolean = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The inflated layout must contain both ids below; the !! casts throw if either view is
        // missing.
        LayoutInflater.from(context).inflate(LayoutResources.chat_msg_list_view, this)

        refreshLayout = findViewById<RecyclerRefreshLoadLayout>(ResourceIds.refresh_load_layout)!!
        recyclerView = findViewById<RecyclerView>(ResourceIds.recycler_view)!!

        adapter = ChatMsgListAdapter(context)
        recyclerView.adapter = adapter

        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        val refreshView = RefreshLoadingView(context)
        refreshLayout.setRefreshView(refreshView)
        refreshLayout.setRefreshLoadListener(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                handleScrollState(newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                newMsgTipsPresenter?.onScrolled(recyclerView, dx, dy)
            }
        })
        (recyclerView.itemAnimator)?.addDuration = 0L
        (recyclerView.itemAnimator)?.removeDuration = 0L
    }

    /**
     * Runs only for Team sessions, and only when a scroll comes to rest. The first highlighted
     * item still on screen then triggers a load around it.
     */
    private fun handleScrollState(newState: Int) {
        if (sessionType == SessionTypeEnum.Team) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val visibleItem = findVisibleItem()
                if (visibleItem != null) {
                    jumpToItem(visibleItem)
                }
            }
        }
    }

    /**
     * Walks only the attached child views, in layout order, so it finds nothing for items that are
     * off screen.
     */
    private fun findVisibleItem(): ChatMsgItem? {
        // 在当前可视范围内查找@item
        for (i in 0 until recyclerView.childCount) {
            val childView = recyclerView.getChildAt(i)
            if (childView != null) {
                val pos = recyclerView.getChildAdapterPosition(childView)
                val msgItem = adapter.getItemAt(pos)
                if (msgItem != null && msgItem.isHighlighted) {
                    return msgItem
                }
            }
        }
        return null
    }

    private fun jumpToItem(item: ChatMsgItem) {
        listPresenter?.loadMoreForItem(item)
    }

    fun setOnItemClickListener(l: ChatMsgListAdapter.OnItemClickListener) {
        (recyclerView.adapter as ChatMsgListAdapter).setOnItemClickListener(l)
    }

    fun setOnItemLongClickListener(l: ChatMsgListAdapter.OnItemLongClickListener) {
        (recyclerView.adapter as ChatMsgListAdapter).setOnItemLongClickListener(l)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listPresenter?.detach()
        // This pairs with the subscribe in initSession, which sets listenerSessionId to a non-empty id,
        // so the !! below cannot see null.
        if (!TextUtils.isEmpty(listenerSessionId)) {
            // Passes null as the third argument, matching the null given to addNormalChatListeners
            // in initSession.
            ServiceLocator.getService("livechat", ILiveChatService::class.java).removeNormalChatListeners(listenerSessionId!!, this, null)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When a touch listener is set, its return value alone decides whether this layout steals
        // the gesture from the list; otherwise the default FrameLayout rule applies.
        return touchListener?.onTouch(this, ev) ?: super.onInterceptTouchEvent(ev)
    }

    fun setTouchListener(listener: OnTouchListener?) {
        touchListener = listener
    }

    override fun onMsgItemUpdated(item: ChatMsgItem) {
        // The jump is posted so it runs later on CGApp.getHandler(). It is skipped if the list is being
        // dragged or flung at that moment, so a user's scroll is not interrupted.
        CGApp.getHandler().post {
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                jumpToItem(item)
            }
        }
    }

    /**
     * Counts as near when the last visible row is at most five rows above the end. With 100 items,
     * a last visible position of 94 gives |100-94-1| = 5, which is true, and 93 gives 6, which is
     * false. A negative position, as before any layout, means false.
     */
    private fun isNearBottom(): Boolean {
        val lastItemPosition = layoutManager.findLastVisibleItemPosition()
        if (lastItemPosition < 0) {
            return false
        }
        return Math.abs(adapter.getItemCount() - lastItemPosition - 1) <= 5
    }

    /**
     * An update smooth scrolls to the last row through scrollToPosition; any other state change
     * jumps there at once with no animation.
     */
    override fun onStateChanged(isUpdate: Boolean) {
        if (adapter.getItemCount() > 0) {
            if (isUpdate) {
                scrollToPosition(adapter.getItemCount() - 1, false)
            } else {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1)
            }
        }
    }

    /**
     * Only clears the presenter's items. The presenter stays attached and the service subscription
     * stays in place.
     */
    fun detachPresenter() {
        listPresenter?.clearItems()
    }

    override fun onItemUpdated(atInfo: AtInfo, isAutoScrolled: Boolean) {
        // 先尝试本地跳转，找不到本地消息则远端跳转
        if (!scrollToMessage(atInfo.uuid, isAutoScrolled)) {
            listPresenter?.loadMessagesByTime(atInfo.time) { result ->
                if (scrollToMessage(atInfo.uuid, isAutoScrolled))
                    return@loadMessagesByTime
                // 通过时间找到了消息列表，但还是没有找到这个uuid，选第一条消息跳
                scrollToMessage(result.firstOrNull()?.message?.uuid, isAutoScrolled)
            }
        }

        // 上报后台
        if (sessionType == SessionTypeEnum.Team) {
            if (!sessionId.isNullOrEmpty()) {
                ApplicationHolder.getReportService().userV2("group_connect_view", HashMap<String, Any>().apply {
                    put("tid", sessionId ?: "")
                    put("tags", ServiceLocator.getService("livechat", LiveChatDataService::class.java).getGroupInfo(sessionId ?: "")?.getAllTags()?.joinToString(",") ?: "")
                })
            }
        }
    }

    /**
     * Returns whether the message was found; the caller uses false to fall back to loading
     * messages by time.
     */
    private fun scrollToMessage(messageId: String?, isAutoScrolled: Boolean): Boolean {
        val pos: Int = adapter.getPositionByUuid(messageId)
        if (pos > -1) {
            scrollToPosition(pos, isAutoScrolled)
            return true
        }
        return false
    }

    override fun finishRefresh(success: Boolean, hasMore: Boolean) {
        Logger.d(TAG, "onRefreshEnd")
        refreshLayout.finishRefresh(success)
    }

    override fun finishLoadMore(success: Boolean) {
        Logger.d(TAG, "onLoadEnd")
        // 多条消息推送，滚动到底部，或显示消息提示
        refreshLayout.finishLoad()
        // After the first load the list jumps to the bottom without animation. Later loads follow
        // the user: near the bottom they smooth scroll down, otherwise the newest item goes to the
        // tips presenter instead.
        if (initialLoad) {
            // 第一次拉消息，自动滚动到底部
            initialLoad = false
            scrollToEnd(false)
        } else if (isNearBottom()) {
            scrollToEnd(true)
        } else {
            newMsgTipsPresenter?.apply {
                listPresenter?.items?.lastOrNull()?.also {
                    // Only the newest item is checked. It is queued as a down message only when
                    // forced to the current user, but the up tips are shown either way.
                    if (AtMentionHelper.isForcePushedToSelf(it.message)) {
                        addDownMessage(it.message)
                    }
                    showUpTipsNow()
                }
            }
        }
    }

    override fun refresh(): Boolean {
        Logger.d(TAG, "onRefresh")
        // The refresh is posted and not run inline, so the refresh layout finishes its own
        // callback before the presenter reloads.
        CGApp.getHandler().post {
            refreshListPresenter()
        }
        return true
    }

    /**
     * Returning false refuses load-more from the layout; older or newer pages are loaded only
     * through reloadMessages and the presenter.
     */
    override fun loadMore(): Boolean {
        return false
    }

    override fun canScrollVertically(direct: Int): Boolean {
        return recyclerView.canScrollVertically(direct)
    }

    /**
     * This view registers as a chat room listener in initSession but takes no action when a
     * message arrives here.
     */
    override fun onReceiveMessage(
        accountId: String?,
        msgId: String?,
        message: IMMessage?
    ) {
        // do nothing
    }

    /**
     * Only the first call with a non-empty id builds the presenter and subscribes. Later calls
     * only overwrite sessionId and sessionType, so the presenter and the subscription stay on the
     * first session.
     */
    fun initSession(sessionId: String, sessionType: Int, msgFilterType: MsgFilterType = MsgFilterType.NONE) {
        this.sessionId = sessionId
        this.sessionType = SessionTypeEnum.typeOfValue(sessionType)
        if (listPresenter == null && !TextUtils.isEmpty(sessionId)) {
            listPresenter = ChatMsgListPresenter(sessionId, this.sessionType!!, recyclerView.adapter as ChatMsgListAdapter)
            listPresenter?.setRecentContactCallback {
                newMsgTipsPresenter?.loadUpMessages(it)
            }

            listPresenter?.setMsgFilterType(msgFilterType)
            listPresenter?.setListener(this)
            // The view must sit inside an AppCompatActivity, because this cast is not checked.
            listPresenter?.attach(getActivity() as AppCompatActivity)
            ServiceLocator.getService("livechat", ILiveChatService::class.java).markCurrentConversation(sessionId, this.sessionType)
            listenerSessionId = sessionId
            ServiceLocator.getService("livechat", ILiveChatService::class.java).addNormalChatListeners(sessionId, this, null)
        }
    }

    private fun refreshListPresenter() {
        listPresenter?.refresh()
    }

    /**
     * Builds one ImageInfo per image item, in the order the adapter returns them. The item's extra
     * view is attached only when its view holder is currently bound, so images scrolled off screen
     * carry no view.
     */
    fun getImageInfoList(): ArrayList<ImageInfo> {
        val res = arrayListOf<ImageInfo>()
        (recyclerView.adapter as ChatMsgListAdapter).getImageItems().forEach {
            // Assumes every item from getImageItems holds an ImageAttachment; the cast throws for
            // any other attachment.
            val imageAttachment: ImageAttachment = it.message.attachment as ImageAttachment
            val pos = (recyclerView.adapter as ChatMsgListAdapter).getPositionOf(it)
            Logger.i(TAG, "image item pos: $pos")
            val imageInfo = ImageInfo(
                imageAttachment.pathForSave, imageAttachment.url,
                imageAttachment.thumbPathForSave, imageAttachment.thumbUrl,
                imageAttachment.width, imageAttachment.height
            )
            imageInfo.setMsgId(it.msgId)
            if (pos >= 0) {
                (recyclerView.findViewHolderForAdapterPosition(pos) as ChatMsgItem.ChatMsgViewHolder?)?.extraView?.let { view ->
                    imageInfo.setExtraView(view)
                }
            }
            res.add(imageInfo)
        }
        return res
    }

    /**
     * Enabling twice keeps the first presenter. Disabling first scrolls to the latest message and
     * then drops the presenter, while the adapter's item callback stays set to this view.
     */
    fun setNewMsgTipsEnabled(enabled: Boolean) {
        if (enabled) {
            if (newMsgTipsPresenter != null) return
            newMsgTipsPresenter = ChatNewMsgTipsPresenter(
                ImageViewBinding.inflateAndAttach(
                    LayoutInflater.from(
                        context
                    ), this, true
                ), this
            )
            adapter.setItemCallback(this)
        } else {
            newMsgTipsPresenter?.apply {
                scrollToLatest()
                newMsgTipsPresenter = null
            }
        }
    }

    /**
     * 跳转到最后一条消息。
     * isUserAction 为 true 时平滑滚动。
     */
    fun scrollToEnd(isUserAction: Boolean) {
        val listAdapter = recyclerView.adapter
        if (listAdapter != null && listAdapter.itemCount > 0) {
            if (isUserAction) {
                recyclerView.smoothScrollToPosition(listAdapter.itemCount - 1)
            } else {
                recyclerView.scrollToPosition(listAdapter.itemCount - 1)
            }
        }
    }

    /**
     * With the default offset of 10, a far target is first jumped to within ten rows so the smooth
     * scroll stays short. For example, with the first visible row at 50 and pos 30, 50-30 = 20 >
     * 10, so it jumps to 40 and then smooth scrolls to 30. Targets within ten rows of the visible
     * range skip the jump.
     */
    private fun scrollToPosition(pos: Int, isAutoScrolled: Boolean, offset: Int = 10) {
        if (offset > 0) {
            val firstPos = layoutManager.findFirstVisibleItemPosition()
            val lastPos = layoutManager.findLastVisibleItemPosition()
            if (firstPos - pos > offset) {
                // 在视图上面，急行军插值
                layoutManager.scrollToPosition(pos + offset)
            } else if (pos - lastPos > offset) {
                // 在视图下面
                layoutManager.scrollToPosition(pos - offset)
            }
        }
        val scroller = SmoothScroller(isAutoScrolled, recyclerView.context)
        scroller.targetPosition = pos
        layoutManager.startSmoothScroll(scroller)
    }

    fun reloadMessages() {
        listPresenter?.loadMore()
    }

    /**
     * Decides where the target row lands when the scroll direction alone does not. A value of 0
     * from the superclass is SNAP_TO_ANY; auto-scrolled jumps then pin the row to the top, and
     * others pin it to the bottom.
     */
    private class SmoothScroller(private val isAutoScrolled: Boolean, context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            var superRet = super.getVerticalSnapPreference()
            if (superRet == 0) {
                if (isAutoScrolled) {
                    superRet = SNAP_TO_START
                } else {
                    superRet = SNAP_TO_END
                }
            }
            return superRet
        }
    }

    /**
     * Returns null until initSession has created a presenter.
     */
    fun getLastMsgTime(): Long? = listPresenter?.getLastMessageTime()
}
