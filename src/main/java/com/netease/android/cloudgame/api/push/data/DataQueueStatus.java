/*
 * Holds one queue-status update for a game, filled field by field from a JSON object by parse and
 * then read through its public fields. ResponseQueueStatus creates a fresh instance for each
 * response and calls parse, which returns the same object so the two calls chain. Keys missing
 * from the JSON leave numbers at 0, booleans at false and strings empty, unless a different
 * default is written beside the read. isRestricted compares the parsed platform and channel sets
 * with the running app, so its answer depends on parse having run first.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.ConstantsGame;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataQueueStatus {

    public String region;
    public String gameCode;
    public String gameIcon;
    public String gameType;
    public String gameName;
    // 排名
    public int ranking = 0;
    // vip排队人数
    public int vipQueueLen = 0;
    // vip排队时间
    public int vipQueueTime = 0;
    // 非vip排队时间
    public int nonVipQueueTime = 0;
    // 排队时间
    public int rankingTime = 0;
    public boolean timeout;
    // 是否准备就绪，准备开始游戏
    public boolean starting;
    public boolean isReserved;
    // 强制显示排队结果，不经过游戏进程的动作过滤
    public boolean forceShow;
    public int sVipNum;
    // 游戏平台限定，不为空时，APK只支持对应平台的游戏入队
    public Set<Integer> gamePlatforms = new HashSet<Integer>();
    public Set<String> channels = new HashSet<>();
    public int noticeRanking;
    public String userType = ConstantsGame.MemberTier.NORMAL.getValue();
    public boolean showRankingTime;
    public List<String> tags = new ArrayList<>();

    public DataQueueStatus parse(JSONObject data) {
        region = data.optString("region", "");
        gameCode = data.optString("game_code", "");
        String regionName = data.optString("region_name", "");
        gameIcon = data.optString("game_icon");
        gameType = data.optString("game_type", "");
        gameName = data.optString("game_name", "");
        // 排名
        ranking = data.optInt("ranking");
        vipQueueLen = data.optInt("vip_queue_len");
        int normalQueueLen = data.optInt("non_vip_queue_len");
        vipQueueTime = data.optInt("vip_queue_time");
        nonVipQueueTime = data.optInt("non_vip_queue_time");
        rankingTime = data.optInt("ranking_time");
        // A missing show_ranking_time counts as true, unlike the other flags read here, which
        // default to false.
        showRankingTime = data.optBoolean("show_ranking_time", true);
        noticeRanking = data.optInt("notice_ranking", 0);

        // Entries are added to whatever the sets and tag list already hold, so parsing twice into
        // one instance merges both payloads instead of replacing them.
        JSONArray platforms = data.optJSONArray("game_platforms");
        if (platforms != null && platforms.length() > 0) {
            for (int i = 0; i < platforms.length(); i++) {
                this.gamePlatforms.add(platforms.optInt(i));
            }
        }
        JSONArray channels = data.optJSONArray("channels");
        if (channels != null) {
            for (int i = 0; i < channels.length(); i++) {
                this.channels.add(channels.optString(i));
            }
        }

        timeout = data.optBoolean("timeout", false);
        starting = data.optBoolean("starting", false);
        forceShow = data.optBoolean("force_show", false);
        long createTime = data.optLong("create_time");
        sVipNum = data.optInt("s_vip_num", 0);
        userType = data.optString("user_type", ConstantsGame.MemberTier.NORMAL.getValue());

        JSONArray tags = data.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                this.tags.add(tags.optString(i));
            }
        }

        return this;
    }

    /**
     * @return 返回游戏是否受版本限制
     */
    public boolean isRestricted() {
        // Restricted when a non-empty platform set leaves out this device's platform, or a
        // non-empty channel set leaves out the app's channel; for example platforms {1, 2} with
        // the device on 3 gives true, while two empty sets give false.
        return (gamePlatforms.size() > 0 && !gamePlatforms.contains(VersionUtils.getPlatform(CGApp.INSTANCE.getApplication())))
                || (channels.size() > 0 && !channels.contains(ApkChannelUtil.getChannel()));
    }

    @Override
    public String toString() {
        return "DataQueueStatus {gameCode=" + gameCode + ", gameType=" + gameType
                + ", rankNumber=" + ranking + ", starting=" + starting + ", sVipNum=" + sVipNum + "}";
    }
}
