// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): an audio source.
package org.webrtcncg;

public class AudioSource extends MediaSource {
}
