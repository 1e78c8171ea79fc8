/*
 * Embeds a TextureView in a FrameLayout and plays a stream through an NELivePlayer rendered onto
 * that view. The constructor builds the view and the player. setDataSource stops any earlier
 * source, reapplies the stored settings through configurePlayer and starts async preparation.
 * VideoPlayerListener then marks the view prepared, which start() requires, and relays events to
 * playListener. The surface callbacks record the texture size and hand one long-lived Surface to
 * the player. Whenever the video or texture size changes, updateTransform and computeMatrix fit
 * the frame into the view according to scaleType. release frees the textures and the player.
 */
package com.netease.android.cloudgame.mediaplayer.video

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.netease.android.cloudgame.utils.FileUtils
import com.netease.neliveplayer.sdk.NELivePlayer
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig
import com.netease.neliveplayer.sdk.model.NECacheConfig
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig
import com.netease.neliveplayer.sdk.model.NESDKConfig
import java.io.File
import logging.Logger

class CGVideoView : FrameLayout, TextureView.SurfaceTextureListener {

    /**
     * The first SurfaceTexture the view supplied; it is kept so a later, different texture can be
     * swapped back for it, and it is released in release().
     */
    private var surfaceTexture: SurfaceTexture? = null

    private lateinit var textureView: TextureView

    /**
     * Wraps surfaceTexture and is the one Surface given to the player; it is null until the first
     * available callback and again after release().
     */
    private var surface: Surface? = null
    /**
     * View texture size in pixels; it stays null until the surface is available, and
     * updateTransform skips work while it is null or non-positive.
     */
    private var textureSize: Point? = null

    private lateinit var videoPlayer: NELivePlayer
    /**
     * Cached copies refreshed by onPrepared and updateTransform; computeMatrix reads the size from
     * the player directly instead.
     */
    private var videoHeight: Int = 0
    private var videoWidth: Int = 0

    /**
     * Currently loaded source, where an empty string means none; setDataSource ignores a repeat of
     * this value and stop() clears it.
     */
    private var url: String = ""

    private var saveDir: String? = null

    private var mute: Boolean = false

    private var autoPlay: Boolean = false

    private var needClearCache: Boolean = false

    private var useHardwareDecode: Boolean = false

    /**
     * Set by onPrepared and cleared by stop() and release(); start() does nothing while it is
     * false.
     */
    private var prepared: Boolean = false

    var playListener: PlayListener? = null

    /**
     * Forwards SDK log lines at Log.INFO (4) or higher to the app logger and drops lower levels.
     */
    private class LogListener : NELivePlayer.OnLogListener {
        override fun onLog(level: Int, tag: String?, log: String?) {
            if (level >= Log.INFO) {
                Logger.info(CGVideoView::class.simpleName, "$tag $level $log")
            }
        }
    }

