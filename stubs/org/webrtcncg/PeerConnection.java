// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a peer connection. No media or network runs here: it keeps the offer/answer state machine, answers an offer with an SDP built from it, gathers no candidates, and its ICE connection never gets past CHECKING. Observers are called on the caller's thread.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeerConnection {
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    public static class RTCConfiguration {
        public final List<?> iceServers;

        public RTCConfiguration(List<?> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private SignalingState signalingState = SignalingState.STABLE;
    private SessionDescription remoteDescription;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
    }

    /** addTrack */
    public synchronized void a(MediaStreamTrack track, List<String> streamIds) {
        if (track != null) {
            localTracks.add(track);
        }
    }

    /** close */
    public synchronized void b() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        setSignalingState(SignalingState.CLOSED);
    }

    /** createAnswer: the remote offer with this side's answer roles. */
    public synchronized void c(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            // The constraints argument is never read, so answer options passed in have no effect
            // here.
            sdpObserver.onCreateFailure("createAnswer called without a remote offer");
            return;
        }
        String answer = remoteDescription.b
                .replace("a=setup:actpass", "a=setup:active")
                .replace("a=sendonly", "a=recvonly");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer));
    }

    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init);
        dataChannels.add(channel);
        return channel;
    }

    /** dispose */
    public void f() {
        b();
    }

    /** getStats: a report with no stats objects, since no media flows. */
    public void g(RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(System.currentTimeMillis() * 1000L, new HashMap<>()));
    }

    /** getStats (legacy) */
    public boolean h(StatsObserver observer, MediaStreamTrack track) {
        // Delivers an empty array on the calling thread and ignores the track, whereas WebRTC
        // returns legacy reports asynchronously from the native side.
        observer.onComplete(new StatsReport[0]);
        return true;
    }

    /** setBitrate */
    public boolean i(Integer min, Integer current, Integer max) {
        // Ignores all three bitrates and reports success; WebRTC's setBitrate passes them to the
        // native connection.
        return true;
    }

    /** setLocalDescription */
    public synchronized void j(SdpObserver sdpObserver, SessionDescription description) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER || description.a != SessionDescription.Type.ANSWER) {
            sdpObserver.onSetFailure("local description does not answer a remote offer");
            return;
        }
        setSignalingState(SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
    }

    /** setRemoteDescription */
    public synchronized void k(SdpObserver sdpObserver, SessionDescription description) {
        if (signalingState != SignalingState.STABLE || description.a != SessionDescription.Type.OFFER) {
            sdpObserver.onSetFailure("remote description is not an offer in a stable state");
            return;
        }
        remoteDescription = description;
        setSignalingState(SignalingState.HAVE_REMOTE_OFFER);
        sdpObserver.onSetSuccess();
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }
}
