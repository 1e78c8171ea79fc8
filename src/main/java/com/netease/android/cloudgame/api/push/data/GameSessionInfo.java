/*
 * Describes one game session reported by the server, filled from JSON by parse and then queried or
 * converted for launching. parse reads times in seconds and stores them in milliseconds, and maps
 * the nested lock_detail and params objects onto LockDetail and StreamParams through JsonUtil,
 * whose field names match the JSON keys. isRunning and isHalting classify the session from the
 * parsed status, hang-up flag and PC halt info, and toGameInfo copies the fields a TicketResponse
 * needs, so both are meant to be called after parse.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.utils.JsonUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameSessionInfo {

    /**
     * 开始时间(ms)
     */
    public long startTime = 0;
    /**
     * 游戏code
     */
    public String gameCode;
    /**
     * 游戏大类
     */
    public String gameType;

    /**
     * 游戏名
     */
    public String gameName;

    /**
     * 播放id
     */
    public String playId;

    /**
     * 区域
     */
    public String region;

    // 状态，如 running、starting
    public String status;

    /**
     * 游戏封面
     */
    public String gameIcon;

    // 是否挂起
    public boolean isHangUp;

    /**
     * 是否全屏
     */
    public boolean isGameFullscreen;

    // 显示屏分辨率
    public static final class LockDetail {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("external_ip")
        public String externalIp;
    }

    public LockDetail lockDetail;  // 显示屏分辨率

    /**
     * 挂起游戏开始时间(ms)
     */
    public long hangUpStartTime;

    /**
     * 设置挂机到几点(ms)
     */
    public long hangUpSetTime;

    // 推流参数
    public static final class StreamParams {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("encoder")
        public String encoder;
    }

    public StreamParams params;

    // 平台限制
    public Set<Integer> gamePlatforms = new HashSet<>();

    // 版本限制
    public Set<String> channels = new HashSet<>();

    // 网关地址
    public String gatewayUrl;

    /**
     * PC关机进行中信息
     */
    public static final class PcHaltInfo {
        public String status;
    }

    public PcHaltInfo pcHaltInMobile;

    public List<String> tags = new ArrayList<>();

    public GameSessionInfo() {
    }

    public GameSessionInfo parse(JSONObject data) {
        // Seconds become milliseconds, and a start_time that is missing or 0 falls back to
        // create_time; start_time 0 with create_time 1500 gives 1500000.
        startTime = data.optLong("start_time") * 1000L;
        if (startTime == 0)
            startTime = data.optLong("create_time") * 1000L;
        gameCode = data.optString("game_code");
        String userId = data.optString("user_id");
        playId = data.optString("play_id");
        region = data.optString("region");
        String regionName = data.optString("region_name");
        gameName = data.optString("game_name");
        gameType = data.optString("game_type");
        gameIcon = data.optString("game_icon");
        status = data.optString("status");
        boolean privateRegion = data.optBoolean("private_region", false);
        isHangUp = data.optBoolean("is_hang_up", false);
        isGameFullscreen = data.optBoolean("is_game_fullscreen", false);

        JSONObject lockDetail = data.optJSONObject("lock_detail");
        // lockDetail stays null when the key is absent, which toGameInfo checks before copying a
        // size.
        if (lockDetail != null)
            this.lockDetail = JsonUtil.fromJson(lockDetail.toString(), LockDetail.class);

        // Read as int and multiplied by 1000L, so the product is computed as a long; an absent key
        // gives 0.
        hangUpStartTime = data.optInt("hang_up_start_time", 0) * 1000L;
        hangUpSetTime = data.optInt("hang_up_set_time", 0) * 1000L;
        JSONObject params = data.optJSONObject("params");
        if (params != null)
            this.params = JsonUtil.fromJson(params.toString(), StreamParams.class);

        // Like channels and tags below, this appends to the collections the instance already
        // holds.
        JSONArray platforms = data.optJSONArray("game_platforms");
        if (platforms != null) {
            for (int i = 0; i < platforms.length(); i++) {
                gamePlatforms.add(platforms.optInt(i));
            }
        }

        JSONArray channels = data.optJSONArray("channels");
        if (channels != null) {
            for (int i = 0; i < channels.length(); i++) {
                this.channels.add(channels.optString(i));
            }
        }

        gatewayUrl = data.optString("gateway_url");

        // pcHaltInMobile stays null unless the object is present, and isHalting treats null as not
        // halting.
        JSONObject pcHalt = data.optJSONObject("pc_halt_in_mobile");
        if (pcHalt != null) {
            pcHaltInMobile = new PcHaltInfo();
            pcHaltInMobile.status = pcHalt.optString("status");
        }

        JSONArray tags = data.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                this.tags.add(tags.optString(i));
            }
        }

        return this;
    }

    public boolean isRunning() {
        // Counts both "running" and "starting" as a live session; any other status gives false.
        return "running".equals(status)
                || status.equals("starting")
                ;
    }

    /**
     * PC关机提示或者挂机中时
     */
    public boolean isHalting() {
        // True while hung up, or when PC halt info exists with status "halting", whichever holds.
        return isHangUp || (pcHaltInMobile != null && "halting".equals(pcHaltInMobile.status));
    }

    public TicketResponse toGameInfo() {
        TicketResponse gameInfo = new TicketResponse();
        gameInfo.gameCode = this.gameCode;
        gameInfo.gameType = gameType;
        gameInfo.gameIcon = gameIcon;
        gameInfo.gameName = gameName;
        gameInfo.socketUrl = gatewayUrl;
        // lockDetail on the result is never null; it and the size the game is played at stay 0
        // when the session had no lock_detail.
        gameInfo.lockDetail = new TicketResponse.LockDetail();
        if (lockDetail != null) {
            // The lock size is written both to the result's lockDetail and to its own width and
            // height fields.
            gameInfo.lockDetail.width = gameInfo.width = lockDetail.width;
            gameInfo.lockDetail.height = gameInfo.height = lockDetail.height;
        }
        gameInfo.region = region;
        // Only the stream width is copied, and streamWidth is left untouched when params is
        // absent.
        if (params != null) {
            gameInfo.streamWidth = params.width;
        }
        // The session counts as a shared PC when its tags hold the exact string "sharepc".
        gameInfo.isSharePc = tags.contains("sharepc");
        gameInfo.isGameFullscreen = isGameFullscreen;
        return gameInfo;
    }

    @Override
    public String toString() {
        return gameCode + "," + gameType + "," + gameName + "," + status;
    }
}
