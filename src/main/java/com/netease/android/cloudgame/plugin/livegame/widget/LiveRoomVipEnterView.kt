package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.view.AvatarView
import app.contract.ContactApi
import app.device.CustomizeSettings
import app.res2.ServiceLocator

/**
 * Banner shown when a user enters the room, with name, avatar, VIP label, VIP icon and new-user
 * icon.
 */
class LiveRoomVipEnterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val avatarView: AvatarView
    private val nameView: TextView
    private val vipLabel: View
    private val vipIcon: ImageView
    private val gameLimitIcon: ImageView

    private var currentUserId: String? = null

    init {
        inflate(context, LiveGameLayouts.resLayoutVipEnterView, this)
        avatarView = findViewById<AvatarView>(LiveGameResIds.avatarView)!!
        nameView = findViewById<TextView>(LiveGameResIds.nameView)!!
        vipLabel = findViewById<View>(LiveGameResIds.vipLabel)!!
        vipIcon = findViewById<ImageView>(LiveGameResIds.vipIcon)!!
        gameLimitIcon = findViewById<ImageView>(LiveGameResIds.gameLimitIcon)!!
    }

    private fun hideVipViews() {
        vipLabel.visibility = View.GONE
        vipIcon.visibility = View.GONE
        avatarView.resetAvatar()
    }

    fun bind(userId: String, name: String?, enterLevel: Int,
             lightIcon: Int, showTagView: Boolean, newUser: Boolean) {
        // The VIP views and avatar are reset only when the id differs from the last bound one;
        // rebinding the same user keeps them.
        if (!equalsNonEmpty(userId, currentUserId)) {
            hideVipViews()
        }
        currentUserId = userId
        nameView.text = name
        avatarView.loadAccount(userId)
        // A lightIcon of 2 picks the level-2 background; any other value uses the default.
        if (lightIcon == 2) {
            getChildAt(0).setBackgroundResource(LiveDrawableIds.enterBackgroundLevel2)
        } else {
            getChildAt(0).setBackgroundResource(LiveDrawableIds.enterBackgroundDefault)
        }
        vipLabel.visibility = if (showTagView) View.VISIBLE else View.GONE
        // The VIP icon is shown only when enterLevel has permission. A priority of 0 or less keeps
        // whatever image was set before.
        if (ServiceLocator.getService("account", ContactApi::class.java).hasPermission(enterLevel)) {
            vipIcon.visibility = View.VISIBLE
            ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(enterLevel).let {
                if (it > 0) {
                    vipIcon.setImageResource(it)
                }
            }
        } else {
            vipIcon.visibility = View.GONE
        }
        gameLimitIcon.visibility = if (newUser) View.VISIBLE else View.GONE
        // The icon is loaded whether or not newUser made the view visible.
        val icon = CustomizeSettings.getString("game_limit_mobile_vip", "icon")
        ImageLoader.instance.loadImage(gameLimitIcon.context, gameLimitIcon, icon)
    }
}
