// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the
// audio device module that records and plays a peer connection's audio.
package org.webrtcncg.audio;

public interface AudioDeviceModule {
    /** Turns recording on or off. */
    void a(boolean enableRecording);

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);

    void release();
}
