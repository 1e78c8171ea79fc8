package rtc;

import org.webrtcncg.PeerConnection;

/** Base of the client's peer connection observers; subclasses take the callbacks they need. */
public abstract class PeerObserverBase implements PeerConnection.Observer {
}
