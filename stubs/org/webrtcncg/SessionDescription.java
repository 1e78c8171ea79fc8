// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): an SDP offer or answer.
package org.webrtcncg;

public class SessionDescription {
    public enum Type {
        OFFER,
        PRANSWER,
        ANSWER
    }

    /** type */
    public final Type a;
    /** description */
    public final String b;

    public SessionDescription(Type type, String description) {
        this.a = type;
        this.b = description;
    }
}
