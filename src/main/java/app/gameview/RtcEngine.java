package app.gameview;

import render.ImageMsgViewBinder;

import com.netease.android.cloudgame.rtc.render.VideoFrameDispatcher;

/**
 * Holds the RTC client's active config and media options, shared by the client, its render views
 * and the app.
 */
public final class RtcEngine {
    /** Options of the media engine, filled before a session starts. */
    public static final class MediaOptions {
        public boolean enableFieldTrials = false;
        public boolean enableAudioProcessing = true;
        public boolean enableStatsReport = true;
        public String fieldTrials = "";
        public int fecVersion = 1;
    }

    private static volatile String codec = "";
    private static final MediaOptions mediaOptions = new MediaOptions();
    private static final DataChannelConfig defaultDataChannelConfig = new DataChannelConfig();
    private static volatile RtcConfig config = new RtcConfig();
    private static final VideoFrameDispatcher.RenderSurface nullRenderSurface = new VideoFrameDispatcher.NullRenderSurface();
    private static volatile VideoFrameDispatcher.RenderSurface renderSurface;
    private static final ImageMsgViewBinder nullFrameTracker = new ImageMsgViewBinder();
    private static volatile ImageMsgViewBinder frameTracker;

    private RtcEngine() {
    }

    public static RtcConfig getConfig() {
        return config;
    }

    public static void setConfig(RtcConfig rtcConfig) {
        config = rtcConfig;
    }

    /** The active config, through which the client logs, dispatches and reports. */
    public static RtcConfig getInstance() {
        return config;
    }

    public static MediaOptions getMediaOptions() {
        return mediaOptions;
    }

    /** The data channel settings of the current session, or the defaults while the server gave none. */
    public static DataChannelConfig getDataChannelConfig() {
        DataChannelConfig current = config.dataChannelConfig;
        return current != null ? current : defaultDataChannelConfig;
    }

    /** The view the decoder draws into; null when it goes away. */
    public static void setRenderView(VideoFrameDispatcher.RenderSurface surface) {
        renderSurface = surface;
    }

    /** The codec the game stream is received with, as the last stats report names it; empty before one came. */
    public static String codec() {
        return codec;
    }

    /** Called with each stats report of the stream. */
    public static void setCodec(String name) {
        codec = name != null ? name : "";
    }

    /** The registered render view, or a placeholder that ignores requests while there is none. */
    public static VideoFrameDispatcher.RenderSurface getRenderSurface() {
        VideoFrameDispatcher.RenderSurface current = renderSurface;
        return current != null ? current : nullRenderSurface;
    }

    /** The frame statistics of the running stream; null when it stops. */
    public static void setFrameJankTracker(ImageMsgViewBinder tracker) {
        frameTracker = tracker;
    }

    /** The registered frame statistics, or a placeholder that ignores frames while there is none. */
    public static ImageMsgViewBinder getFrameJankTracker() {
        ImageMsgViewBinder current = frameTracker;
        return current != null ? current : nullFrameTracker;
    }
}