    /**
     * One instance is registered for every player callback in configurePlayer and relays each
     * event to playListener, which may be null.
     */
    private inner class VideoPlayerListener : NELivePlayer.OnPreparedListener,
        NELivePlayer.OnVideoSizeChangedListener, NELivePlayer.OnCompletionListener,
        NELivePlayer.OnSeekCompleteListener, NELivePlayer.OnBufferingUpdateListener,
        NELivePlayer.OnErrorListener, NELivePlayer.OnCurrentPositionListener,
        NELivePlayer.OnInfoListener {
        override fun onBufferingUpdate(player: NELivePlayer?, percent: Int) {
            playListener?.onBufferingUpdate(percent)
        }

        override fun onCompletion(player: NELivePlayer?) {
            Logger.info(TAG, "onCompletion")
            playListener?.onCompletion()
        }

        override fun onCurrentPosition(position: Long) {
            playListener?.onPositionChanged(position)
        }

        override fun onError(player: NELivePlayer?, what: Int, extra: Int): Boolean {
            Logger.info(TAG, "onError,what:$what,extra:$extra")
            // Only the `what` code reaches the listener; `extra` is only logged.
            playListener?.onError(what)
            return false
        }

        override fun onInfo(
            player: NELivePlayer?,
            what: Int,
            extra: Int
        ): Boolean {
            Logger.info(TAG, "onInfo,what:$what,extra:$extra")
            return false
        }

        /**
         * prepared is set before playListener.onPrepared runs, so a listener that calls start()
         * from this callback gets past its guard; the transform is applied once the video size is
         * known.
         */
        override fun onPrepared(player: NELivePlayer?) {
            Logger.info(TAG, "onPrepared")
            prepared = true
            videoWidth = getVideoWidth()
            videoHeight = getVideoHeight()
            playListener?.onPrepared()

            updateTransform()
        }

        override fun onSeekComplete(player: NELivePlayer?) {
            Logger.info(TAG, "onSeekComplete")
            playListener?.onSeekComplete()
        }

        override fun onVideoSizeChanged(player: NELivePlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
            Logger.info(TAG, "onVideoSizeChanged, width:$width, height:$height, sarNum:$sarNum, sarDen:$sarDen")
            // The width and height passed in are not used; updateTransform reads the size from the
            // player again.
            updateTransform()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * By default TextureView stretches the frame to fill the view. The preScale by the
     * video/texture ratio about the centre undoes that stretch and shows the frame at its native
     * pixel size, then postScale applies the mode's uniform factor. Example: texture 1080x1920,
     * video 1920x1080 gives scaleX 0.5625 and scaleY ≈1.778. FIT_CENTER takes 0.5625, giving
     * 1080x607.5 centred; CENTER_CROP takes 1.778, giving about 3413x1920 cropped at the sides.
     */
    private fun computeMatrix(): Matrix {
        // Returns the identity matrix when no texture size is known yet.
        val textureSize = textureSize ?: return Matrix()
        Logger.debug(TAG, "scale type ${scaleType.name}")
        // A zero video size would produce infinite factors here; updateTransform returns before
        // calling this in that case.
        val videoWidth = getVideoWidth().toFloat()
        val videoHeight = getVideoHeight().toFloat()
        val scaleMatrix = Matrix()
        when (scaleType) {
            ScaleType.CENTER_CROP -> {
                val scaleX = textureSize.x / videoWidth
                val scaleY = textureSize.y / videoHeight
                Logger.debug(TAG, "scaleX $scaleX, scaleY $scaleY")
                val scale = scaleX.coerceAtLeast(scaleY)
                scaleMatrix.preScale(
                    videoWidth / textureSize.x,
                    videoHeight / textureSize.y,
                    textureSize.x / 2f,
                    textureSize.y / 2f
                )
                scaleMatrix.postScale(scale, scale, textureSize.x / 2f, textureSize.y / 2f)
            }
            ScaleType.FIT_CENTER -> {
                val scaleX = textureSize.x / videoWidth
                val scaleY = textureSize.y / videoHeight
                Logger.debug(TAG, "scaleX $scaleX, scaleY $scaleY")
                val scale = scaleX.coerceAtMost(scaleY)
                scaleMatrix.preScale(
                    videoWidth / textureSize.x,
                    videoHeight / textureSize.y,
                    textureSize.x / 2f,
                    textureSize.y / 2f
                )
                scaleMatrix.postScale(scale, scale, textureSize.x / 2f, textureSize.y / 2f)
            }
            // The frame stays at native size with no fitting, so a video larger than the view is
            // cropped around the centre.
            ScaleType.CENTER -> {
                scaleMatrix.preScale(
                    videoWidth / textureSize.x,
                    videoHeight / textureSize.y,
                    textureSize.x / 2f,
                    textureSize.y / 2f
                )
            }
            // Like FIT_CENTER but it only shrinks: when the video fits both dimensions (both
            // factors ≥ 1), it stays at native size.
            ScaleType.CENTER_INSIDE -> {
                val scaleX = textureSize.x / videoWidth
                val scaleY = textureSize.y / videoHeight
                Logger.debug(TAG, "scaleX $scaleX, scaleY $scaleY")
                val scale = scaleX.coerceAtMost(scaleY)
                scaleMatrix.preScale(
                    videoWidth / textureSize.x,
                    videoHeight / textureSize.y,
                    textureSize.x / 2f,
                    textureSize.y / 2f
                )
                if (scaleX < 1 || scaleY < 1) { // need scale
                    scaleMatrix.postScale(scale, scale, textureSize.x / 2f, textureSize.y / 2f)
                }
            }
        }
        return scaleMatrix
    }

    /**
     * Runs on every setDataSource after stop/reset and reapplies the stored mute, volume, decoder
     * and autoplay values, so setters called earlier carry over to the new source. Volume is only
     * pushed when not muted. Position updates use an interval of 500, and auto-retry is configured
     * with count 6 and delayDefault 3000.
     */
    private fun configurePlayer() {
        videoPlayer.setMute(mute)
        if (!mute) {
            videoPlayer.setVolume(volume)
        }
        videoPlayer.setOnPreparedListener(innerListener)
        videoPlayer.setOnVideoSizeChangedListener(innerListener)
        videoPlayer.setOnCurrentPositionListener(500, innerListener)
        videoPlayer.setOnSeekCompleteListener(innerListener)
        videoPlayer.setOnCompletionListener(innerListener)
        videoPlayer.setOnErrorListener(innerListener)
        videoPlayer.setOnInfoListener(innerListener)
        videoPlayer.setHardwareDecoder(useHardwareDecode)
        videoPlayer.setShouldAutoplay(autoPlay)
        videoPlayer.setAutoRetryConfig(NEAutoRetryConfig().apply {
            count = 6
            delayDefault = 3000
            retryListener = { what, extra ->
                Logger.info(TAG, "onRetry $what $extra")
            }
        })
    }

    /**
     * 初始化view
     */
    private fun initViews() {
        textureView = TextureView(context)
        // The texture fills this layout, so textureSize follows the view's own size.
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = this

        // The SDK is initialised once per process, guarded by its global flag, with the
        // application context rather than the view's context.
        if (!NELivePlayer.sInitialized.get()) {
            Logger.info(TAG, "NELivePlayer not init, init now")
            val config = NESDKConfig()
            config.logListener = LogListener()
            NELivePlayer.init(context.applicationContext, config)
        }
        videoPlayer = NELivePlayer.create()
    }

    /**
     * Only sources with an http prefix get a disk cache; empty strings and other schemes return
     * false.
     */
    private fun isCacheableUrl(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        return url.startsWith("http") || url.startsWith("https")
    }

    /**
     * Refreshes the cached video size and applies the matrix only when both the video and texture
     * sizes are positive. It is called from onPrepared, from the size-change callbacks and from
     * the surface callbacks, so whichever of these arrives last applies the transform.
     */
    private fun updateTransform() {
        videoWidth = getVideoWidth()
        videoHeight = getVideoHeight()
        Logger.info(TAG, "video [${getVideoWidth()}, ${getVideoHeight()}], texture [$textureSize]")
        if (getVideoWidth() <= 0 || getVideoHeight() <= 0) {
            return
        }
        if (textureSize == null || textureSize!!.x <= 0 || textureSize!!.y <= 0) {
            return
        }
        textureView.setTransform(computeMatrix())
        postInvalidate()
    }

    /**
     * 获取可用缓冲时长
     */
    fun getAvailableDuration() = videoPlayer.playableDuration

    /**
     * 获取当前播放时长
     */
    fun getCurrentDuration() = videoPlayer.currentPosition

    /**
     * 获取总时长
     */
    fun getTotalDuration() = videoPlayer.duration

    /**
     * 获取视频高度
     */
    fun getVideoHeight(): Int {
        return videoPlayer.videoHeight
    }

    /**
     * 获取视频宽度
     */
    fun getVideoWidth(): Int {
        return videoPlayer.videoWidth
    }

    /**
     * 黑屏
     */
    fun clearSurface() {
        // Locks the whole Surface canvas and fills it black; without a surface, the calls do
        // nothing.
        val canvas = surface?.lockCanvas(null)
        canvas?.drawColor(Color.BLACK)
        surface?.unlockCanvasAndPost(canvas)
    }

    /**
     * 返回视频状态
     */
    fun isPlaying(): Boolean {
        return videoPlayer.isPlaying
    }

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        Logger.info(TAG, "surface available, $surface, width:$width, height:$height")
        // The first callback wraps the texture in a Surface. If the view later offers a different
        // texture, the saved one is put back on the view, so the player keeps drawing into the
        // same Surface and the new texture goes unused.
        if (this.surface == null) {
            Logger.info(TAG, "new surface")
            this.surfaceTexture = surface
            this.surface = Surface(surface)
        } else if (this.surfaceTexture != surface) {
            Logger.info(TAG, "reuse surface")
            textureView.setSurfaceTexture(this.surfaceTexture!!)
        }

        // The size is recorded and the Surface is rebound to the player on every callback, not
        // only the first.
        textureSize = Point(width, height)
        videoPlayer.setSurface(this.surface)
        updateTransform()
    }

    /**
     * 销毁
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger.info(TAG, "surface destroyed, $surface")
        return false
    }

    /**
     * 布局变更
     */
    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        Logger.info(TAG, "surface size changed ($width,$height)")
        textureSize = Point(width, height)

        updateTransform()
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * 暂停播放
     */
    fun pause() {
        Logger.info(TAG, "pausePlay")
        videoPlayer.pause()
    }

    /**
     * 释放持有的资源
     */
    fun release() {
        Logger.info(TAG, "release, needClearCache $needClearCache")
        // The Surface and texture are released before the player; the player object is not
        // recreated here.
        surfaceTexture?.release()
        surface?.release()
        videoPlayer.release()
        if (needClearCache) {
            FileUtils.deleteFile(File(saveDir))
        }
        surface = null
        surfaceTexture = null
        prepared = false
        // Dropping the listener stops any later callbacks from reaching the host.
        playListener = null
    }

    /**
     * 设置播放地址
     */
    fun setDataSource(url: String, saveDir: String? = null) {
        Logger.info(TAG, "try set url $url, saveDir $saveDir")
        if (TextUtils.isEmpty(url) || url == this.url) {
            return
        }
        Logger.info(TAG, "do set url, new url = $url, last url = ${this.url}")
        if (isPlaying() || this.url.isNotEmpty()) {
            stop()
        }
        configurePlayer()
        val config = NEDataSourceConfig()
        if (!saveDir.isNullOrEmpty() && isCacheableUrl(url)) {
            config.cacheConfig = NECacheConfig(true, saveDir)
        }
        videoPlayer.setDataSource(url, config)
        videoPlayer.prepareAsync()
        this.url = url
        this.saveDir = saveDir
    }

    /**
     * 设置是否可以自动启动播放
     */
    fun setAutoPlay(auto: Boolean) {
        autoPlay = auto
        videoPlayer.setShouldAutoplay(autoPlay)
    }

    /**
     * 设置缓冲策略
     */
    fun setBufferStrategy(type: Int) {
        videoPlayer.setBufferStrategy(type)
    }

    /**
     * 设置循环播放
     */
    fun setLoopPlay(loop: Boolean) {
        // Int.MAX_VALUE is used as an unbounded loop count; 0 disables looping.
        videoPlayer.setLoopCount(if (loop) Int.MAX_VALUE else 0)
    }

    /**
     * 设置静音
     */
    fun setMute(mute: Boolean) {
        this.mute = mute
        videoPlayer.setMute(this.mute)
    }

    enum class ScaleType {
        CENTER_CROP,
        FIT_CENTER,
        CENTER,
        CENTER_INSIDE
    }

    private var scaleType: ScaleType = ScaleType.FIT_CENTER

    /**
     * The transform is not reapplied here; the new mode takes effect at the next updateTransform.
     */
    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
    }

