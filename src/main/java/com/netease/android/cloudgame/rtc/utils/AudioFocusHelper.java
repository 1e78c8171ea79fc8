/*
 * Requests and abandons media audio focus through AudioManager, using AudioFocusRequest on API 26
 * and later and the stream-based call below that. One listener instance is shared by request and
 * release. A permanent focus loss makes the helper abandon focus itself, posted through its
 * Handler. Both public methods log the outcome and swallow any Throwable, so callers never see
 * failures.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import org.webrtcncg.Logging;

public class AudioFocusHelper {

    private final AudioManager audioManager;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the helper must be
     * built on a thread that has a Looper; focus callbacks and the posted release run there.
     */
    private final Handler handler = new Handler();

    /**
     * The same instance is given to requestAudioFocus and abandonAudioFocus, so the abandon call
     * matches the listener registered by request.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = this::onFocusChange;

    private void onFocusChange(int focusChange) {
        // Only AUDIOFOCUS_LOSS is handled; transient losses and regained focus leave the focus
        // request in place.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS: {
                handler.post(this::release);
                break;
            }
        }
    }

    public AudioFocusHelper(Application app) {
        this.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        try {
            // getSystemService can return null, in which case both request and release do nothing.
            if (audioManager == null) {
                return;
            }

            int result = audioManager.abandonAudioFocus(focusListener);
            Logging.b(AudioFocusHelper.class.getSimpleName(), "is release:" + (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result));
        } catch (Throwable e) {
            Logging.e("AudioFocusHandler", "release", e);
        }
    }

    public void request() {
        try {
            if (audioManager == null) {
                return;
            }
            int result;
            // On API 26 and later, delayed gain is accepted, so the result may be
            // AUDIOFOCUS_REQUEST_DELAYED, which the log reports as not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AudioFocusRequest focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusListener, handler)
                                .build();
                result = audioManager.requestAudioFocus(focusRequest);
            } else {
                result = audioManager.requestAudioFocus(focusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }

            Logging.b(AudioFocusHelper.class.getSimpleName(), "is granted:" + (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result));
        } catch (Throwable e) {
            Logging.e("AudioFocusHandler", "request", e);
        }

    }
}
