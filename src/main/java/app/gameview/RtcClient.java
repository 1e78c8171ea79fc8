/*
 * Receives a game stream's SDP offer, builds a WebRTC peer connection for it on a background
 * executor, and returns an answer SDP once ICE gathering completes, while feeding the remote video
 * into a render view inside a ConstraintLayout. attachView has to run before an offer arrives: it
 * creates the EGL context, the render view and the media constraints that initFactory,
 * createPeerConnection and createAnswer read. Each offer tears down the previous factory and
 * connection and builds new ones on the executor. The observer accumulates the answer text in
 * answerSdp. Speaker, microphone and volume choices are kept in fields so they can be reapplied to
 * a newly created audio module or to newly added remote tracks.
 */
package app.gameview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.netease.android.cloudgame.rtc.render.RenderViewFactory;
import com.netease.android.cloudgame.rtc.utils.AudioFocusHelper;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.android.cloudgame.rtc.utils.CameraHelper;
import com.netease.android.cloudgame.rtc.utils.ColorUtils;
import com.netease.android.cloudgame.rtc.utils.DataChannelHelper;
import com.netease.android.cloudgame.rtc.utils.RtcStatsCallback;

import rtc.PeerObserverBase;
import rtc.SdpObserverAdapter;
import rtc.VideoSinkProxy;

import res.ViewIds;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.webrtcncg.AudioSource;
import org.webrtcncg.AudioTrack;
import org.webrtcncg.CodecVideoDecoderFactory;
import org.webrtcncg.DefaultVideoDecoderFactory;
import org.webrtcncg.DefaultVideoEncoderFactory;
import org.webrtcncg.EglBase;
import org.webrtcncg.IceCandidate;
import org.webrtcncg.Logging;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.RTCStatsReport;
import org.webrtcncg.RendererCommon;
import org.webrtcncg.SessionDescription;
import org.webrtcncg.SoftwareVideoDecoderFactory;
import org.webrtcncg.StatsReport;
import org.webrtcncg.SurfaceViewRenderer;
import org.webrtcncg.VideoDecodeCallback;
import org.webrtcncg.VideoDecoderFactory;
import org.webrtcncg.VideoTrack;
import org.webrtcncg.audio.AudioDeviceModule;

/**
 * 连接 PeerConnection，用于从游戏串流端获取音视频
 */
public final class RtcClient implements RtcClientApi {

    static final String TAG = "RTCClient";
    /**
     * Static, so every instance shares one worker thread: connection setup, teardown, answer
     * creation and stats requests run in submission order and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries frames from the first track of the added remote stream to the render view; onDestroy
     * clears its target so frames stop reaching a released view.
     */
    private final VideoSinkProxy remoteSink = VideoSinkProxy.create();
    private final VideoSinkProxy localSink = VideoSinkProxy.create();
    private final PeerObserver peerObserver = new PeerObserver();
    private Activity activity;
    private PeerConnectionFactory peerConnectionFactory;
    private RenderViewFactory.RenderView renderView;
    private SurfaceViewRenderer localView;
    /**
     * Starts empty so the replace in onIceCandidate has something to work on; createAnswer fills
     * it, each ICE candidate extends it, and it is delivered when gathering completes.
     */
    private String answerSdp = "";

    private double volume = 1.0;
    private String videoRatio;
    private boolean swapRatio = false;
    private EglBase eglBase;

    private volatile AudioDeviceModule audioDeviceModule;

    /**
     * Set true by setRemoteOffer right after the remote description call is issued and cleared by
     * stop or at the start of a rebuild; isConnected also requires remoteOfferReceived.
     */
    private volatile boolean connected = false;
    private volatile boolean remoteOfferReceived = false;
    private volatile boolean living = false;
    /**
     * The speaker state last requested; setSpeakerMute may apply a stricter value but stores this
     * one, and initFactory hands it to each new audio module.
     */
    private volatile boolean speakerMuted = true;
    private volatile boolean microphoneMuted = true;
    private volatile boolean supportMicrophone = false;
    private volatile boolean hideOnClose = true;

