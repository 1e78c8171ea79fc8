/*
 * Shows a share sheet for one ShareRequest, or shares at once when the request names a
 * directChannel. onCreate builds one ShareImpl, prepares it with the request, and passes it to
 * every platform click handler, so all platform shares use that one prepared instance. The group
 * and friend buttons take a different route. They parse a JSON parameter, open a live-chat invite
 * dialog, and once a session is picked they fetch the feed as a custom message and send it there.
 * Before each attempt the listener is told the channel with onChannel, and outcomes are reported
 * through onResult.
 */
package com.netease.android.cloudgame.plugin.share

import android.app.Activity
import android.os.Bundle
import android.view.View
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import livechat.LiveChatDataService
import org.json.JSONException
import org.json.JSONObject
import app.res2.ServiceLocator
import share.ShareListener
import app.share.ShareImpl
import app.sharelayout.ShareCardBinding

/**
 * shareListener may be null, and every call to it uses a safe call, so with no listener the dialog
 * still works and nothing is reported.
 */
class ShareOptionsDialog(
    activity: Activity,
    private val shareRequest: ShareStruct.ShareRequest,
    val shareListener: ShareListener?
) : BottomDialog(activity) {

    /**
     * Set only in onCreate. The click lambdas and the posted dismiss run after that point, which
     * is why they can dereference it.
     */
    private var binding: ShareCardBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is created and passed to setCustomView before super.onCreate, and
        // dialogContainer is styled only after it. Keep that order when rearranging setup.
        binding = ShareCardBinding.inflate(layoutInflater)
        setCustomView(binding!!.root)

        super.onCreate(savedInstanceState)

        dialogContainer.background = null
        dialogContainer.setCornerRadii(0f, 0f, 0f, 0f)

        binding!!.icon.setOnClickListener { onCancelClicked(it) }

        // This single instance is captured by every platform click lambda below, so prepare runs
        // once per dialog, not once per click.
        val shareImpl = ShareImpl()
        shareImpl.prepare(this.shareRequest)
        // A non-empty directChannel skips wiring the card's buttons entirely. A null or empty one
        // falls through to the interactive card.
        if (!shareRequest.directChannel.isNullOrEmpty()) {
            val ret = shareImpl.share(
                hostActivity,
                shareRequest.directChannel,
                shareListener
            )
            // A false return from share is reported to the listener as a failure. The dialog is
            // dismissed once it is shown, in either case.
            if (ret.not()) {
                shareListener?.onResult(ShareStruct.failResult())
            }
            // View.post queues dismiss to run after onCreate returns, rather than dismissing while
            // the dialog is still being created.
            binding?.root?.post { dismiss() }
        } else {
            // The button names do not match their roles: countText is QQSession, timeText QQZone,
            // stateText WXSession, tagText WXTimeline, titleText CGCopy, priceText group share and
            // descText friend share.
            binding?.apply {
                countText.setOnClickListener {
                    onQqSessionClicked(shareImpl, it)
                }
                timeText.setOnClickListener {
                    onQqZoneClicked(shareImpl, it)
                }
                stateText.setOnClickListener {
                    onWxSessionClicked(shareImpl, it)
                }
                tagText.setOnClickListener {
                    onWxTimelineClicked(shareImpl, it)
                }
                titleText.setOnClickListener {
                    onCopyClicked(shareImpl, it)
                }
                priceText.setOnClickListener {
                    onGroupShareClicked(it)
                }
                descText.setOnClickListener {
                    onFriendShareClicked(it)
                }
            }
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * The platform handlers ignore the clicked view and differ only in the fixed channel string
     * they pass to shareToPlatform.
     */
    private fun onQqSessionClicked(shareImpl: ShareImpl, view: View) {
        shareToPlatform(shareImpl, "QQSession")
    }

    private fun onQqZoneClicked(shareImpl: ShareImpl, view: View) {
        shareToPlatform(shareImpl, "QQZone")
    }

    private fun onWxSessionClicked(shareImpl: ShareImpl, view: View) {
        shareToPlatform(shareImpl, "WXSession")
    }

    private fun onWxTimelineClicked(shareImpl: ShareImpl, view: View) {
        shareToPlatform(shareImpl, "WXTimeline")
    }

    private fun onCopyClicked(shareImpl: ShareImpl, view: View) {
        shareToPlatform(shareImpl, "CGCopy")
    }

    /**
     * A null groupShareParam becomes "", and JSONObject("") throws JSONException, which is caught,
     * so the click does nothing. With {"action":"shareFeed","id":"42"} this calls
     * shareToGroup("42"); a missing id yields "".
     */
    private fun onGroupShareClicked(view: View) {
        try {
            val params = JSONObject(shareRequest.groupShareParam ?: "")
            // The null fallback means a missing action never equals "shareFeed". Any other action
            // is ignored silently.
            val action = params.optString("action", null)
            if (action == "shareFeed") {
                val id = params.optString("id")
                shareToGroup(id)
            }
        } catch (e: JSONException) {
            // do nothing
        }
    }

    /**
     * Same parsing rules as the group handler, but it reads friendShareParam and ends in
     * shareToFriend.
     */
    private fun onFriendShareClicked(view: View) {
        try {
            val params = JSONObject(shareRequest.friendShareParam ?: "")
            val action = params.optString("action", null)
            if (action == "shareFeed") {
                val id = params.optString("id")
                shareToFriend(id)
            }
        } catch (e: JSONException) {
            // do nothing
        }
    }

    /**
     * onSend reports a CGFriend success as soon as a session is chosen. This comes before the feed
     * is fetched or the message is sent, so the listener's result does not depend on delivery.
     */
    private fun shareToFriend(feedId: String) {
        shareListener?.onChannel("CGFriend")
        val liveChatService =
            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
        liveChatService.showInviteFriendDialog(
            hostActivity, LiveChatInfo(
                "分享给好友",
                "已分享",
                "分享",
                object : LiveChatInfo.Callback {
                    override fun onSend(sessionId: String) {
                        shareListener?.onResult(ShareStruct.successResult("CGFriend"))
                        // The callback may pass a null FeedCustomMsg, and it is forwarded as is.
                        // The third argument is passed as null.
                        ServiceLocator.getService("broadcast", BroadcastService::class.java)
                            .getBroadcastFeedAsCustomMsg(feedId, { msg ->
                                sendP2PMessage(sessionId, msg)
                            }, null)
                    }

                    private fun sendP2PMessage(sessionId: String, msg: FeedCustomMsg?) {
                        ServiceLocator.getService(IPluginLiveChat::class.java)
                            .sendP2PCustomMessage(sessionId, msg)
                    }
                }
            )
        )
    }

    /**
     * Mirrors shareToFriend but opens the group invite dialog and sends through
     * sendTeamCustomMessage with the CGGroup channel.
     */
    private fun shareToGroup(feedId: String) {
        shareListener?.onChannel("CGGroup")
        val liveChatService =
            ServiceLocator.getService("livechat", LiveChatDataService::class.java)
        liveChatService.showInviteGroupDialog(
            hostActivity, LiveChatInfo(
                "分享到群聊",
                "已分享",
                "分享",
                object : LiveChatInfo.Callback {
                    override fun onSend(sessionId: String) {
                        shareListener?.onResult(ShareStruct.successResult("CGGroup"))
                        ServiceLocator.getService("broadcast", BroadcastService::class.java)
                            .getBroadcastFeedAsCustomMsg(feedId, { msg ->
                                sendTeamMessage(sessionId, msg)
                            }, null)
                    }

                    private fun sendTeamMessage(sessionId: String, msg: FeedCustomMsg?) {
                        ServiceLocator.getService(IPluginLiveChat::class.java)
                            .sendTeamCustomMessage(sessionId, msg)
                    }
                }
            )
        )
    }

    /**
     * onChannel is reported before the isSupported check, so the listener hears the channel even
     * when no share follows.
     */
    private fun shareToPlatform(
        shareImpl: ShareImpl,
        channel: String
    ) {
        shareListener?.onChannel(channel)
        // When the listener answers true for this channel, the method returns without calling
        // shareImpl and the dialog stays open.
        if (shareListener?.isSupported(channel) == true) {
            return
        }
        // Only a true return dismisses the dialog. On false the card stays open and, unlike the
        // directChannel path, no failure result is sent from here.
        val ret = shareImpl.share(hostActivity, channel, shareListener)
        if (ret) {
            dismiss()
        }
    }
}
