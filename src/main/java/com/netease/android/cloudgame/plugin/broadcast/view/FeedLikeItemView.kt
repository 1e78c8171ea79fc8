/*
 * Binds one like-list entry to an avatar row: the avatar and its frame, a tinted nickname followed
 * by inline badge images, and the like's time as the subtitle. bindData stores the item and
 * rebuilds the name text from scratch on every call. Each badge is added by appending one space
 * and covering that character with a CenteredImageSpan. The level badge comes from the contact
 * service, keyed by the user's level.
 */
package com.netease.android.cloudgame.plugin.broadcast.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.AvatarItemBinding
import app.login.LoginStore
import app.contract.ContactApi
import app.res.idsB.DrawableRes
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastLikeList
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.isValidColor

class FeedLikeItemView: ConstraintLayout {

    /**
     * The two-argument inflate takes this view as the parent, so the row's layout becomes this
     * ConstraintLayout's own content.
     */
    private val binding = AvatarItemBinding.inflate(LayoutInflater.from(context), this)
    private lateinit var likeItem: BroadcastLikeList.LikeItem

    constructor(context: Context, set: AttributeSet? = null): super(context, set)

    fun bindData(data: BroadcastLikeList.LikeItem) {
        this.likeItem = data

        binding.avatarView.loadImages(data.userInfo?.avatar, data.userInfo?.avatarFrameUrl)
        // The nickname color comes from userInfo.nicknameColor, with Color.WHITE passed as the
        // fallback color.
        binding.nameView.setTextColor(ColorUtils.parseColor(data.userInfo?.nicknameColor, Color.WHITE))
        // Without userInfo the name text is left empty.
        binding.nameView.text = ""
        data.userInfo?.let {
            // Badge resource for the user's level
            val color = ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(it.level)
            // A null nickname becomes an empty string, so a user without a nickname can still show
            // badges.
            val builder = SpannableStringBuilder(it.nickname ?: "")
            if (it.isPotential) {
                // Example: "Ann" becomes "Ann " (length 4), and the span covers index 3 to 4.
                // Because the span is EXCLUSIVE_EXCLUSIVE, later appends never widen it.
                builder.append(" ")
                getDrawable(DrawableRes.potentialBadge).apply {
                    // Potential, vip and level badges are forced to a 12dp square whatever the
                    // drawable's own size.
                    setBounds(0, 0, 12.dp(), 12.dp())
                }.let { builder.setSpan(CenteredImageSpan(it), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            if (it.isVip) {
                builder.append(" ")
                getDrawable(DrawableRes.vipBadge).apply {
                    setBounds(0, 0, 12.dp(), 12.dp())
                }.let { builder.setSpan(CenteredImageSpan(it), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            // The level badge is only added when the service's value passes isValidColor.
            if (color.isValidColor()) {
                builder.append(" ")
                getDrawable(color).apply {
                    setBounds(0, 0, 12.dp(), 12.dp())
                }.let { builder.setSpan(CenteredImageSpan(it), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            // Mark the current user's own entry
            if (data.userId.equalsNonEmpty(LoginStore.getInstance().getUid())) {
                builder.append(" ")
                val drawable = getDrawable(DrawableRes.selfBadge).apply {
                    // Unlike the other badges, the self badge keeps the drawable's intrinsic size.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                val imageSpan = CenteredImageSpan(drawable)
                builder.setSpan(imageSpan, builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.nameView.text = builder
        }

        // updateTime is treated as seconds and scaled to milliseconds before formatting; for
        // example, 1700000000 becomes 1700000000000.
        binding.subtitleView.text = TimeUtils.formatDate(data.updateTime * 1000)
    }
}
