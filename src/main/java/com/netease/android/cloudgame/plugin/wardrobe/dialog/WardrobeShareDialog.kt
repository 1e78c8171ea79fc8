/*
 * init lays out a vertical dialog: the image, loaded by Glide, above a row of equal-width buttons,
 * one per entry of CHANNELS. A button shares the image URL to that single channel through
 * ShareService. Only an "OK" result closes the dialog and reports the wardrobe id, share id and
 * channel to WardrobeShareApi; a non-empty reply message is then shown as a toast.
 */
package com.netease.android.cloudgame.plugin.wardrobe.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.res2.ServiceLocator
import app.share.ShareContent
import app.toast.ToastUtils
import app.wardrobe.WardrobeShareApi
import com.bumptech.glide.Glide
import com.netease.android.cloudgame.utils.dpToPx
import share.ShareListener
import share.ShareResult
import share.ShareService

/**
 * Shares a wardrobe image: the image with one button a channel. A share that goes through is
 * reported to the wardrobe, whose answer (the share reward, if any) is shown.
 */
class WardrobeShareDialog(
    private val activity: Activity,
    private val wardrobeId: String,
    private val shareId: String,
    private val imageUrl: String
) : Dialog(activity) {

    init {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val image = ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER_INSIDE }
        root.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240.dpToPx()))
        Glide.with(activity).load(imageUrl).into(image)
        val buttons = LinearLayout(activity)
        // Each pair is (channel id, label): the id goes to the share service, the label onto the
        // button.
        for ((channel, label) in CHANNELS) {
            buttons.addView(Button(activity).apply {
                text = label
                setOnClickListener { share(channel) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(buttons)
        setContentView(root)
    }

    private fun share(channel: String) {
        // Only the image URL and the image type are given; the other content fields are null.
        val content = ShareContent(null, null, null, imageUrl, SHARE_TYPE_IMAGE)
        ServiceLocator.getService(ShareService::class.java).shareToChannels(activity, content, listOf(channel), object : ShareListener {
            // Every channel asked about is answered as supported.
            override fun isSupported(channel: String) = true

            override fun onChannel(channel: String) {}

            override fun onResult(result: ShareResult) {
                // Any other result leaves the dialog open, so another channel can be tried.
                if (result.result != "OK") return
                dismiss()
                // No error callback is given, so a failed report shows nothing to the user.
                ServiceLocator.getService("wardrobe", WardrobeShareApi::class.java)
                    .uploadShareImage(wardrobeId, shareId, channel, { msg ->
                        if (msg.isNotEmpty()) ToastUtils.showIconToast(msg)
                    }, null)
            }
        })
    }

    private companion object {
        const val SHARE_TYPE_IMAGE = 2
        /**
         * Order here sets the left-to-right order of the buttons.
         */
        val CHANNELS = listOf("WXSession" to "微信", "WXTimeline" to "朋友圈", "QQSession" to "QQ", "QQZone" to "QQ空间")
    }
}
