package rtc;

import org.webrtcncg.VideoFrame;
import org.webrtcncg.VideoSink;

/** A track's sink that hands frames to a view which may come and go; frames without a view are dropped. */
public final class VideoSinkProxy implements VideoSink {
    private volatile VideoSink target;

    private VideoSinkProxy() {
    }

    public static VideoSinkProxy create() {
        return new VideoSinkProxy();
    }

    public void setTarget(VideoSink target) {
        this.target = target;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoSink current = target;
        if (current != null) {
            current.onFrame(frame);
        }
    }
}
