/*
 * Declares video call control: joining a channel with a token and user id, binding each user's
 * video view, switching the camera, toggling mic and video, and ending or releasing the call.
 */
package app.contract;

import app.res2.BaseCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

/**
 * Contract for video call controller.
 */
public interface VideoCallController extends BaseCallback {

    int switchCamera(boolean front);

    void onCallEnd();

    void release();

    void setMicEnabled(boolean enabled);

    void setVideoEnabled(boolean enabled);

    Timer getCallState();

    void onCallStart();

    void bindVideoView(Long uid, NERtcVideoView view);

    boolean joinChannel(boolean enableVideo, String channelName, String token, Long uid);
}
