package nettest;

/** The echo test of one UDP address ("ip:port"): the mean round trip of the answered probes and the share lost. */
public final class UdpTestResult {
    private final long pingMs;
    private final float lossRate;

    public UdpTestResult(long pingMs, float lossRate) {
        this.pingMs = pingMs;
        this.lossRate = lossRate;
    }

    public long getPingMs() {
        return pingMs;
    }

    public float getLossRate() {
        return lossRate;
    }
}
