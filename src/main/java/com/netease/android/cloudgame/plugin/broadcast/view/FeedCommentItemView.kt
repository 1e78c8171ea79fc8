/*
 * Renders one comment as a vertical LinearLayout: a header row from AvatarInfoBinding, then one
 * FeedReplyItemView per reply. bind must run before any click, since it sets the lateinit comment
 * and wires every listener. The like button toggles the like through the broadcast service after a
 * login check. The count is changed only on success, and the comment object is updated in place.
 */
package com.netease.android.cloudgame.plugin.broadcast.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import api.BroadcastApi
import app.binding2.AvatarInfoBinding
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.toast.ToastUtils
import broadcast.CommentActionListener
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * Row for one comment: avatar, name, text, time and like button, then a FeedReplyItemView for each
 * reply. Tapping the comment answers it, tapping a reply answers that reply.
 */
class FeedCommentItemView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : LinearLayout(context, set) {

    /**
     * Holds the inflated avatar row, so a tap anywhere in the header answers the comment.
     */
    private val header = ConstraintLayout(context)
    private val binding = AvatarInfoBinding.inflate(LayoutInflater.from(context), header)
    /**
     * A separate container for the reply rows, cleared on each bind.
     */
    private val replies = LinearLayout(context).apply { orientation = VERTICAL }
    private lateinit var comment: BroadcastCommentList.CommentItem

    init {
        orientation = VERTICAL
        addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(replies, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * A view can be bound again to another comment, which is why the reply rows are removed first
     * and toggleLike checks which comment is bound.
     */
    fun bind(listener: CommentActionListener, item: BroadcastCommentList.CommentItem) {
        comment = item
        binding.avatarView.loadImages(item.userInfo?.avatar, item.userInfo?.avatarFrameUrl)
        // levelView shows the nickname and nameView shows the comment text; both fall back to
        // empty text when the value is null.
        binding.levelView.text = item.userInfo?.nickname ?: ""
        binding.nameView.text = item.content ?: ""
        // Seconds are converted to milliseconds; for example, 60 becomes 60000.
        binding.valueView.text = TimeUtils.formatDate(item.updateTime * 1000)
        updateLikeState()
        header.setDebouncedClickListener { listener.onCommentClick(item) }
        binding.actionButton.setDebouncedClickListener { toggleLike() }
        replies.removeAllViews()
        for (reply in item.replies.orEmpty()) {
            replies.addView(FeedReplyItemView(context).apply {
                bindData(reply)
                setDebouncedClickListener { listener.onReplyClick(item.id, reply) }
            })
        }
    }

    private fun updateLikeState() = binding.actionButton.run {
        isSelected = comment.userLike
        // A count of 0 shows no text, and 3 shows "3".
        text = comment.likeCount.takeIf { it > 0 }?.toString() ?: ""
    }

    private fun toggleLike() {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
            // The button stays disabled until the request succeeds or fails, so a second tap
            // cannot send another request meanwhile.
            binding.actionButton.isEnabled = false
            val api = ServiceLocator.getService("broadcast", BroadcastApi::class.java)
            val failed = { _: Int, msg: String? ->
                ToastUtils.showToast(msg)
                binding.actionButton.isEnabled = true
            }
            // The comment is captured now. If the view is rebound during the request, the result
            // still updates the comment that was tapped, but the button is redrawn only if that
            // comment is still bound.
            val target = comment
            if (!target.userLike) {
                api.likeComment(target.id ?: "", {
                    target.userLike = true
                    target.likeCount += 1
                    binding.actionButton.isEnabled = true
                    if (target === comment) updateLikeState()
                }, failed)
            } else {
                api.unlikeComment(target.id ?: "", {
                    target.userLike = false
                    // The count is clamped at 0, so an unlike at a count of 0 cannot make it
                    // negative.
                    target.likeCount = (target.likeCount - 1).coerceAtLeast(0)
                    binding.actionButton.isEnabled = true
                    if (target === comment) updateLikeState()
                }, failed)
            }
        }
    }
}
