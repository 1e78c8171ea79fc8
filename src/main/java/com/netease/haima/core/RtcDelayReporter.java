/*
 * Implements IRtcReporter for the Haima stream. report wraps each VideoDelayInfo in a DelaySample
 * and, on the given Handler, passes it to every registered NetInfoListener, then queues every
 * second sample as a JSON record; 60 queued records are flushed as one URGENT log report.
 * DelaySample also renders delay and packet loss into a TextView, coloring values above per-game
 * thresholds. Values given to reportProp are kept for getPropValue. The listener set and record
 * queue are read and changed inside the Handler task, and flush works on that same queue.
 */
package com.netease.haima.core;

import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.haima.hmcp.beans.VideoDelayInfo;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RtcQualityReporter;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;
import com.netease.android.cloudgame.rtc.utils.NetworkStateUtils;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.login.LoginStore;
import app.activityresult.ApplicationHolder;
import com.netease.android.cloudgame.report.ReportLevel;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class RtcDelayReporter implements IRtcReporter {
	/**
	 * Manufacturer, device and model joined by commas, computed once when the class loads and sent
	 * as navtive_type.
	 */
	private static final String DEVICE_INFO =
			Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;
	/**
	 * Queued records; flush replaces the array with a new one after sending.
	 */
	private JSONArray pendingRecords;
	private final Handler handler;
	/**
	 * A set, so registering the same listener twice keeps one entry.
	 */
	private HashSet<RtcQualityReporter.NetInfoListener> listeners =
			new HashSet<RtcQualityReporter.NetInfoListener>(2);
	private final ArrayMap<IRtcReporter.RtcProp, Object> properties;
	/**
	 * Flipped on each sample in report to choose which samples are recorded; setPaused leaves it
	 * unchanged.
	 */
	private boolean paused = true;
	/**
	 * Last value from reportEvent; each new sample takes it.
	 */
	private String reportId = "";
	private String playId;
	/**
	 * Construction time; play_time in each record counts seconds from here.
	 */
	private final long startTime;

	RtcDelayReporter(Handler handler) {
		this.startTime = System.currentTimeMillis();
		this.properties = new ArrayMap<IRtcReporter.RtcProp, Object>();
		this.handler = handler;
		this.pendingRecords = new JSONArray();
		// Uid of the user logged in at construction.
		this.playId = LoginStore.getInstance().getUid();
	}

	@Override
	public void reportProp(IRtcReporter.RtcProp prop, Object value) {
		this.properties.put(prop, value);
	}

	@Override
	public void reportEvent(String value) {
		this.reportId = value;
	}

	@Override
	public final void reportSummary(RtcQualityReporter.NetInfoListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public final void reportStats(RtcQualityReporter.NetInfoListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void setPaused(boolean isPause) {
	}

	@Override
	public Long getPropValue(IRtcReporter.RtcProp prop) {
		Object value = properties.get(prop);
		if (value instanceof Long) {
			return (Long) value;
		}
		return 0L;
	}

	final void report(VideoDelayInfo delayInfo, String decoderCid,
	                  String expectedQuality, RuntimeRequest runtimeRequest) {
		if (delayInfo == null) {
			return;
		}
		// Built on the caller's thread; listener calls and recording run later on the handler.
		RtcDelayReporter.DelaySample sample =
				new RtcDelayReporter.DelaySample(delayInfo, decoderCid, playId, expectedQuality,
						reportId, startTime);
		handler.post(() -> {
			Iterator iterator = listeners.iterator();
			for (; iterator.hasNext(); ) {
				((RtcQualityReporter.NetInfoListener) iterator.next()).onSnapshot(sample);
			}
			// only every other sample is recorded
			if (paused ^= true) {
				// Starting from true, the first flip gives false and records the first sample, the
				// second flip gives true and skips it, and so on.
				return;
			}
			pendingRecords.put(sample.buildJson(runtimeRequest));
			// 60 queued records, that is 120 samples, trigger a flush.
			if (pendingRecords.length() >= 60) {
				flush();
			}
		});
	}

	public void flush() {
		// Sends nothing when empty; otherwise the whole array goes as one JSON string.
		if (pendingRecords.length() > 0) {
			ApplicationHolder.getReportService().logReport(ReportLevel.URGENT, pendingRecords.toString(), null);
			pendingRecords = new JSONArray();
		}
	}

	/**
	 * One delay reading with its identifiers, shown by bindStats and turned into a record by
	 * buildJson.
	 */
	private static final class DelaySample
			implements RtcQualityReporter.NetInfoDisplay {

		private final VideoDelayInfo info;
		private final String decoderId;
		private final String userId;
		private final String quality;
		private final String playId;
		private final long startTime;
		/**
		 * Loaded on first use by bindThresholds and reused afterwards.
		 */
		private RtcQualityReporter.NetQualityThresholds thresholds;

		DelaySample(VideoDelayInfo info, String decoderId, String userId, String quality,
		            String playId, long startTime) {
			this.info = info;
			this.decoderId = decoderId;
			this.userId = userId;
			this.quality = quality;
			this.playId = playId;
			this.startTime = startTime;
		}

		@Override
		public void bindStats(TextView view) {
			// Leaves the text unchanged when the view is null or ViewCompat.isAttachedToWindow(view) is false.
			if (view == null || !ViewCompat.isAttachedToWindow(view)) {
				return;
			}
			long delay = info.getNetDelay();
			String lostRaw = info.getPacketsLostRate();
			// Packet loss is parsed as a float and truncated, so "2.7" gives 2; an empty or
			// unparsable value stays 0.
			int lostPercent = 0;
			try {
				if (!TextUtils.isEmpty(lostRaw)) {
					lostPercent = (int) Float.parseFloat(lostRaw);
				}
			} catch (NumberFormatException ignored) {
			}
			SpannableStringBuilder text =
					new SpannableStringBuilder("延时：" + delay + "ms 丢包：" + lostPercent + "%");
			// each span covers the value together with its unit
			int delayStart = 3, delayEnd = delayStart + String.valueOf(delay).length() + 2,
					lostStart = delayEnd + 4, lostEnd = lostStart + String.valueOf(lostPercent).
					length() + 1;
			bindThresholds(view);
			// Delay above delayOrange gets one color and above delayRed the other; a value equal
			// to a threshold stays uncolored. Packet loss is handled the same way below.
			if (delay > this.thresholds.delayOrange) {
				text.setSpan(new ForegroundColorSpan(
								delay > this.thresholds.delayRed ? -1879997 : -1668058), delayStart, delayEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (lostPercent > this.thresholds.lostOrange) {
				text.setSpan(new ForegroundColorSpan(
								lostPercent > this.thresholds.lostRed ? -1879997 : -1668058), lostStart, lostEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			view.setText(text, TextView.BufferType.SPANNABLE);
		}

		private void bindThresholds(View view) {
			if (thresholds == null) {
				// Uses the running request's game code when there is one, else
				// loadThresholds(null).
				RuntimeRequest request =
						RunningContexts.getRunningContext(view.getContext()).getRequest();
				if (request != null) {
					thresholds = RtcQualityReporter.loadThresholds(request.gameCode);
				} else {
					thresholds = RtcQualityReporter.loadThresholds(null);
				}
			}
		}

		@Override
		public void bindRegion(RuntimeRequest request, TextView view) {
			bindStats(view);
		}

		/**
		 * An exception from any put or parse, such as a non-numeric loss rate in parseFloat, stops
		 * filling and returns the partial record.
		 */
		private JSONObject buildJson(RuntimeRequest request) {
			JSONObject record = new JSONObject();
			try {
				long now = System.currentTimeMillis();
				// create_time is in seconds and timestamp in milliseconds from the same reading.
				record.put("create_time", now / 1000L);
				record.put("timestamp", now);
				record.put("latency", info.getNetDelay());
				record.put("quality", quality == null ? "auto" : quality);
				record.put("bandwidth", request == null ? 0 : request.bandwidthMB);
				record.put("region", request == null || request.region == null ? "hmy" : request.region);
				// All three fps fields carry the same video fps, and the nack, fir and pli counts
				// are fixed at 0.
				record.put("fps_received", info.getVideoFps());
				record.put("fps_decoded", info.getVideoFps());
				record.put("fps_output", info.getVideoFps());
				record.put("nackCount", 0);
				record.put("firCount", 0);
				record.put("pliCount", 0);
				record.put("navtive_network", NetworkStateUtils.getNetworkType());
				record.put("navtive_type", RtcDelayReporter.DEVICE_INFO);
				record.put("navtive_decoder", "h264-" + decoderId);
				// Multiplied by 8 and divided by 1024 twice: 262144 becomes 2.0.
				record.put("bitrate", info.getBitRate() * 8.0 / 1024.0 / 1024.0);
				record.put("packet_loss", Float.parseFloat(info.getPacketsLostRate()));
				record.put("user_id", userId);
				record.put("game_code", request == null ? "" : request.gameCode);
				record.put("play_time", (now - startTime) / 1000L);
				record.put("rtc_session", "hm_" + HmcpInitializer.getSdkVersion());
				// Both memory values are divided by 1024 twice and truncated to int.
				record.put("app_memory", (int) (DevicesUtils.getAppMemory() * 1.0 / 1024.0 / 1024.0));
				record.put("sys_memory", (int) (DevicesUtils.getSystemMemory() * 1.0 / 1024.0 / 1024.0));
				// 60 when the high-fps preference is set, else 30.
				record.put("target_fps",
						MobileMenuHandler.MobileGamingPrefs.isHighFps(CGApp.INSTANCE.getApplication()) ? 60 :
								30);
				record.put("battery", DevicesUtils.getBatteryLevel(CGApp.INSTANCE.getApplication()));
				record.put("play_id", playId);
				record.put("platform", "android-mobile-platform");
			} catch (Exception ignored) {
			}
			return record;
		}

		@Override
		public String buildSummary() {
			return "hm:fps:" + info.getVideoFps() + ",delay:" + info.getNetDelay() + "ms,lost:" +
					info.getPacketsLostRate() + ",cid:" + decoderId + ",rtt:" + info.getRoundTrip() +
					"ms," + info.getBitRate() / 1024L + "kbyte/s";
		}
	}

	/**
	 * Same string as every record's navtive_type field.
	 */
	static String getDeviceInfo() {
		return DEVICE_INFO;
	}
}
