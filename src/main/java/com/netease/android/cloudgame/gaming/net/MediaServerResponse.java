/*
 * Holds one media server node as parsed by Gson from a SimpleHttp response, together with latency
 * and UDP echo results measured on the client. updateUdpRet maps echo results onto the node's UDP
 * addresses, keeps the lowest ping in latencyMs and caches the best entry score in maxScore. pass
 * and isDelayPass then judge the node: noSpeedTest admits it outright, nodes using the "echo" test
 * method are judged on maxScore against scoreRequired, and other nodes on latencyMs against
 * latencyRequired, with pass also checking 1080p bandwidth. maxScore is only refreshed inside
 * updateUdpRet, so score checks see 0 until that call has matched a result.
 */
package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import app.util2.BandwidthTester;
import nettest.UdpTestResult;

public class MediaServerResponse extends SimpleHttp.Response {
    @SerializedName("no_speed_test")
    public boolean noSpeedTest = false;
    @SerializedName("name")
    public String name;
    @SerializedName("region")
    public String region;

    @SerializedName("speed_url")
    public String speedUrl;
    @SerializedName("ping_url")
    public String pingUrl;

    @SerializedName("latency_required")
    public int latencyRequired;
    @SerializedName("latency_recommended")
    public int latencyRecommended;
    @SerializedName("bandwidth_required")
    public int bandwidthRequired;
    @SerializedName("bandwidth_recommended")
    public int bandwidthRecommended;

    @SerializedName("private")
    public boolean privates;
    @SerializedName("load")
    public int load;

    @SerializedName("valid")
    public boolean valid;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("isp")
    public int isp;

    @SerializedName("no_latency_block")
    public Boolean noBlockLatency = false;

    @SerializedName("gateway_url")
    public String gatewayUrl;


    @SerializedName("network_test_method")
    public String networkTestMethod;

    @SerializedName("udp_ip")
    public String[] udpIp;
    @SerializedName("udp_port")
    public String udpPort;

    @SerializedName("ping_weight")
    public int pingWeight;
    @SerializedName("loss_weight")
    public int lossWeight;
    @SerializedName("load_weight")
    public int loadWeight;
    @SerializedName("isp_weight")
    public int ispWeight;

    /**
     * Starts at the tester's default latency; updateUdpRet only lowers it with Math.min, so it
     * holds the smallest ping seen across all calls.
     */
    public long latencyMs = BandwidthTester.Companion.getInstance().getDefaultLatency();
    /**
     * One slot per udpIp entry, filled by updateUdpRet; a slot stays null when no result matched
     * that address.
     */
    public UdpTestResult[] udpLatencyList = null;
    public float maxScore = 0;
    @SerializedName("score_required")
    public int scoreRequired;

    @SerializedName("is_1080")
    public boolean is1080 = false;
    @SerializedName("resolution_type")
    public String resolutionType;
    public int resolutionWidth;
    public int resolutionHeight;
    /**
     * Not read from JSON; it must be set by the caller, since isBandwidthPass fails every 1080p
     * node while it is false.
     */
    public boolean bandwidthSupport1080 = false;

    /**
     * Fails only when the node is 1080p and bandwidthSupport1080 is false; non-1080p nodes always
     * pass.
     */
    private boolean isBandwidthPass() {
        boolean bandwidthPass = true;
        if (is1080) {
            if (!bandwidthSupport1080) {
                bandwidthPass = false;
            }
        }
        return bandwidthPass;
    }

    /**
     * For echo-tested nodes scoring below scoreRequired, the measured latency is replaced by the
     * default latency. When maxScore equals scoreRequired this still returns latencyMs, although
     * isScorePass (strict >) fails at that value.
     */
    public long getLatencyForUser() {
        if (isUdpTest()) {
            if (maxScore < scoreRequired) {
                return BandwidthTester.Companion.getInstance().getDefaultLatency();
            }
        }
        return latencyMs;
    }

    /**
     * The scan starts from 0, so negative scores are never picked; an empty or all-non-positive
     * list yields 0.
     */
    public float getMaxScore() {
        float[] maxs = getScores();
        float ans = 0;
        for (float m : maxs) {
            if (m > ans) {
                ans = m;
            }
        }
        return ans;
    }

    /**
     * Returns -1 when no score is above 0, including when udpLatencyList is null; ties keep the
     * earlier index because of the strict >.
     */
    public int getMaxScoreIndex() {
        float[] maxs = getScores();
        float ans = 0;
        int ans_index = -1;
        for (int i = 0; i < maxs.length; i++) {
            if (maxs[i] > ans) {
                ans = maxs[i];
                ans_index = i;
            }
        }
        return ans_index;
    }

