/*
 * Shows a cached video view full screen in a requested orientation. onCreate reads the target
 * orientation and a VideoViewCache id from the intent extras, requests that orientation if the
 * current one differs, and registers the id with the cache. Once the configuration orientation
 * equals the target, waitForLayout adds a one-shot layout listener that makes the root visible and
 * calls attachVideoView. attachVideoView obtains the view into the container, sizes the container
 * to the video's aspect ratio and starts playback. onStop and finish pause the view only when
 * runIfSameContext matches this activity, onDestroy unregisters the id, and a click on the root
 * closes the screen.
 */
package com.netease.android.cloudgame.plugin.game.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.runIfSameContext
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import cutout.CutoutManager
import app.binding5.ContainerBinding
import logging.Logger
import app.ids.DrawableIds
import videoview.VideoViewCache

/**
 * 视频全屏播放
 */
@Route(path = "/game/GameVideoFullScreenActivity")
class GameVideoFullScreenActivity : BaseActivity() {

    private val TAG = "GameVideoFullScreenActivity"

    private lateinit var viewBinding: ContainerBinding

    /**
     * Current Configuration orientation, refreshed in onConfigurationChanged and compared with
     * targetOrientation to decide when the video may be attached.
     */
    private var screenOrientation: Int = 0

    /**
     * Orientation the video should be shown in; it defaults to the starting orientation, so no
     * rotation is requested when the extra is absent.
     */
    private var targetOrientation: Int = 0

    private var videoView: CGVideoView? = null
    /**
     * Key into VideoViewCache; 0 means the extra was missing, and onCreate calls finish for any
     * value of 0 or less.
     */
    private var videoViewId: Int = 0

    private fun applyFullScreen(full: Boolean) {
        // On API 26 (O) full-screen toggling is skipped in both directions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        if (full) {
            ScreenUtils.setFullScreen(this, true)
            window.setBackgroundDrawableResource(DrawableIds.windowBackground)
        } else {
            ScreenUtils.setFullScreen(this, false)
        }
    }

    /**
     * The container gets a width:height ratio from the video size. In landscape its height fills
     * the parent and width 0 lets the ratio set the width, so a 1920x1080 video gives "1920:1080"
     * and a 1920-wide container on a 1080-high screen. Portrait does the same with the width
     * filled instead.
     */
    private fun updateVideoLayout() {
        // 更新VideoView ui显示相关
        videoView?.let {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewBinding.layout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    width = 0
                    dimensionRatio = it.getVideoWidth().toString() + ":" + it.getVideoHeight()
                }
            } else {
                viewBinding.layout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = 0
                    dimensionRatio = it.getVideoWidth().toString() + ":" + it.getVideoHeight()
                }
            }
            it.setScaleType(CGVideoView.ScaleType.CENTER_CROP)
        }
    }

    private fun attachVideoView() {
        // The view is only obtained again when none is held or the held view's context is not this
        // activity, so repeated onResume calls reuse the same view.
        if (videoView?.context != this) {
            Logger.i(TAG, "acquire CGVideoView $videoView")
            videoView = VideoViewCache.obtain(
                videoViewId, viewBinding.layout, 0, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            updateVideoLayout()

            viewBinding.layout.visibility = View.VISIBLE
        }

        videoView?.let { localVideoView ->
            Logger.i(TAG, "onResume, context:${localVideoView.context}=${this}")
            localVideoView.runIfSameContext(this@GameVideoFullScreenActivity) {
                localVideoView.start()
            }
        }
    }


    override fun finish() {
        // The window leaves full screen before the view is paused; this path also runs when
        // onCreate rejects the id.
        applyFullScreen(full = false)
        videoView?.let { localVideoView ->
            localVideoView.runIfSameContext(this@GameVideoFullScreenActivity) {
                videoView?.pause()
            }
        }

        super.finish()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The cutout is applied only in landscape after the target orientation is reached; below
        // API 28 (P) it is skipped while the cutout is hidden.
        if (CutoutManager.hasCutout(this) && screenOrientation == Configuration.ORIENTATION_LANDSCAPE && targetOrientation == screenOrientation) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && CutoutManager.isCutoutHidden(this)) {
                return
            }
            CutoutManager.applyCutout(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.i(
            TAG,
            "config changed, screenOrientation:$screenOrientation, newOrientation: ${newConfig.orientation}"
        )
        // waitForLayout runs only on a real change. For example, with a landscape target and a
        // portrait start, onCreate's call registers nothing, and the later switch to landscape
        // registers the listener.
        val old = screenOrientation
        screenOrientation = newConfig.orientation

        if (screenOrientation != old) {
            waitForLayout()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ContainerBinding.inflate(layoutInflater)
        applyFullScreen(full = true)
        setContentView(viewBinding.root)
        ScreenUtils.setImmersive(this, true, false, true)
        ScreenUtils.setStatusBarColor(this, Color.TRANSPARENT)

        CutoutManager.setEnabled(this, true)

        screenOrientation = resources.configuration.orientation
        targetOrientation = intent?.extras?.getInt("ORIENTATION", screenOrientation) ?: screenOrientation
        videoViewId = intent?.extras?.getInt("VIDEO_VIEW_ID", 0) ?: 0
        Logger.i(TAG, "videoView id $videoViewId, screenOrientation: $screenOrientation, targetOrientation: $targetOrientation")

        if (videoViewId <= 0) {
            finish()
        }

        if (screenOrientation != targetOrientation) {
            // Asks the system to rotate; attachment waits for the resulting
            // onConfigurationChanged.
            requestedOrientation = mapOrientation(targetOrientation)
        }
        waitForLayout()

        viewBinding.root.setDebouncedClickListener { finish() }

        VideoViewCache.register(videoViewId, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The id is unregistered only when it is positive.
        if (videoViewId > 0) {
            VideoViewCache.unregister(videoViewId, this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The root only becomes visible inside waitForLayout's listener, so onResume attaches only
        // after that first layout; before then the listener does the attaching.
        if (viewBinding.root.visibility == View.VISIBLE) {
            attachVideoView()
        }
    }

    override fun onStop() {
        super.onStop()
        videoView?.let { localVideoView ->
            Logger.i(TAG, "onResume, context:${localVideoView.context}=${this}")
            localVideoView.runIfSameContext(this@GameVideoFullScreenActivity) {
                localVideoView.pause()
            }
        }
    }

    /**
     * Maps a Configuration orientation to an ActivityInfo request; any other value, such as
     * undefined, maps to BEHIND.
     */
    private fun mapOrientation(screenOrientation: Int) =
        when (screenOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> {
                ActivityInfo.SCREEN_ORIENTATION_BEHIND
            }
        }

    // 方向到位后，等待布局完成再挂载视频
    private fun waitForLayout() {
        // The listener removes itself before attaching, so each registration attaches and starts
        // the video only once.
        if (screenOrientation == targetOrientation) {
            viewBinding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    window.decorView.setBackgroundColor(Color.BLACK)
                    viewBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    viewBinding.root.visibility = View.VISIBLE
                    (this@GameVideoFullScreenActivity).attachVideoView()
                }

            })
        }
    }
}
