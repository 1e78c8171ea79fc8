/*
 * A single-image preview screen reached through the /image/ImagePreviewActivity route. It shows
 * the ImageInfo passed in PREVIEW_IMAGE_ITEM as the one page of a NormalImagePreviewAdapter. Its
 * action button returns that same ImageInfo with RESULT_OK and closes the screen. The button label
 * comes from PREVIEW_ACTION_TEXT and falls back to a default string.
 */
package com.netease.android.cloudgame.plugin.image.viewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getResString
import databinding.ImagePreviewActivityBinding
import image.R
import logging.Logger

@Route(path = "/image/ImagePreviewActivity")
class ImagePreviewActivity : BaseActivity() {

    private val logTag = "ImagePreviewActivity"

    private lateinit var uiBinding: ImagePreviewActivityBinding

    private var imageInfo: ImageInfo? = null

    private fun setupActionBar() {
        var actionText = intent.getStringExtra("PREVIEW_ACTION_TEXT")
        // isEmpty covers both a missing extra and an empty string, so actionText is non-null after
        // this block.
        if (TextUtils.isEmpty(actionText)) {
            actionText = getResString(R.string.image_preview_default_action)
        }

        getNormalActionBar()?.apply {
            setMessage(getResString(R.string.image_preview_message))
            setButtonText(actionText!!)
            setButtonTextColor(getColor2(R.color.image_preview_action_text))
            // imageInfo is read at click time, so setting it later in onCreate is enough. If the
            // extra was missing, the result carries null.
            setButtonClickListener {
                val intent = Intent()
                intent.putExtra("PREVIEW_IMAGE_ITEM", imageInfo)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uiBinding = ImagePreviewActivityBinding.inflate(layoutInflater)
        setContentView(uiBinding.root)

        setupActionBar()

        uiBinding.viewPager.apply {
            adapter = NormalImagePreviewAdapter()
        }

        @Suppress("DEPRECATION")
        imageInfo = intent.getParcelableExtra("PREVIEW_IMAGE_ITEM")
        Logger.d(logTag, "preview image: $imageInfo")

        // Without the extra, the pager keeps zero pages.
        imageInfo?.let { info ->
            (uiBinding.viewPager.adapter as NormalImagePreviewAdapter).apply {
                setItems(listOf(info))
                notifyDataSetChanged()
            }
        }
    }
}
