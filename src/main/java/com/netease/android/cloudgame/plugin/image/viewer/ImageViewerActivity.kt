/*
 * onCreate reads the extras and fills the pager, using an empty list when IMAGE_LIST is missing,
 * then moves to SHOW_INDEX. The animation flag is kept in a field so finish can pair the opening
 * fade with a closing one.
 */
package com.netease.android.cloudgame.plugin.image.viewer

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import databinding.ImagePreviewActivityBinding

/**
 * Views the "IMAGE_LIST" images full screen, one a page, from the page "SHOW_INDEX". With
 * "PLAY_ANIMATION" the viewer fades in and out.
 */
@Route(path = "/image/ImageViewerActivity")
class ImageViewerActivity : BaseActivity() {

    private var playAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playAnimation = intent.getBooleanExtra("PLAY_ANIMATION", false)
        if (playAnimation) {
            // Called right after super.onCreate, it swaps the opening transition for a fade-in;
            // the 0 leaves the screen below without an exit animation.
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, 0)
        }

        val uiBinding = ImagePreviewActivityBinding.inflate(layoutInflater)
        setContentView(uiBinding.root)
        uiBinding.viewPager.adapter =
            NormalImagePreviewAdapter(intent.getParcelableArrayListExtra<ImageInfo>("IMAGE_LIST") ?: listOf())
        uiBinding.viewPager.currentItem = intent.getIntExtra("SHOW_INDEX", 0)
    }

    override fun finish() {
        // The override must follow super.finish to replace this closing transition; the fade-out
        // applies only when the screen also faded in.
        super.finish()
        if (playAnimation) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, android.R.anim.fade_out)
        }
    }
}
