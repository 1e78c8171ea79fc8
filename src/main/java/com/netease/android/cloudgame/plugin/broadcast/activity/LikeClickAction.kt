/*
 * Chooses the like or unlike request from the item's userLike flag and looks up the broadcast API
 * through the service locator on each call. On success it posts a LikeEvent or UnlikeEvent keyed
 * by feedId on the global bus so listeners elsewhere can update. On failure it shows the server
 * message as a toast. Every success and failure callback re-enables the same two views it
 * disabled.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.LikeResponse
import events.LikeEvent
import events.UnlikeEvent
import app.res2.ServiceLocator
import api.BroadcastApi
import app.toast.ToastUtils

/**
 * Toggles the like state of the feed; both buttons stay disabled until the request finishes.
 */
internal class LikeClickAction(val baseActivity: BroadcastFeedDetailActivity) : () -> Unit {

    override fun invoke() {
        baseActivity.apply {
            viewBinding.backButton.isEnabled = false
            viewBinding.avatarImage.isEnabled = false
            // Both item and feedId must be non-null here, because the !! throws otherwise, and by
            // then the views have already been disabled.
            val likeItem = item!!
            if (!likeItem.userLike) {
                ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                        .likeFeed(feedId!!, { response: LikeResponse ->
                            viewBinding.backButton.isEnabled = true
                            viewBinding.avatarImage.isEnabled = true
                            // A like success without an item posts no LikeEvent, but the views are
                            // still re-enabled.
                            if (response.item != null) {
                                EventBuses.globalBus.post(LikeEvent(feedId!!, response.item!!))
                            }
                        }) { _: Int, message: String ->
                            ToastUtils.showToastText(message)
                            viewBinding.backButton.isEnabled = true
                            viewBinding.avatarImage.isEnabled = true
                        }
            } else {
                ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                        .unlikeFeed(feedId!!, { _: SimpleHttp.Response ->
                            viewBinding.backButton.isEnabled = true
                            viewBinding.avatarImage.isEnabled = true
                            // The unlike event needs only the feed id, so it is posted on any
                            // success, whatever the response holds.
                            EventBuses.globalBus.post(UnlikeEvent(feedId!!))
                        }) { _: Int, message: String ->
                            ToastUtils.showToastText(message)
                            viewBinding.backButton.isEnabled = true
                            viewBinding.avatarImage.isEnabled = true
                        }
            }
        }
    }
}
