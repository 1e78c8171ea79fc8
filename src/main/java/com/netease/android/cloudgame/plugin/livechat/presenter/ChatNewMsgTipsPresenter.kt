/*
 * Drives a floating new-message tip over a chat message list. It keeps two queues of TipMessage:
 * upMessages, loaded from a contact's mention info, and downMessages, added as messages arrive.
 * The flags showUpTips and showDownTips keep a tip visible even with empty queues. onScrolled
 * drops queued tips whose messages are now on screen and then rechecks whether the list is at its
 * bottom. A click pops one tip and hands it to the listener. Each state change ends in
 * updateTipsView, which derives visibility and arrow direction from the queues first and the flags
 * second.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.ImageViewBinding
import songlist.TipMessage
import com.netease.android.cloudgame.plugin.livechat.AtMentionHelper
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

class ChatNewMsgTipsPresenter(private val binding: ImageViewBinding,
                              val listener: ChatPresenterListener?) {
    private var showUpTips = false
    private var showDownTips = false
    private val upMessages = ArrayList<TipMessage>()
    private val downMessages = ArrayList<TipMessage>()
    /**
     * Deferred bottom check for a pending layout; while non-null, further scrolls post no second
     * one.
     */
    private var pendingUpdate: Runnable? = null
    /**
     * Last scanned visible range; an unchanged range skips rescanning in markVisibleItems.
     */
    private var lastFirstPosition = NO_POSITION
    private var lastLastPosition = NO_POSITION

    init {
        // Click priority: newest down tip first, then newest up tip, then only clearing
        // showUpTips.
        binding.root.setDebouncedClickListener {
            if (downMessages.isNotEmpty()) {
                val tip = downMessages.removeAt(downMessages.lastIndex)
                listener?.onItemUpdated(tip, false)
                // The remaining down tips move to the up queue, so updateTipsView flips the arrow
                // to its up form.
                if (downMessages.isNotEmpty()) {
                    // 剩余的向下提示转入向上提示
                    upMessages.addAll(downMessages)
                    downMessages.clear()
                }
            } else if (upMessages.isNotEmpty()) {
                val tip = upMessages.removeAt(upMessages.lastIndex)
                listener?.onItemUpdated(tip, true)
            } else if (showUpTips || showDownTips) {
                showUpTips = false
                // Only showUpTips is reset here; showDownTips is cleared by updateAtBottom once
                // the last item is visible.
                listener?.onStateChanged(true)
            }
            updateTipsView()
        }
    }

    private fun markVisibleItems(view: RecyclerView) {
        // With both queues empty there is nothing to remove, so the scan and position bookkeeping
        // are skipped.
        if (upMessages.isEmpty() && downMessages.isEmpty()) {
            return
        }
        val layoutManager = view.layoutManager?.let { it as? LinearLayoutManager } ?: return
        val adapter = view.adapter?.let { it as? ChatMsgListAdapter } ?: return
        var position = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastFirstPosition == position && lastLastPosition == lastVisible) {
            return
        }
        lastFirstPosition = position
        lastLastPosition = lastVisible
        // Returns for an empty list (first position -1) or an inverted range.
        if (position <= NO_POSITION || lastVisible < position || position > lastVisible) {
            return
        }
        do {
            // Every visible position is checked against both queues; for positions 3 to 7 that is
            // five items.
            adapter.getItemAt(position++)?.let{ tryRemoveAtInfo(it)}
        } while (position <= lastVisible)
    }

    private fun handleScroll(view: RecyclerView, dx: Int, dy: Int) {
        // An upward scroll while a tip shows, or a downward one while none shows, would leave the
        // flags as they are, so both are ignored.
        if (dy < 0 && (showUpTips || showDownTips)) {
            // 已经在显示提示时不处理向上拉动
            return
        } else if (dy > 0 && !showUpTips && !showDownTips) {
            // 没有在显示提示的情况下不处理向下拉动
            return
        }
        // During a pending layout the visible positions are stale, so the check is posted 32 ms
        // later instead.
        if (!view.isLayoutRequested) {
            updateAtBottom(view)
        } else if (pendingUpdate == null){
            pendingUpdate = Runnable {
                pendingUpdate = null
                updateAtBottom(view)
            }
            view.postDelayed(pendingUpdate!!, 32)
        }
    }

    private fun updateAtBottom(view: RecyclerView) {
        val layoutManager = view.layoutManager
        val adapter = view.adapter
        if (layoutManager != null && adapter != null && layoutManager is LinearLayoutManager) {
            // At the bottom when the last visible index is the final item, for example 49 of 50
            // items.
            if (layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1) {
                if (showUpTips || showDownTips) {
                    showUpTips = false
                    showDownTips = false
                    updateTipsView()
                }
            } else {
                if (!showDownTips) {
                    showDownTips = true
                    updateTipsView()
                }
            }
        }
    }

    private fun updateTipsView() {
        // The divider depends only on showUpTips, not on the queues.
        binding.dividerView.visibility = if (showUpTips) View.VISIBLE else View.GONE
        // Queued tips take priority over the flags. A scaleY of -1 flips the icon for up tips, and
        // the label shows only while a tip is queued.
        if (downMessages.isNotEmpty()) {
            binding.contentLayout.visibility = View.VISIBLE
            binding.iconView.scaleY = 1f
            binding.labelView.visibility = View.VISIBLE
        } else if (upMessages.isNotEmpty()) {
            binding.contentLayout.visibility = View.VISIBLE
            binding.iconView.scaleY = -1f
            binding.labelView.visibility = View.VISIBLE
        } else if (showUpTips || showDownTips) {
            binding.contentLayout.visibility = View.VISIBLE
            binding.iconView.scaleY = 1f
            binding.labelView.visibility = View.GONE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
    }

    private fun tryRemoveAtInfo(chatMsgItem: ChatMsgItem) {
        var removeIt = upMessages.removeAll {
            it.uuid == chatMsgItem.message.uuid
        }
        // The call comes before the "|| removeIt", so downMessages is always filtered even after a
        // match in upMessages.
        removeIt = downMessages.removeAll {
            it.uuid == chatMsgItem.message.uuid
        } || removeIt
        if (removeIt) {
            updateTipsView()
        }
    }

    fun addDownMessage(message: IMMessage) {
        // A uuid already queued is ignored, so repeated deliveries add one tip.
        if (downMessages.indexOfFirst { it.uuid ==  message.uuid } > -1) {
            return
        }
        downMessages.add(
            TipMessage(
                message.uuid,
                message.time
            )
        )
        updateTipsView()
    }

    fun scrollToLatest() {
        listener?.onStateChanged(true)
        // Detaches the tip view from its parent after telling the listener.
        binding.root.removeFromParent()
    }

    fun loadUpMessages(contact: RecentContact) {
        val atInfoList = AtMentionHelper.getAtInfoList(contact)
        // Replaces any queued up tips; the contact's mention info is cleared once it has been
        // copied in.
        upMessages.clear()
        if (!atInfoList.isNullOrEmpty()) {
            AtMentionHelper.clearAtInfo(contact)
            upMessages.addAll(atInfoList)
        }
        updateTipsView()
    }

    fun showUpTipsNow() {
        if (!showUpTips) {
            showUpTips = true
            updateTipsView()
        }
    }

    fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // Visible tips are removed before the bottom state is rechecked.
        markVisibleItems(view)
        handleScroll(view, dx, dy)
    }

    companion object {
        private const val NO_POSITION = -1
    }
}
