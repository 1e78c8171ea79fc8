/*
 * Relays NELivePlayer events to a CGVideoView. Each handler logs under the view's tag, updates
 * view state through CGVideoView's static helpers where needed, and forwards the event to the
 * view's PlayListener. The listener is looked up again on every event, so one set or cleared later
 * takes effect at once, and with no listener the notification is simply dropped.
 */
package com.netease.android.cloudgame.mediaplayer.video;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;

import logging.Logger;

public final class VideoPlayerListener implements NELivePlayer.OnPreparedListener,
        NELivePlayer.OnVideoSizeChangedListener,
        NELivePlayer.OnCurrentPositionListener,
        NELivePlayer.OnSeekCompleteListener,
        NELivePlayer.OnCompletionListener,
        NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener {

    final CGVideoView videoView;

    VideoPlayerListener(CGVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(NELivePlayer neLivePlayer) {
        Logger.debug(CGVideoView.getTAG(videoView), "onCompleted");
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onCurrentPosition(long currentPosition) {
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            listener.onPositionChanged(currentPosition);
        }
    }

    @Override
    public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
        Logger.error(CGVideoView.getTAG(videoView), "onError " + what + ", " + extra);
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            listener.onError(what);
        }
        // Returns true whether or not a PlayListener exists; only the what code is passed on,
        // while extra is just logged.
        return true;
    }

    @Override
    public boolean onInfo(NELivePlayer neLivePlayer, int status, int extra) {
        Logger.debug(CGVideoView.getTAG(videoView), "info, status " + status + ", extra " + extra);
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            // Every info status is forwarded as a buffering update, not only those about
            // buffering.
            listener.onBufferingUpdate(status);
        }
        final CharSequence dir = CGVideoView.getSaveDir(videoView);
        // Saving counts as enabled when the save directory is non-null and non-empty.
        boolean isSaveFile = !(dir == null || dir.length() == 0);

        // Status 901 marks the cache for clearing only when saving is enabled; it is still
        // forwarded above like any other status.
        if (isSaveFile && status == 901) {
            CGVideoView.setNeedClearCache(videoView, true);
        }
        return true;
    }

    @Override
    public void onPrepared(NELivePlayer neLivePlayer) {
        String tag = CGVideoView.getTAG(videoView);
        String videoMimeType;
        String audioMimeType;

        // getMediaInfo is queried separately for the video and the audio type; a null player or
        // null info logs null for that type.
        NEMediaInfo mediaInfo = (NEMediaInfo) null;
        if (neLivePlayer != null) {
            mediaInfo = neLivePlayer.getMediaInfo();
        }
        if (mediaInfo != null) {
            videoMimeType = mediaInfo.mVideoStreamType;
        } else {
            videoMimeType = null;
        }

        mediaInfo = (NEMediaInfo) null;
        if (neLivePlayer != null) {
            mediaInfo = neLivePlayer.getMediaInfo();
        }
        if (mediaInfo != null) {
            audioMimeType = mediaInfo.mAudioStreamType;
        } else {
            audioMimeType = null;
        }

        Logger.debug(tag, "onPrepared, video " + videoMimeType + ", audio " + audioMimeType);
        // The prepared flag is set before onPrepared is called, so the PlayListener already sees
        // the view as prepared.
        CGVideoView.setPrepared(videoView, true);
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(NELivePlayer neLivePlayer) {
        Logger.debug(CGVideoView.getTAG(videoView), "onSeekCompleted");
        CGVideoView.PlayListener listener = videoView.getPlayListener();
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(NELivePlayer neLivePlayer, int width, int height, int sarNum, int sarDen) {
        Logger.debug(CGVideoView.getTAG(videoView), "onVideoSizeChanged width:" + width + ", height:" + height + ", sarNum:" + sarNum + ", sarDen:" + sarDen + ", current:[" + CGVideoView.getVideoWidth2(videoView) + ", " + CGVideoView.getVideoHeight2(videoView) + ']');
        // The transform is reapplied only when the reported size differs from the view's stored
        // size; this handler does not store the new size itself.
        if (CGVideoView.getVideoWidth2(videoView) != width || CGVideoView.getVideoHeight2(videoView) != height) {
            CGVideoView.applyTransform(videoView);
        }
    }
}