    private volatile boolean isV1 = false;

    /**
     * False after resumeSpeaker and true after pauseSpeaker; while false, setSpeakerMute turns any
     * unmute request into mute.
     */
    private boolean isResumed = false;

    private PeerConnection peerConnection;
    private MediaConstraints mediaConstraints;

    private StateListener stateListener;// 用于监听PC的状态变更
    private AnswerCallback answerCallback;

    private CameraHelper camera;
    private AudioTrack audioTrack;

    private AudioSource audioSource;
    private AudioFocusHelper speakerRouter;

    private VideoDecoderFactory videoDecoderFactory;
    private VideoDecodeCallback videoDecodeCallback;

    /**
     * Audio tracks of the last added remote stream; while null, setVolume only stores the value
     * for later.
     */
    private List<AudioTrack> audioTracks;

    private final DataChannelHelper statsManager = new DataChannelHelper();

    private Application application;

    /**
     * Only a DefaultVideoDecoderFactory receives the callback; with the software or codec factory
     * it stays stored but unused. Called from setDecodeCallback and again after initFactory picks
     * a factory, so either call order works.
     */
    private void applyDecodeCallback() {
        VideoDecoderFactory factory = videoDecoderFactory;
        if (factory instanceof DefaultVideoDecoderFactory) {
            DefaultVideoDecoderFactory defaultFactory = (DefaultVideoDecoderFactory) factory;
            defaultFactory.a(videoDecodeCallback);
        }
    }

    public DataChannelHelper getStatsManager() {
        return statsManager;
    }

    /**
     * Returns null before attachView has created the render view.
     */
    public Point getRenderSize() {
        RenderViewFactory.RenderView current = renderView;
        if (current != null) {
            return current.getRenderSize();
        }
        return null;
    }

    /**
     * The render view is created once and reused, but each call creates a new EGL base and
     * reinitialises the view with it. A local preview view, if present, shares the same EGL
     * context and is drawn over the media.
     */
    public View attachView(Activity activity, ConstraintLayout parent) {
        application = activity.getApplication();
        speakerRouter = new AudioFocusHelper(activity.getApplication());
        this.activity = activity;
        if (renderView == null) {
            renderView = RenderViewFactory.create(parent, findViewId(activity));
        }
        eglBase = org.webrtcncg.f_2.b();
        renderView.init(eglBase);
        if (localView != null) {
            localView.e(eglBase.getEglBaseContext(), null);
            localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            localView.setEnableHardwareScaler(true);
            localView.setZOrderMediaOverlay(true);
        }

        // Asks to receive both audio and video; createAnswer passes these constraints when
        // building the answer.
        this.mediaConstraints = new MediaConstraints();
        this.mediaConstraints.a.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        this.mediaConstraints.a.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        // 返回view
        return (View) this.renderView;
    }

    /**
     * True only when an offer has been applied, signaling has reached HAVE_REMOTE_OFFER, and
     * neither stop nor a CLOSED signaling state has followed.
     */
    public boolean isConnected() {
        return this.connected && this.remoteOfferReceived;
    }

    public boolean isSupportMicrophoneEnabled() {
        return supportMicrophone;
    }

    @Override
    public void setRatio(String ratio) {
        // An empty ratio or a missing view leaves the previous ratio and layout unchanged.
        if (TextUtils.isEmpty(ratio) || renderView == null) {
            return;
        }
        videoRatio = ratio;
        updateRatio();
    }

    @Override
    public void handleOffer(String answerSdp, JSONObject offer, AnswerCallback callback) {
        RtcEngine.getConfig().log(TAG, "offer" + answerSdp);
        // Microphone support is inferred from the SDP text: an offer containing "sendrecv"
        // anywhere makes createPeerConnection add the local audio track and camera.
        this.receiveOffer(answerSdp, offer, answerSdp.contains("sendrecv"), callback);
    }

    @Override
    public void getStats(StatsCallback callback) {
        if (callback == null) {
            return;
        }
        // Runs the StatsReport[] path; getLegacyStats runs the RTCStatsReport path. A null
        // callback returns without queueing work.
        executor.execute(() -> requestLegacyStats(callback));
    }

