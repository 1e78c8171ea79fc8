// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): builds peer connections, sources and tracks.
package org.webrtcncg;

import android.content.Context;

import org.webrtcncg.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        /** builder */
        public static Builder a(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            /** codec filter */
            public Builder c(String codecFilter) {
                // Ignores the codec filter; every setter on both builders here likewise ignores
                // its argument and just returns the builder, so no setting takes effect.
                return this;
            }

            /** setEnableInternalTracer */
            public Builder b(boolean enable) {
                return this;
            }

            /** setFieldTrials and native library path */
            public Builder d(String fieldTrials, String nativeLibraryPath) {
                return this;
            }

            /** audio device module to use from the start */
            public Builder e(AudioDeviceModule module) {
                return this;
            }

            /** build */
            public InitializationOptions a() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Options {
        /** networkIgnoreMask for custom adapters */
        public int a;
        /** networkIgnoreMask */
        public int b;
    }

    public static class Builder {
        private Builder() {
        }

        /** setOptions */
        public Builder c(Options options) {
            return this;
        }

        /** setAudioDeviceModule */
        public Builder b(AudioDeviceModule module) {
            return this;
        }

        /** setVideoEncoderFactory */
        public Builder e(VideoEncoderFactory factory) {
            return this;
        }

        /** setVideoDecoderFactory */
        public Builder d(VideoDecoderFactory factory) {
            return this;
        }

        /** createPeerConnectionFactory */
        public PeerConnectionFactory a() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.o() must be called first");
            }
            return new PeerConnectionFactory();
        }
    }

    private static volatile boolean initialized;

    private PeerConnectionFactory() {
    }

    /** initialize */
    public static void o(InitializationOptions options) {
        // Only sets the flag the factory builder checks; the options are ignored and no native
        // library is loaded, unlike WebRTC's initialize.
        initialized = true;
    }

    /** builder */
    public static Builder c() {
        return new Builder();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        // Returns a new track each call, ignoring the id and the source.
        return new VideoTrack();
    }

    /** createAudioSource */
    public AudioSource f(MediaConstraints constraints) {
        return new AudioSource();
    }

    /** createAudioTrack */
    public AudioTrack g(String id, AudioSource source) {
        return new AudioTrack();
    }

    /** createPeerConnection */
    public PeerConnection i(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer);
    }

    /** dispose */
    public void n() {
    }
}
