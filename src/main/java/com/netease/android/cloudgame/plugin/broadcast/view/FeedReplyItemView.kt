/*
 * Binds one reply in a broadcast's reply list and handles its like toggle. bindData builds a
 * header line: the colored nickname, an author badge when objUserId equals userId, and, when
 * commentUserInfo is set, a reply badge and the target's colored nickname. Next to the header sit
 * the time and the content. When the reply has an image, the content ends with a tappable badge
 * that opens the image viewer. The like button goes through login verification and then calls
 * BroadcastApi. On success it changes replyItem in place and redraws through updateLikeState.
 * replyItem is lateinit, so updateLikeState and getData depend on bindData having run first.
 */
package com.netease.android.cloudgame.plugin.broadcast.view

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.AvatarInfoBinding
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import app.res.idsB.DrawableRes
import app.res.idsB.ColorRes
import res.ImageResolver
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import app.toast.ToastUtils
import com.netease.android.cloudgame.network.ImageUploadOptions
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import api.BroadcastApi

class FeedReplyItemView : ConstraintLayout {

    private val binding = AvatarInfoBinding.inflate(LayoutInflater.from(context), this)
    /**
     * These thumbnail and quality options turn the reply's image URL into the thumbnail URL handed
     * to the image viewer.
     */
    private val requester = ImageUploadOptions().thumbnail().quality()
    /**
     * Reading this before bindData throws UninitializedPropertyAccessException. The like callbacks
     * change this object directly.
     */
    private lateinit var replyItem: BroadcastReplyList.ReplyItem

    constructor(context: Context, set: AttributeSet? = null) : super(context, set)

    // The like counter is hidden when there are no likes
    private fun updateLikeState() = binding.actionButton.run {
        // isSelected mirrors userLike, so the button's selected-state styling shows whether the
        // user liked the reply.
        isSelected = replyItem.userLike
        // Example: likeCount 3 shows "3", while 0 or a negative value shows "".
        text = replyItem.likeCount.takeIf { it > 0 }?.run { toString() } ?: ""
    }

    fun bindData(data: BroadcastReplyList.ReplyItem) {
        this.replyItem = data
        binding.avatarView.loadImages(replyItem.userInfo?.avatar, replyItem.userInfo?.avatarFrameUrl)
        // This sets the default header color; the nickname spans override it for the name runs
        // only.
        binding.levelView.setTextColor(getColor(ColorRes.nameText))
        val builder = SpannableStringBuilder().apply {
            replyItem.userInfo?.let {
                append(it.nickname ?: "")
                // The color span covers only the nickname run, from 0 to its length, so the badge
                // spaces appended later keep the view's default color.
                setSpan(
                    ForegroundColorSpan(ColorUtils.parseColor(it.nicknameColor, getColor(ColorRes.nameText))),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            // The null check keeps a reply with both ids null from showing the author badge.
            if (null != replyItem.objUserId && replyItem.objUserId == replyItem.userId) {
                append(" ")
                val drawable = getDrawable(DrawableRes.authorBadge).apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                val imageSpan = CenteredImageSpan(drawable)
                setSpan(imageSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            replyItem.commentUserInfo?.let {
                append(" ")
                val drawable = getDrawable(DrawableRes.replyBadge).apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                val imageSpan = CenteredImageSpan(drawable)
                setSpan(imageSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // The start is taken after the reply badge, so the target's color covers only that
                // nickname. Example: "Ann" plus a badge space gives start 4.
                val start = length
                append(it.nickname ?: "")
                setSpan(
                    ForegroundColorSpan(ColorUtils.parseColor(it.nicknameColor, getColor(ColorRes.nameText))),
                    start,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        binding.levelView.text = builder
        binding.valueView.text = TimeUtils.formatDate(replyItem.updateTime * 1000)
        // bindData can run again on a view last bound to a reply with an image. This branch
        // therefore clears the link movement method that the image branch installs.
        if (replyItem.imgUrl.isNullOrEmpty()) {
            binding.nameView.text = replyItem.content ?: ""
            binding.nameView.movementMethod = null
            binding.nameView.isLongClickable = false
        } else {
            val builder = SpannableStringBuilder(replyItem.content ?: "")
            if (!replyItem.imgUrl.isNullOrEmpty()) {
                builder.append(" ")
                val drawable = getDrawable(DrawableRes.imageBadge).apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                val imageSpan = CenteredImageSpan(drawable)
                // The image span and the click span below cover the same last character, so only
                // the badge itself responds to taps.
                builder.setSpan(imageSpan, builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Opens the attached image in the image viewer
                val clickSpan = object : ClickableSpan() {
                    // The viewer only opens when the view's context is an Activity; otherwise a
                    // tap does nothing.
                    override fun onClick(view: View) {
                        (context as? Activity)?.let { activity ->
                            val service = ServiceLocator.getService("image", IViewImageService::class.java)
                            service.startImageViewer(activity, arrayListOf(ImageInfo().apply {
                                setUrl(replyItem.imgUrl)
                                // The thumbnail URL is the image URL passed through requester,
                                // with a null URL treated as "". Both URLs are then run through
                                // ImageResolver.
                                setThumbnailUrl(this@FeedReplyItemView.requester.applyTo(getUrl() ?: ""))
                                setResolvedThumbnailUrl(ImageResolver.getInstance().resolveUrl(getThumbnailUrl()))
                                setResolvedUrl(ImageResolver.getInstance().resolveUrl(getUrl()))
                            }), 0, false)
                        }
                    }
                }
                builder.setSpan(clickSpan, builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.nameView.text = builder
            // LinkMovementMethod is what sends touches on the text to the ClickableSpan; without
            // it the badge would not react.
            binding.nameView.movementMethod = LinkMovementMethod.getInstance()
            binding.nameView.isLongClickable = false
        }
        updateLikeState()
        // Toggles the like state once the user is logged in
        binding.actionButton.setDebouncedClickListener {
            ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
                // The button stays disabled while a request is running, so repeated taps cannot
                // send a second like or unlike. Every success and failure callback turns it back
                // on.
                binding.actionButton.isEnabled = false
                if (!replyItem.userLike) {
                    // The report event is sent only when liking, never when unliking.
                    ReportServiceHolder.getService().userV2("broadcast_detail_like_commentary", mapOf("id" to (replyItem.objId ?: "")))
                    ServiceLocator.getService("broadcast", BroadcastApi::class.java).likeComment(replyItem.id ?: "", {
                        replyItem.userLike = true
                        // The count is adjusted locally by one instead of being fetched again from
                        // the server.
                        replyItem.likeCount += 1
                        binding.actionButton.isEnabled = true
                        updateLikeState()
                    }, { code, msg ->
                        ToastUtils.showToast(msg)
                        binding.actionButton.isEnabled = true
                    })
                } else {
                    ServiceLocator.getService("broadcast", BroadcastApi::class.java).unlikeComment(replyItem.id ?: "", {
                        replyItem.userLike = false
                        // The count never drops below zero; for example, unliking at 0 leaves it
                        // at 0.
                        replyItem.likeCount = (replyItem.likeCount - 1).coerceAtLeast(0)
                        binding.actionButton.isEnabled = true
                        updateLikeState()
                    }, { code, msg ->
                        ToastUtils.showToast(msg)
                        binding.actionButton.isEnabled = true
                    })
                }
            }
        }
    }

    /**
     * This returns the same object the like callbacks change, so callers see the updated like
     * state. It throws if called before bindData.
     */
    fun getData(): BroadcastReplyList.ReplyItem = replyItem
}
