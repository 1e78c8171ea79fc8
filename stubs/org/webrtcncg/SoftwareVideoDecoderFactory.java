// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the software decoder factory.
package org.webrtcncg;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
