/*
 * Builds a chat header bar from three inflated layouts and fills it with one contact's name,
 * status, avatar and badge. Callers set up the back and action buttons, then call bindContact,
 * which passes the header's views to the "account" ContactApi together with a ContactInfoCallback.
 * The callback's onUpdate writes whatever FriendInfo that API delivers into those views. Views are
 * looked up by id on every call rather than cached, so each LiveChatIds id used here must exist in
 * one of the inflated layouts.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.contract.ContactApi
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ActionBarLayout
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.show
import router.Router

class ContactCardView(view: View) : ActionBarLayout(view) {
    init {
        setLeftContent(View.inflate(
            view.context,
            LiveChatLayouts.leftContent,
            null
        ), null)
        // Only the center content gets explicit layout params, wrap-content and centered; the left
        // and right contents pass null and take whatever ActionBarLayout applies.
        val centerContent =
            View.inflate(view.context, LiveChatLayouts.centerContent, null)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        setCenterContent(centerContent, layoutParams)
        setRightContent(
            View.inflate(
                view.context,
                LiveChatLayouts.rightContent,
                null
            ), null
        )
    }

    fun hideActionButton() {
        getRootView().findViewById<TextView>(LiveChatIds.actionButton).visibility = View.GONE
    }

    fun setBackClickListener(listener: View.OnClickListener) {
        getRootView().findViewById<ImageView>(LiveChatIds.backButton).setOnClickListener(listener)
    }

    /**
     * Makes the button visible again after hideActionButton; the text and listener are replaced on
     * each call.
     */
    fun showActionButton(text: String, listener: View.OnClickListener) {
        getRootView().findViewById<TextView>(LiveChatIds.actionButton).apply {
            visibility = View.VISIBLE
            setText(text)
            setOnClickListener(listener)
        }
    }

    /**
     * A null id is passed on as an empty string. The avatar view goes to the callback as vipView
     * and the frame view as badgeView, so in onUpdate it is the avatar that gets the VIP click
     * handler.
     */
    fun bindContact(contactId: String?) {
        val avatarView = getRootView().findViewById<ImageView>(LiveChatIds.contactAvatar)
        val frameView = getRootView().findViewById<ImageView>(LiveChatIds.contactAvatarFrame)
        val nameView = getRootView().findViewById<TextView>(LiveChatIds.contactName)
        val statusView = getRootView().findViewById<TextView>(LiveChatIds.contactInfo)
        ServiceLocator.getService("account", ContactApi::class.java).bindDetailedAvatar(
            contactId ?: "", getRootView(), true,
            ContactInfoCallback(
                nameView, statusView, avatarView,
                frameView, this
            )
        )
    }

    /**
     * Holds the header's views plus the card itself, whose root view's context is used to open the
     * VIP page.
     */
    class ContactInfoCallback(
        private val nameView: TextView,
        private val statusView: TextView,
        private val vipView: ImageView,
        private val badgeView: ImageView,
        private val contactCardView: ContactCardView
    ) : ViewStateUpdater<FriendInfo>() {
        override fun isEnabled(): Boolean {
            return true
        }

        /**
         * Fills the two %s slots with the friend's nickname and the fixed "chat_vip", opens that
         * URL in the full-screen web activity, then reports the same "chat_vip" key. The v
         * parameter is not used.
         */
        private fun openVipPage(friendInfo: FriendInfo, view: ContactCardView, v: View) {
            val url = String.format(
                ApiUrls.webBaseUrl + "#/pay?paytype=%s&close=ncg&from=%s",
                friendInfo.nickname, "chat_vip"
            )
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url)
                .navigation(view.getRootView().context)
            ApplicationHolder.getReportService().report("chat_vip", null)
        }

        /**
         * A null info leaves every view untouched. This method only ever shows views and never
         * hides them, so anything meant to start hidden must be hidden in the layout.
         */
        override fun onUpdate(flag: Boolean, info: FriendInfo?) {
            info ?: return
            nameView.text = info.contact?.nickName ?: ""
            nameView.setTextColor(Contact.pickColor(info.contact, Color.WHITE))

            // Busy contacts get the status view and stop here, so neither the VIP handler nor the
            // badge is set for them.
            if (info.isBusy) {
                statusView.show()
                return
            }

            if (info.isFriend) {
                vipView.show()
                vipView.setOnClickListener {
                    openVipPage(info, contactCardView, it)
                }
            }
            if (ServiceLocator.getService("account", ContactApi::class.java).hasPermission(info.score)) {
                badgeView.show()
                val resId = ServiceLocator.getService("account", ContactApi::class.java)
                    .getPriorityForType(info.score)
                // The badge image is replaced only when the returned id passes isValidColor;
                // otherwise the layout's own image stays.
                if (resId.isValidColor()) {
                    badgeView.setImageResource(resId)
                }
            }
        }
    }
}
