package com.netease.android.cloudgame.gaming.core;

public final class RtcRttUtils {

	// Returns the pending air RTT once and resets it, or -1 if none is available
	public static long consumeRtt(IRtcReporter reporter) {
		long airRtt = reporter.getPropValue(IRtcReporter.RtcProp.air_rtt);
		// Zero counts as no sample. Writing -1 makes later calls return -1 until a new value is
		// reported.
		if (airRtt > 0) {
			reporter.reportProp(IRtcReporter.RtcProp.air_rtt, -1);
			return airRtt;
		} else {
			return -1;
		}
	}
}