    /**
     * 设置是否hardware解码
     */
    fun setUseHardwareDecode(useHardwareDecode: Boolean) {
        this.useHardwareDecode = useHardwareDecode
        Logger.info(TAG, "use hardware $useHardwareDecode")
        videoPlayer.setHardwareDecoder(useHardwareDecode)
    }

    /**
     * Defaults to full volume; it is stored so configurePlayer can apply it to the next source.
     */
    private var volume = 1F

    /**
     * 设置音量
     */
    fun setVolume(volume: Float) {
        this.volume = volume
        videoPlayer.setVolume(this.volume)
    }

    /***
     * 启动播放，需已准备完成
     */
    fun start() {
        Logger.info(TAG, "startPlay $url, prepared $prepared")
        if (TextUtils.isEmpty(url)) {
            return
        }

        if (!prepared) {
            return
        }

        if (surface != null) {
            videoPlayer.setSurface(surface)
        }
        videoPlayer.start()
    }

    /**
     * 停止播放
     */
    fun stop() {
        Logger.info(TAG, "stopPlay")
        // reset() returns the player to a state that accepts a new data source, and clearing url
        // lets the same address be loaded again.
        videoPlayer.stop()
        videoPlayer.reset()
        prepared = false
        url = ""
    }

    /**
     * The hash code tells instances apart in the logs.
     */
    private val TAG = "CGVideoView|${hashCode()}"

    /**
     * A single listener instance is shared across all sources.
     */
    private val innerListener = VideoPlayerListener()

    /**
     * Every callback has an empty default except onPrepared, which implementers must provide.
     */
    interface PlayListener {
        fun onBufferingUpdate(percent: Int) {}
        fun onCompletion() {}
        fun onError(what: Int) {}
        fun onPositionChanged(position: Long) {}
        fun onPrepared()
        fun onSeekComplete() {}
    }
}
