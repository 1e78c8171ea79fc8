// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a remote media stream.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    /** audio tracks */
    public final List<AudioTrack> a = new ArrayList<>();
    /** video tracks */
    public final List<VideoTrack> b = new ArrayList<>();
}
