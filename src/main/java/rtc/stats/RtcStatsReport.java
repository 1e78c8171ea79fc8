/*
 * Collects one snapshot of NERtc call statistics into a Gson-serializable object whose JSON keys
 * come from the SerializedName annotations. The nested classes copy selected fields from SDK stats
 * objects when constructed. Callers fill the three lists through their getters and set the send
 * stats, live cid and room id through setters. The timestamp is fixed in whole seconds when the
 * report is created.
 */
package rtc.stats;

import com.google.gson.annotations.SerializedName;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;

import java.util.ArrayList;

public final class RtcStatsReport {

    @SerializedName("send")
    private SendAudioStats send;

    /**
     * The capacities 7, 1 and 7 are only initial sizes; the lists grow past them as callers add
     * entries.
     */
    @SerializedName("audio")
    private final ArrayList<RecvAudioStats> audio = new ArrayList<>(7);

    @SerializedName("video")
    private final ArrayList<RecvVideoStats> video = new ArrayList<>(1);

    @SerializedName("quality")
    private final ArrayList<NetworkQualityStats> quality = new ArrayList<>(7);

    /**
     * Boxed Long, so it stays null until setLiveCid is called.
     */
    @SerializedName("live_cid")
    private Long liveCid;

    /**
     * Integer division drops the milliseconds: 12,345 ms becomes 12.
     */
    @SerializedName("timestamp")
    private long timestamp = System.currentTimeMillis() / 1000;

    @SerializedName("room_id")
    private String roomId;

    /**
     * Copies round-trip time, bitrate and loss rate from the SDK's send stats into final fields,
     * so later changes to the SDK object are not reflected.
     */
    public static final class SendAudioStats {

        @SerializedName("rtt")
        private final long rtt;

        @SerializedName("kbps")
        private final int kbps;

        @SerializedName("loss")
        private final int lossRate;

        public SendAudioStats(NERtcAudioSendStats stats) {
            this.rtt = stats.rtt;
            this.kbps = stats.kbps;
            this.lossRate = stats.lossRate;
        }
    }

    public static final class RecvAudioStats {

        @SerializedName("uid")
        private final long uid;

        @SerializedName("kbps")
        private final int kbps;

        @SerializedName("loss")
        private final int lossRate;

        public RecvAudioStats(NERtcAudioRecvStats stats) {
            this.uid = stats.uid;
            this.kbps = stats.kbps;
            this.lossRate = stats.lossRate;
        }
    }

    public static final class RecvVideoStats {
        @SerializedName("uid")
        private final long uid;

        @SerializedName("loss")
        private final int lossRate;

        @SerializedName("bitrate")
        private final int bitrate;

        @SerializedName("fps")
        private final int fps;

        @SerializedName("decode")
        private final int decodeFrameRate;

        @SerializedName("render")
        private final int renderFrameRate;

        /**
         * Only the first entry of layers is read. When layers is empty every metric is 0, so an
         * empty list and a real zero reading serialize the same way.
         */
        public RecvVideoStats(NERtcVideoRecvStats stats) {
            this.uid = stats.uid;
            this.lossRate = stats.layers.isEmpty() ? 0 : stats.layers.get(0).packetLossRate;
            this.bitrate = stats.layers.isEmpty() ? 0 : stats.layers.get(0).receivedBitrate;
            this.fps = stats.layers.isEmpty() ? 0 : stats.layers.get(0).fps;
            this.decodeFrameRate = stats.layers.isEmpty() ? 0 : stats.layers.get(0).decoderOutputFrameRate;
            this.renderFrameRate = stats.layers.isEmpty() ? 0 : stats.layers.get(0).rendererOutputFrameRate;
        }
    }

    public static final class NetworkQualityStats {
        @SerializedName("uid")
        private final long uid;

        @SerializedName("up")
        private final int upStatus;

        @SerializedName("down")
        private final int downStatus;

        /**
         * The SDK's userId is stored under the key uid, matching the other nested classes.
         */
        public NetworkQualityStats(NERtcNetworkQualityInfo info) {
            this.uid = info.userId;
            this.upStatus = info.upStatus;
            this.downStatus = info.downStatus;
        }
    }

    /**
     * Returns the live list rather than a copy, so callers add entries directly into the report.
     */
    public final ArrayList<RecvAudioStats> getAudio() {
        return audio;
    }

    public final ArrayList<NetworkQualityStats> getQuality() {
        return quality;
    }

    public final ArrayList<RecvVideoStats> getVideo() {
        return video;
    }

    public final void setLiveCid(Long liveCid) {
        this.liveCid = liveCid;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final void setSend(SendAudioStats sendAudioStats) {
        this.send = sendAudioStats;
    }
}
