// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a video track; frames go to the sinks added to it.
package org.webrtcncg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    /** addSink */
    public void f(VideoSink sink) {
        sinks.add(sink);
    }

    /** removeSink */
    public void h(VideoSink sink) {
        sinks.remove(sink);
    }
}