    @Override
    public void getLegacyStats(StatsCallback callback) {
        if (callback == null) {
            return;
        }
        executor.execute(() -> requestReportStats(callback));
    }

    @Override
    public CameraHelper getCamera() {
        return this.camera;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setVolume(double vol) {
        volume = vol;
        applyVolume();
    }

    /**
     * Order matters: stop mutes the speaker and queues the close, the sinks are detached, the
     * views and EGL base are released on the calling thread each in its own try so one failure
     * does not skip the rest, and releaseResources is queued behind the close.
     */
    public void onDestroy() {
        RtcEngine.getConfig().log(TAG, "onDestroy");
        microphoneMuted = true;
        stop();

        remoteSink.setTarget(null);
        localSink.setTarget(null);

        try {
            if (this.renderView != null) {
                this.renderView.release();
            }
        } catch (Throwable e) {
            Logging.e(TAG, "mRTCSurfaceView release", e);
        }

        try {
            if (localView != null) {
                localView.release();
            }
        } catch (Throwable e) {
            Logging.e(TAG, "mLocalSurfaceView release", e);
        }

        try {
            if (eglBase != null) {
                eglBase.release();
            }
        } catch (Throwable e) {
            Logging.e(TAG, "mEglBase release", e);
        }

        // Queued after the close from stop, so the single-thread executor closes the connection
        // before disposing it.
        executor.execute(this::releaseResources);
    }

    public Context getContext() {
        return this.activity;
    }

    @Override
    public void getRemoteStats(RenderCallback callback) {
        if (callback == null) {
            return;
        }
        // Work runs on the executor, which serialises it with connection setup and teardown.
        executor.execute(() -> this.fetchRemoteStats(callback));
    }


    /**
     * Clears isResumed and mutes; while isResumed is false, later unmute requests are also forced
     * to mute.
     */
    public void resumeSpeaker() {
        isResumed = false;
        setSpeakerMute(true);
    }

    /**
     * Sets isResumed before the unmute request so setSpeakerMute honours it, unless living with v1
     * still forces mute.
     */
    public void pauseSpeaker() {
        isResumed = true;
        setSpeakerMute(false);
    }

    public void setHideOnClose(boolean hideOnClose) {
        this.hideOnClose = hideOnClose;
    }

    public void enableSwapRatio() {
        swapRatio = true;
    }

    /**
     * Portrait maps to 90 degrees, which swapRatioIfRotated checks; the layout ratio changes only
     * on the next updateRatio.
     */
    public void setRenderPortrait(boolean isPortrait) {
        RtcEngine.getConfig().log(TAG, "setRenderPortrait, portrait=" + isPortrait);

        if (renderView != null) {
            renderView.setRenderRotateDegrees(isPortrait ? 90 : 0);
        }
    }

    /**
     * Example: mute=false, isResumed=true, living=true, isV1=false gives an effective false; with
     * isResumed=false it becomes true. The stored speakerMuted keeps the requested value, and
     * without an audio module the call stops after storing it.
     */
    public void setSpeakerMute(boolean mute) {
        RtcEngine.getConfig().log(TAG, "setSpeakerMute", mute, "isResume", isResumed, "isLiving", living, "isV1", isV1);
        speakerMuted = mute;
        if (audioDeviceModule == null) {
            return;
        }

        if (!mute && (!isResumed || (living && isV1))) {
            mute = true;
        }

        RtcEngine.getConfig().log(TAG, "do set mute: " + mute);


        // While living, the module is muted before the focus is released, and focus is not
        // requested on unmute; otherwise focus is requested before unmuting and released before
        // muting.
        if (living) {
            audioDeviceModule.setSpeakerMute(mute);
            if (mute) {
                speakerRouter.release();
            }
        } else {
            if (mute) {
                speakerRouter.release();
            } else {
                speakerRouter.request();
            }
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    public void setDecodeCallback(VideoDecodeCallback callback) {
        videoDecodeCallback = callback;
        applyDecodeCallback();
    }

    public void setTransform(Matrix matrix) {
        if (renderView != null) {
            renderView.setTransform(matrix);
        }
    }


    /**
     * SDP processing and data channel config run on the calling thread; the speaker state is
     * reapplied, the answer callback is stored, and the connection rebuild is queued with both the
     * raw and the processed offer.
     */
    public void receiveOffer(String offer, JSONObject dcPayload, boolean supportsMic, AnswerCallback onAnswer) {
        String offerSdp = RtcEngine.getDataChannelConfig().processRemoteSdp(offer);
        RtcEngine.getDataChannelConfig().applyConfig(dcPayload);
        RtcEngine.getConfig().log(TAG, "remote offer sdp:\n" + offerSdp);
        RtcEngine.getConfig().log(TAG, "supportMicrophone:" + supportsMic);
        supportMicrophone = supportsMic;
        setSpeakerMute(speakerMuted);
        answerCallback = onAnswer;

        // The raw offer goes in first and is used only to check for "datachannel"; the processed
        // text becomes the remote description.
        executor.execute(() -> setRemoteOffer(offer, offerSdp));
    }

    /**
     * With v1 true, living && isV1 forces the speaker muted; with v1 false, the unmute request
     * still depends on isResumed. notifyFail reports an ICE FAILED state directly on the calling
     * thread.
     */
    public void startLiving(boolean notifyFail, boolean v1) {
        living = true;
        isV1 = v1;
        setSpeakerMute(isV1);

        if (RtcEngine.getConfig().muteMicrophoneOnStart) {
            setMicrophoneMute(true);
        }

        if (notifyFail) {
            StateListener listener = stateListener;
            if (listener != null) {
                listener.onStateChanged("IceConnectionState", "FAILED");
            }
        }
    }

    /**
     * Requests unmute, still subject to isResumed, then applies the volume to the current remote
     * tracks.
     */
    public void stopLiving(float vol) {
        living = false;
        isV1 = false;
        setSpeakerMute(false);
        setVolume(vol);
    }

    /**
     * Unmuting needs an activity and the RECORD_AUDIO permission, otherwise it returns false and
     * leaves the state unchanged. The stored state is passed to each audio module that initFactory
     * creates.
     */
    @Override
    public boolean setMicrophoneMute(boolean mute) {
        RtcEngine.getConfig().log(TAG, "setMicrophoneMute" + mute);
        if (!mute) {
            Activity current = activity;
            if (current == null) {
                return false;
            }
            //check record audio permission
            if (!ColorUtils.hasPermission(current, "android.permission.RECORD_AUDIO")) {
                return false;
            }
        }
        microphoneMuted = mute;
        if (audioDeviceModule != null) {
            audioDeviceModule.setMicrophoneMute(mute);
            if (!mute) {
                audioDeviceModule.a(true);
            }
        }
        return true;
    }

    /**
     * The speaker is muted even when not connected; the close is queued only when connected, so
     * repeated calls queue it at most once per connection.
     */
    @Override
    public void stop() {
        RtcEngine.getConfig().log(TAG, "stop");
        setSpeakerMute(true);
        if (!connected) {
            return;
        }
        connected = false;
        executor.execute(this::closePeerConnection);
    }

    // 按当前旋转角度把视频宽高比应用到父布局的约束上
    public void updateRatio() {
        RenderViewFactory.RenderView currentView = renderView;
        if (currentView == null) {
            return;
        }
        View view = (View) currentView;
        ViewParent parent = view.getParent();
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout layout = (ConstraintLayout) parent;
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.setDimensionRatio(view.getId(), swapRatioIfRotated(videoRatio));
            constraintSet.applyTo(layout);
            RtcEngine.getConfig().log(TAG, "video ration:" + videoRatio + ", dimension:" + swapRatioIfRotated(videoRatio));
        }
        parent.requestLayout();
    }

    private void queueAnswer() {
        executor.execute(this::createAnswer);
    }

    /**
     * Returns null when no factory exists or creation fails. The data channel is used only if
     * enabled in config and the offer text mentions "datachannel"; a null SDP leaves it enabled.
     */
    private PeerConnection createPeerConnection(String offerAnswerSdp) {
        PeerConnectionFactory factory = peerConnectionFactory;
        if (factory == null) {
            return null;
        }
        PeerConnection pc = factory.i(ColorUtils.createRtcConfig(false), peerObserver);
        if (pc == null) {
            return null;
        }

        boolean useDc = true;
        if (!RtcEngine.getConfig().dataChannelEnabled) {
            useDc = false;
        } else if (offerAnswerSdp != null && !offerAnswerSdp.contains("datachannel")) {
            useDc = false;
            Logging.d(TAG, "media server not support data channel");
        }
        statsManager.init(useDc, RtcEngine.getConfig().dataChannelConfig, pc, executor);
        // The local audio track and camera are added only when the offer supported the microphone.
        if (supportMicrophone) {
            pc.i(RtcEngine.getConfig().minBitrate, RtcEngine.getConfig().startBitrate, RtcEngine.getConfig().maxBitrate);
            List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
            AudioSource source = factory.f(ColorUtils.createAudioConstraints());
            audioSource = source;
            AudioTrack track = factory.g("ARDAMSa0", source);
            audioTrack = track;
            track.e(true);
            pc.a(track, mediaStreamLabels);
            // Camera setup needs both the activity and the EGL base; a camera exception is logged
            // and the connection is still returned with its audio track.
            if (activity != null && eglBase != null) {
                try {
                    CameraHelper camera = new CameraHelper(activity, eglBase, factory);
                    this.camera = camera;
                    VideoTrack track2 = camera.getVideoTrack();
                    if (track2 != null && localView != null) {
                        localSink.setTarget(localView);
                        track2.f(localSink);
                    }
                    pc.a(track2, Collections.singletonList("ARDAMS"));
                } catch (Exception e) {
                    RtcEngine.getConfig().log(TAG, "CameraDevice addTrack", e);
                }
            }
        }

        return pc;
    }

    /**
     * Runs on the executor before each rebuild and from releaseResources. A camera failure is
     * isolated, while any other exception stops the remaining steps and is logged. The audio
     * track, audio source and connection fields are cleared.
     */
    private void destroyWebrtc() {
        try {
            try {
                if (camera != null) {
                    camera.dispose();
                }
            } catch (Throwable e) {
                Logging.e(TAG, "mCamera.destroy", e);
            }
            if (audioTrack != null) {
                audioTrack.c();
                audioTrack = null;
            }

            if (audioSource != null) {
                audioSource.c();
                audioSource = null;
            }

            if (peerConnection != null) {
                peerConnection.f();
            }
            peerConnection = null;

            if (peerConnectionFactory != null) {
                peerConnectionFactory.n();
            }
        } catch (Throwable e) {
            Logging.e(TAG, "destroyWebrtc fail", e);
        }
        Logging.b(TAG, "destroyWebrtc done");
    }

    /**
     * Global initialisation runs on every rebuild, using the codec filter, field trials, native
     * library path and an optional configured audio module. Without an EGL base, no factory or
     * audio module is built in that round.
     */
    private void initFactory() {
        PeerConnectionFactory.InitializationOptions.Builder initBuilder = PeerConnectionFactory.InitializationOptions.a(application)
                .c(RtcEngine.getDataChannelConfig().getCodecFilter())
                .b(true)
                .d(RtcEngine.getConfig().getFieldTrials(),
                        RtcEngine.getConfig().getNativeLibraryPath());
        if (RtcEngine.getConfig().audioDeviceModule != null) {
            initBuilder.e(RtcEngine.getConfig().audioDeviceModule);
        }
        PeerConnectionFactory.o(initBuilder.a());

        if (eglBase == null) {
            return;
        }
        DefaultVideoEncoderFactory videoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true,
                false);

        // The default render type picks the software or default decoder by config; any other
        // render type uses the codec decoder factory.
        if (RtcEngine.getConfig().renderType == CGRenderType.DEFAULT_RENDER) {
            if (RtcEngine.getConfig().softwareDecoder) {
                videoDecoderFactory = new SoftwareVideoDecoderFactory();
            } else {
                videoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
            }
        } else {
            videoDecoderFactory = new CodecVideoDecoderFactory(eglBase.getEglBaseContext());
        }
        applyDecodeCallback();
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.b = RtcEngine.getDataChannelConfig().networkIgnoreMask;
        if (RtcEngine.getConfig().useCustomMask) {
            options.a = 16;
        }
        // The new module is given the stored microphone and speaker state, so choices made before
        // connecting take effect.
        audioDeviceModule = ColorUtils.createAudioDeviceModule(application);
        audioDeviceModule.a(!microphoneMuted);
        audioDeviceModule.setSpeakerMute(speakerMuted);
        audioDeviceModule.setMicrophoneMute(microphoneMuted);
        peerConnectionFactory = PeerConnectionFactory.c()
                .c(options)
                .b(audioDeviceModule)
                .e(videoEncoderFactory)
                .d(videoDecoderFactory)
                .a();

        if (audioDeviceModule != null) {
            audioDeviceModule.release();
        }
    }


    /**
     * Applies the stored volume to every remote audio track; before a stream arrives, nothing is
     * applied.
     */
    private void applyVolume() {
        if (audioTracks == null) {
            return;
        }
        RtcEngine.getConfig().log(TAG, "update volume " + volume);
        for (AudioTrack track : audioTracks) {
            track.g(volume);
        }
    }

    // 支持竖屏切换
    private String swapRatioIfRotated(String dimension) {
        if (TextUtils.isEmpty(dimension)) {
            return dimension;
        }

        RenderViewFactory.RenderView currentView = renderView;
        if (currentView != null && currentView.getRenderRotateDegrees() == 90) {
            String[] parts = dimension.split(":");
            if (parts.length == 2) {
                return parts[1] + ":" + parts[0];
            }
        }

        return dimension;
    }

    /**
     * Looks up the app's "ncg_webrtc_video_view" id; it falls back to ViewIds.videoView when
     * config asks for the default, when the id resolves to 0, or when the lookup throws.
     */
    private int findViewId(Activity activity) {
        if (RtcEngine.getConfig().useDefaultViewId) {
            return ViewIds.videoView;
        }
        try {
            String rscId = "ncg_webrtc_video_view";
            int viewId = activity.getResources().getIdentifier(rscId, "id",
                    activity.getPackageName());
            if (viewId == 0) {
                return ViewIds.videoView;
            }
            return viewId;
        } catch (Exception e) {
            RtcEngine.getConfig().log(TAG, e);
        }

        return ViewIds.videoView;
    }

    /**
     * A failure reports INITFAILED to the listener on the UI thread. On success the processed SDP
     * is stored as answerSdp before candidates extend it, and setting the local description is
     * queued. That queued task rereads peerConnection so it skips a connection already torn down.
     */
    private void createAnswer() {
        PeerConnection pc = peerConnection;
        if (pc == null) {
            Logging.d(TAG, "mPeerConnection is null,skipping it");
            return;
        }

        SdpObserverAdapter observer = new SdpObserverAdapter("createAnswer") {
            @Override
            public void onCreateFailure(String error) {
                super.onCreateFailure(error);
                runOnUiThread(() -> {
                    if (stateListener != null) {
                        stateListener.onStateError("IceConnectionState", "INITFAILED", error);
                    }
                });
            }

            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                String sdp = RtcEngine.getDataChannelConfig().processLocalSdp(sessionDescription.b);
                answerSdp = sdp;
                executor.execute(() -> {
                    SessionDescription local = new SessionDescription(sessionDescription.a, sdp);
                    if (peerConnection != null) {
                        peerConnection.j(new SdpObserverAdapter("setLocal"), local);
                    }
                });
            }
        };
        pc.c(observer, mediaConstraints);
    }

