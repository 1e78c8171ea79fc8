/*
 * Handles the chat switch: checked shows the toolbar row and scrolls the activity's chat list to
 * the bottom, unchecked hides the row.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import android.view.View
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.plugin.livegame.LiveGameGuideService
import com.netease.android.cloudgame.utils.setVisibilityWithTag
import app.res2.ServiceLocator
import app.livegame.binding.LiveGameChatBarBinding

class ChatViewToggleListener(private val mBinding: LiveGameChatBarBinding, private val activity: LiveRoomActivity) : SwitchImageView.OnSwitchChangeListener {
    override fun onSwitchChanged(view: View?, notifyEvent: Boolean, isChecked: Boolean) {
        if (isChecked) {
            mBinding.toolbarLayout.visibility = android.view.View.VISIBLE
            activity.getChatMsgView().scrollToBottom()
        } else {
            mBinding.toolbarLayout.visibility = android.view.View.GONE
        }
        // Runs in both branches, so the first toggle either way hides a visible guide container
        // and marks the guide shown; later toggles skip it because the container is already gone.
        if (mBinding.container.visibility == android.view.View.VISIBLE) {
            mBinding.container.setVisibilityWithTag( android.view.View.GONE)
            ServiceLocator.getService("livegame", LiveGameGuideService::class.java).setGuideShown(true)
        }
    }
}
