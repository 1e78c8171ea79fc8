/*
 * Handles share callbacks for the feed detail screen. Support checks go to ShareStubs. Picking one
 * of the two in-app channels sends an analytics report. A result of "OK" shows a toast. The two
 * reports differ only in event name, and both carry the feed id plus the item's type when the item
 * is loaded.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import app.report.ReportServiceHolder
import share.ShareListener
import share.ShareResult
import share.ShareStubs
import app.toast.ToastUtils

class ShareChannelListener(val baseActivity: BroadcastFeedDetailActivity) : ShareListener {

    override fun isSupported(channel: String?): Boolean {
        return ShareStubs.canHandle(this, channel)
    }

    override fun onChannel(channel: String?) {
        // Any other channel, including null, falls through, so no report is sent for it.
        when (channel) {
            "CGGroup" -> {
                ReportServiceHolder.service.userV2("broadcast_share_group",
                        hashMapOf<String, Any>()
                                .apply {
                                    // feedId must be set or this throws, while a null item just
                                    // leaves "type" out of the map.
                                    put("id", baseActivity.feedId!!)
                                    baseActivity.item?.let {
                                        put("type", it.type)
                                    }
                                }
                )
            }
            "CGFriend" -> {
                ReportServiceHolder.service.userV2("broadcast_share_friend",
                        hashMapOf<String, Any>()
                                .apply {
                                    put("id", baseActivity.feedId!!)
                                    baseActivity.item?.let {
                                        put("type", it.type)
                                    }
                                }
                )
            }
        }
    }

    override fun onResult(result: ShareResult?) {
        // A null result or any string other than "OK" shows nothing.
        if (result?.result == "OK") {
            ToastUtils.showToastText("分享成功")
        }
    }


}