    /**
     * When not connected, the callback gets null on the executor thread rather than the UI thread.
     */
    private void fetchRemoteStats(RenderCallback callback) {
        if (peerConnection != null && connected) {
            peerConnection.h(new RtcStatsCallback(callback), null);
        } else {
            callback.onStats(null);
        }
    }

    private static void deliverStatsResult(StatsCallback callback, String result) {
        callback.onResult(result);
    }

    private void deliverReport(StatsCallback callback, RTCStatsReport report) {
        String result = ColorUtils.statsReportToJson(report);
        runOnUiThread(() -> deliverStatsResult(callback, result));
    }

    /**
     * Not connected yields the text "null" on the executor thread; otherwise the report is turned
     * into JSON and posted to the UI thread.
     */
    private void requestReportStats(StatsCallback callback) {
        if (peerConnection != null && connected) {
            peerConnection.g(report -> deliverReport(callback, report));
        } else {
            callback.onResult("null");
        }
    }

    private static void deliverLegacyResult(StatsCallback callback, String result) {
        callback.onResult(result);
    }

    private void deliverLegacyReports(StatsCallback callback, StatsReport[] reports) {
        String result = ColorUtils.legacyReportsToJson(reports);
        runOnUiThread(() -> deliverLegacyResult(callback, result));
    }

