package app.gameview;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The data channel of a game session (from the server's settings) and the SDP handling that goes
 * with it: the offer's options may narrow the codecs and the networks the connection uses.
 */
public final class DataChannelConfig {
    public final boolean ordered;
    public final int maxRetransmitTimeMs;
    public final int maxRetransmits;
    public final String protocol;
    public final boolean negotiated;
    public final int id;
    /** PeerConnectionFactory.Options network types to ignore (bit mask). */
    public int networkIgnoreMask = 0;
    private String codecFilter = "";

    public DataChannelConfig() {
        this(true, -1, -1, "", false, -1);
    }

    public DataChannelConfig(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                             boolean negotiated, int id) {
        this.ordered = ordered;
        this.maxRetransmitTimeMs = maxRetransmitTimeMs;
        this.maxRetransmits = maxRetransmits;
        this.protocol = protocol;
        this.negotiated = negotiated;
        this.id = id;
    }

    /** Takes "codec_filter" and "network_ignore_mask" from the offer's options; null keeps the current ones. */
    public void applyConfig(JSONObject option) {
        if (option == null) {
            return;
        }
        codecFilter = option.optString("codec_filter", codecFilter);
        networkIgnoreMask = option.optInt("network_ignore_mask", networkIgnoreMask);
    }

    public String getCodecFilter() {
        return codecFilter;
    }

    /** Line endings become CRLF, as SDP requires. */
    public String processRemoteSdp(String sdp) {
        return normalize(sdp);
    }

    public String processLocalSdp(String sdp) {
        return normalize(sdp);
    }

    private static String normalize(String sdp) {
        if (TextUtils.isEmpty(sdp)) {
            return sdp;
        }
        return sdp.replace("\r\n", "\n").replace("\n", "\r\n");
    }
}
