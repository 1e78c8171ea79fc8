// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the audio device of a call; no sound is played or recorded here, its switches are kept.
package org.webrtcncg.audio;

import android.content.Context;

public final class JavaAudioDeviceModule implements AudioDeviceModule {
    private boolean recording;
    private boolean speakerMute;
    private boolean microphoneMute;
    private boolean released;

    private JavaAudioDeviceModule() {
    }

    public static JavaAudioDeviceModule create(Context context) {
        return new JavaAudioDeviceModule();
    }

    @Override
    public void a(boolean enableRecording) {
        recording = enableRecording;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    @Override
    public void release() {
        released = true;
    }
}