    /**
     * Same contract as requestReportStats, but it converts the StatsReport[] array and reaches the
     * UI thread through deliverLegacyReports.
     */
    private void requestLegacyStats(StatsCallback callback) {
        if (peerConnection != null && connected) {
            peerConnection.h(reports -> deliverLegacyReports(callback, reports), null);
        } else {
            callback.onResult("null");
        }
    }


    /**
     * The final step of onDestroy: it clears data channel state, disposes WebRTC objects, then
     * drops the camera and activity, after which runOnUiThread discards callbacks.
     */
    private void releaseResources() {
        statsManager.reset();
        destroyWebrtc();
        if (camera != null) {
            camera.detach();
        }
        activity = null;
        camera = null;
    }

    /**
     * Each offer rebuilds everything. connected stays false during the rebuild and if creation
     * fails; it becomes true once the remote description call is issued, whatever its outcome, and
     * the answer is queued only when setting succeeds.
     */
    private void setRemoteOffer(String answerSdp, String offerSdp) {
        destroyWebrtc();
        initFactory();
        connected = false;
        PeerConnection pc = createPeerConnection(answerSdp);
        peerConnection = pc;
        if (pc == null) {
            return;
        }
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, offerSdp);
        pc.k(new SdpObserverAdapter("setRemote") {
            @Override
            public void onSetSuccess() {
                super.onSetSuccess();
                queueAnswer();
            }
        }, sdp);
        connected = true;
    }

    private void closePeerConnection() {
        if (peerConnection != null) {
            peerConnection.b();
        }
    }


    /**
     * Tasks are dropped when there is no activity or it is finishing, so listeners and callbacks
     * go silent after releaseResources.
     */
    private void runOnUiThread(Runnable task) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(task);
        }
    }

    /**
     * Receives connection events on WebRTC threads; listener notifications are posted to the UI
     * thread through runOnUiThread.
     */
    private class PeerObserver extends PeerObserverBase {
        @Override
        public void onAddStream(MediaStream stream) {
            RtcEngine.getConfig().log(TAG, "onAddStream" + stream.b);
            // The stream's audio tracks are stored and the current volume applied before the empty
            // check, so volume still applies when stream.b is empty.
            audioTracks = stream.a;
            applyVolume();

            if (stream.b.isEmpty()) {
                return;
            }
            stream.b.get(0).f(remoteSink);

            // Frames reach the view only when the render view is a SurfaceViewRenderer; otherwise
            // the sink has no target.
            if (renderView instanceof SurfaceViewRenderer) {
                remoteSink.setTarget((SurfaceViewRenderer) renderView);
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            // Inserts "a=" plus the candidate's c value before every "a=ice-ufrag" occurrence.
            // Candidates arriving before createAnswer stores the answer are lost, because the
            // empty text has nothing to replace.
            RtcEngine.getConfig().log(TAG, "onIceCandidate:" + iceCandidate.c);
            answerSdp = answerSdp.replace("a=ice-ufrag",
                    "a=" + iceCandidate.c + "\n" + "a=ice-ufrag");
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            RtcEngine.getConfig().log(TAG, "onIceConnectionChange：" + newState);
            // Each state reaches the listener as its name under the type "IceConnectionState".
            runOnUiThread(() -> {
                if (stateListener == null) {
                    return;
                }
                switch (newState) {
                    case NEW:   // 初始状态
                        stateListener.onStateChanged("IceConnectionState", "NEW");
                        break;
                    case CHECKING:  //开始连接
                        stateListener.onStateChanged("IceConnectionState", "CHECKING");
                        break;
                    case CONNECTED:  //连接成功
                        stateListener.onStateChanged("IceConnectionState", "CONNECTED");
                        break;
                    case COMPLETED:
                        stateListener.onStateChanged("IceConnectionState", "COMPLETED");
                        break;
                    case FAILED:     //连接失败
                        stateListener.onStateChanged("IceConnectionState", "FAILED");
                        break;
                    case DISCONNECTED: // 连接断开
                        stateListener.onStateChanged("IceConnectionState", "DISCONNECTED");
                        break;
                    case CLOSED:  //关闭
                        stateListener.onStateChanged("IceConnectionState", "CLOSED");
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            RtcEngine.getConfig().log(TAG, "onIceGatheringChange：" + iceGatheringState.name());
            // On COMPLETE, the answer including the gathered candidates is adjusted by
            // applySwapRatio and sent through answerCallback on the UI thread.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                answerSdp = ColorUtils.applySwapRatio(answerSdp, swapRatio);
                runOnUiThread(() -> {
                    Logging.d(TAG, "answer:" + answerSdp);
                    if (answerCallback != null) {
                        answerCallback.onAnswer(answerSdp);
                    }
                });
            }
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            RtcEngine.getConfig().log(TAG, "onRemoveStream" + stream.b);
            if (stream.b.isEmpty()) {
                return;
            }

            // d() is called on the renderer only when hideOnClose is set; the remote sink is then
            // removed from the first track.
            if (renderView instanceof SurfaceViewRenderer && hideOnClose) {
                ((SurfaceViewRenderer) renderView).d();
            }

            stream.b.get(0).h(remoteSink);
        }


        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            RtcEngine.getConfig().log(TAG, "onSignalingChange：" + newState);
            // remoteOfferReceived is updated before the listener check, so isConnected reflects
            // the signaling state even without a listener.
            runOnUiThread(() -> {
                if (newState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                    remoteOfferReceived = true;
                } else if (newState == PeerConnection.SignalingState.CLOSED) {
                    remoteOfferReceived = false;
                    if (renderView instanceof SurfaceViewRenderer && hideOnClose) {
                        ((SurfaceViewRenderer) renderView).d();
                    }
                }

                if (stateListener == null) {
                    return;
                }

                switch (newState) {
                    case STABLE:
                        stateListener.onStateChanged("SignalingState", "STABLE");
                        break;
                    case HAVE_LOCAL_OFFER:
                        stateListener.onStateChanged("SignalingState", "HAVE_LOCAL_OFFER");
                        break;
                    case HAVE_LOCAL_PRANSWER:
                        stateListener.onStateChanged("SignalingState", "HAVE_LOCAL_PRANSWER");
                        break;
                    case HAVE_REMOTE_OFFER:      //调用setRemoteDescription(offer)后的状态
                        stateListener.onStateChanged("SignalingState", "HAVE_REMOTE_OFFER");
                        break;
                    case HAVE_REMOTE_PRANSWER:
                        stateListener.onStateChanged("SignalingState", "HAVE_REMOTE_PRANSWER");
                        break;
                    case CLOSED:
                        stateListener.onStateChanged("SignalingState", "CLOSED");
                        break;
                    default:
                        break;
                }
            });
        }
    }

}
