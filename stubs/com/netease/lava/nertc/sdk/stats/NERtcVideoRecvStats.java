// Stand-in for the maker's RTC SDK (NERtc): statistics of one remote user's received video, one
// entry per video layer.
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;
import java.util.List;

public class NERtcVideoRecvStats {
    public static class Layer {
        public int packetLossRate;
        public int receivedBitrate;
        public int fps;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
    }

    public long uid;
    public List<Layer> layers = new ArrayList<>();
}
