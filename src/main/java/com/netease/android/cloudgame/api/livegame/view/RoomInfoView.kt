/*
 * Shows one live game room as a card: update copies a LiveGameRoom into the inflated
 * UserCardBinding views, loads the cover through ImageLoader, picks a corner-mark drawable and
 * toggles the red-packet view. A compact variant comes from the halfSize styled attribute in init,
 * or from calling applyHalfSize later. That variant uses smaller corner radii and halves the
 * margins, fixed sizes and text sizes of several children. The halfSize flag makes the shrink run
 * at most once, since each run divides the current values again.
 */
package com.netease.android.cloudgame.api.livegame.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.dpToPxFloat
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.setRoundCorners
import app.ui.avatar.UserCardBinding
import livegameres.R

class RoomInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var halfSize : Boolean = false

    /**
     * Declared before the init block so the inflated children already exist when init calls
     * applyHalfSize; Kotlin runs property initializers and init blocks in source order.
     */
    private val binding: UserCardBinding =
        UserCardBinding.inflate(LayoutInflater.from(context), this)

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoomInfoView)

        val halfSizeAttr = array.getBoolean(R.styleable.RoomInfoView_halfSize, false)
        array.recycle()
        if (halfSizeAttr) {
            applyHalfSize()
        } else {
            this.setRoundCorners(4.dpToPx().toFloat())
            binding.badge.setRoundCorners(4.dpToPx().toFloat())
        }
    }

    private fun setHalfSize(vararg views: View) {
        views.forEach { setHalfSize(it) }
    }

    private fun setHalfSize(it: View) {
        // Assumes each child sits in MarginLayoutParams, otherwise the cast throws; integer
        // division truncates, so a 5px margin becomes 2px.
        val params = it.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin /= 2
        params.bottomMargin /= 2
        params.marginStart /= 2
        params.marginEnd /= 2
        // Only positive sizes are halved; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are sentinel
        // values that must stay as they are.
        if (params.width > 0) {
            params.width /= 2
        }
        if (params.height > 0) {
            params.height /= 2
        }
        // Reassigning the params is what makes the view pick up the new margins and size.
        it.layoutParams = params

        if (it is TextView) {
            // textSize is in pixels, so set it back in pixels
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize / 2)
        }
    }

    // 房间数据更新到UI
    fun update(room: LiveGameRoom) {
        // 房间背景
        if (room.coverImage.isNullOrEmpty()) {
            ImageLoader.glideLoader.displayResource(
                context, binding.badge, R.drawable.room_cover_default
            )
        } else {
            // The placeholder is the live variant only when a playing game id is present and the
            // room is live; for example, a live room with an empty gamePlayingId still gets the
            // default placeholder.
            ImageLoader.glideLoader.displayUrlWithPlaceholder(
                context,
                binding.badge,
                room.coverImage,
                if (!room.gamePlayingId.isNullOrEmpty() && room.isInLive) {
                    R.drawable.room_cover_live_default
                } else {
                    R.drawable.room_cover_default
                }
            )
        }

        binding.subtitle.text = room.gameName

        // 玩法热度
        binding.time.text = room.membersNumStr

        val mark =
            when (room.cornerMark) {
                "match" -> R.drawable.corner_mark_match
                "official" -> R.drawable.corner_mark_official
                "activity" -> R.drawable.corner_mark_activity
                "game_detail_match" -> R.drawable.corner_mark_game_detail_match
                else -> 0
            }

        // A null or unknown cornerMark maps to 0, which hides the title view instead of setting a
        // missing background.
        if (mark <= 0) {
            binding.title.visibility = GONE
        } else {
            binding.title.visibility = VISIBLE
            binding.title.setBackgroundResource(mark)
        }
        binding.cover.visibility = if (room.hasRedPacket) VISIBLE else GONE

        binding.footer.text = room.name
        binding.avatar.loadImages(room.hostAvatarUrl, null)
        binding.nickname.text = room.hostNickname
        binding.nickname.setTextColor(ColorUtils.parseColor(room.hostNickNameColor, getColor2(R.color.default_nickname)))
    }

    fun applyHalfSize() {
        if (halfSize) {
            return
        }
        halfSize = true
        this.setRoundCorners(2.dpToPx().toFloat())
        // The title gets fixed compact values here rather than going through setHalfSize, so its
        // margins and layout size are left unchanged.
        binding.title.textSize = 6f
        binding.title.minHeight = 9.dpToPx()
        binding.badge.setRoundCorners(2.dpToPx().toFloat())
        binding.title.setPadding(2.dpToPx(), dpToPx(0.5f), 2.dpToPx(), dpToPx(0.5f))


        setHalfSize(
            binding.subtitle,
            binding.icon,
            binding.time,
            binding.footer,
            binding.avatar,
            binding.nickname
        )
    }
}