    /**
     * Builds, per UDP entry, the float inputs that feed getScores: the isp bonus (ispWeight only
     * at the index equal to isp), ping in ms and loss rate. Null entries become empty maps so the
     * indexes still line up with udpIp.
     */
    public Map[] getRawData() {
        if (udpLatencyList == null) {
            return new HashMap[] {};
        }
        Map[] ans = new HashMap[udpLatencyList.length];
        for (int i = 0; i < udpLatencyList.length; i++) {
            UdpTestResult info = udpLatencyList[i];
            if (info == null) {
                ans[i] = new HashMap(0);
                continue;
            }
            ans[i] = new HashMap(3);
            ans[i].put("isp", isp == i ? (float) ispWeight : 0.0f);
            ans[i].put("ping_ms", (float) info.getPingMs());
            ans[i].put("loss_rate", info.getLossRate());
        }
        return ans;
    }

    /**
     * Scores each entry as isp bonus + lossWeight*(1-lossRate) + max(0, pingWeight-ping) +
     * loadWeight. Example with isp 1, ispWeight 10, lossWeight 50, pingWeight 100, loadWeight 5
     * and an entry at index 1 with loss 0.1 and ping 30: 10+45+70+5 = 130; the same result at
     * index 0 scores 120. Null entries score 0.
     */
    public float[] getScores() {
        if (udpLatencyList == null) {
            return new float[0];
        }
        float[] ans = new float[udpLatencyList.length];
        for (int i = 0; i < udpLatencyList.length; i++) {
            UdpTestResult info = udpLatencyList[i];
            if (info == null) {
                ans[i] = 0.0f;
                continue;
            }
            ans[i] = (isp == i ? ispWeight : 0) +
                    (lossWeight * (1.0f - info.getLossRate())) +
                    (Math.max(0, pingWeight - info.getPingMs())) +
                    loadWeight;
        }
        return ans;
    }

    /**
     * Same decision as pass but without the 1080p bandwidth check.
     */
    public boolean isDelayPass() {
        if (noSpeedTest) {
            return true;
        }
        if (isUdpTest()) {
            return isScorePass();
        }
        return latencyPass();
    }

    public boolean isScorePass() {
        return maxScore > scoreRequired;
    }

    /**
     * A node counts as UDP-tested only when networkTestMethod is exactly "echo"; null or any other
     * value falls back to the latency check.
     */
    public boolean isUdpTest() {
        return "echo".equals(networkTestMethod);
    }

    public boolean latencyPass() {
        return latencyMs < latencyRequired;
    }

    /**
     * 节点是否符合进入条件
     */
    public boolean pass() {
        if (noSpeedTest) {
            return true;
        }
        if (!isBandwidthPass()) {
            return false;
        }
        if (isUdpTest()) {
            return isScorePass();
        }
        return latencyPass();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("region:" + region)
                .append(",pingUrl:(").append(pingUrl).append(")")
                .append(",no_speed_test:").append(noSpeedTest)
                .append(",latencyRequired:").append(latencyRequired)
                .append(",latencyRecommend:").append(latencyRecommended)
                .append(",bandwidthRequired:").append(bandwidthRequired)
                .append(",bandwidthRecommend:").append(bandwidthRecommended)
                .append(",resolutionType:").append(resolutionType);
        return builder.toString();
    }

    /**
     * Returns false without touching any state when the node has no UDP addresses or no port.
     * Otherwise it rebuilds udpLatencyList from scratch, looking up each address under the key ip
     * + ":" + udpPort.
     */
    public boolean updateUdpRet(Map<String, UdpTestResult> ret) {
        if (udpIp == null || udpIp.length == 0 || TextUtils.isEmpty(udpPort)) {
            return false;
        }
        udpLatencyList = new UdpTestResult[udpIp.length];
        boolean updated = false;
        for (int i = 0; i < udpIp.length; i++) {
            String key = udpIp[i] + ":" + udpPort;
            // A key present with a null value still counts as updated, leaving its slot null and
            // latencyMs unchanged.
            if (ret.containsKey(key)) {
                UdpTestResult info = ret.get(key);
                udpLatencyList[i] = info;

                if (info != null) {
                    latencyMs = Math.min(latencyMs, info.getPingMs());
                }
                updated = true;
            }
        }
        // maxScore is refreshed only when at least one address matched, so a map with no matching
        // keys keeps the previous score.
        if (updated) {
            maxScore = getMaxScore();
        }
        return updated;
    }
}
