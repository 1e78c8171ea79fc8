/*
 * Gson fills this from the user info reply, and the methods below turn its raw fields into
 * yes-or-no answers about the user's rights. The period checks compare each nested period's
 * endTime with the currentTime sent alongside it, so they use the server's clock rather than the
 * device's and give the same answer however long the object is kept. Missing nested objects stay
 * null and missing numbers stay 0, and each check treats a null object as no right.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The signed-in user's account, rights and running game, as the user info call returns it. Times are in seconds. */
public class UserInfoResponse {

    /** A period of membership or free play. */
    public static class MobileFree {
        /**
         * currentTime is the server's clock when it replied; isVip, isMobileFree and isGameFree
         * test endTime against it, never against the device clock.
         */
        @SerializedName("start_time")
        public long startTime;
        @SerializedName("end_time")
        public long endTime;
        @SerializedName("expire_time")
        public long expireTime;
        @SerializedName("current_time")
        public long currentTime;
    }

    /** Free play for one game. */
    public static class GameFree extends MobileFree {
        /**
         * GameFree inherits the time window, so isGameFree uses the same endTime-over-currentTime
         * test as membership.
         */
        @SerializedName("game_code")
        public String gameCode;
        /** Free play without the daily limit: the game is free until endTime. */
        @SerializedName("ignore_daily_free_time")
        public boolean ignoreDailyFreeTime;
        /** Seconds of free play left today. */
        @SerializedName("today_free_time")
        public long todayFreeTime;
    }

    /** A daily free-play hour window. */
    public static class FreeInterval {
        @SerializedName("type_name")
        public String typeName;
        @SerializedName("free_valid_days")
        public int freeValidDays;
        @SerializedName("free_start_hour")
        public int freeStartHour;
        @SerializedName("free_end_hour")
        public int freeEndHour;
        @SerializedName("update_time")
        public long updateTime;
        /**
         * isUserIntervalToBeEffective is true only when this is later than updateTime: updateTime
         * 100 with effectiveTime 200 gives true, equal values give false.
         */
        @SerializedName("effective_time")
        public long effectiveTime;
        /** Today's free window, in seconds. */
        @SerializedName("begin_time")
        public long beginTime;
        @SerializedName("end_time")
        public long endTime;

        public int getFreeStartHour() {
            return freeStartHour;
        }

        public int getFreeEndHour() {
            return freeEndHour;
        }
    }

    /** The live room the user is in. */
    public static class LiveRoom2 {
        @SerializedName("room_id")
        public String roomId;
        @SerializedName("host_user_id")
        public String hostUserId;
        @SerializedName("game_code")
        public String gameCode;
    }

    /** The user's IM account. */
    public static class YunXinAccount {
        @SerializedName("account_id")
        public String accountId;
        @SerializedName("token")
        public String token;
    }

    /** The game the user plays now. */
    public static class GamePlaying {
        @SerializedName("game_code")
        public String gameCode;
        @SerializedName("game_type")
        public String gameType;
        @SerializedName("game_name")
        public String gameName;
        @SerializedName("icon_url")
        public String iconUrl;
        @SerializedName("play_id")
        public String playId;
        @SerializedName("region")
        public String region;
        @SerializedName("region_name")
        public String regionName;
        @SerializedName("region_is_1080p")
        public boolean regionIs1080p;
        @SerializedName("live_can_control")
        public boolean liveCanControl;
        @SerializedName("game_tags")
        public List<String> gameTags;
        /**
         * lockDetail and params both parse as LockDetail, so only width and height are kept; Gson
         * drops any other key under params.
         */
        @SerializedName("lock_detail")
        public TicketResponse.LockDetail lockDetail;
        @SerializedName("params")
        public TicketResponse.LockDetail params;
    }

    @SerializedName("user_id")
    public String userId;
    @SerializedName("phone")
    public String phone;
    @SerializedName("ct_code")
    public String ctCode;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("real_name")
    public String realName;
    @SerializedName("id_card_num")
    public String idCardNum;
    @SerializedName("is_real_named")
    public boolean isRealNamed;
    @SerializedName("is_adult")
    public boolean isAdult;
    @SerializedName("debug")
    public boolean debug;
    @SerializedName("notify_new_gift")
    public boolean isNotifyNewGift;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("coins")
    public int coins;
    @SerializedName("user_level")
    public int userLevel;
    @SerializedName("growth_value")
    public int growthValue;
    @SerializedName("chat_room_text_color")
    public String chatRoomTextColor;
    @SerializedName("special_tags")
    public List<String> specialTags;
    @SerializedName("signed_today")
    public boolean signedToday;
    @SerializedName("personal_recommend_switch")
    public boolean personalRecommendSwitch;
    @SerializedName("parent_control_switch")
    public boolean parentControlSwitch;
    @SerializedName("is_potential")
    public boolean isPotential;
    @SerializedName("broadcast_count")
    public int broadcastCount;
    @SerializedName("joined_group_num")
    public int joinedGroupNum;
    /**
     * This and the other nested objects stay null when their key is missing, so read them after a
     * null check.
     */
    @SerializedName("yunxin_im_account")
    public YunXinAccount yunXinIMAccount;
    @SerializedName("joined_live_room")
    public LiveRoom2 joinedLiveRoom;
    @SerializedName("game_playing")
    public GamePlaying gamePlaying;

    /** Mobile membership. */
    @SerializedName("vip")
    public MobileFree vip;
    /**
     * The server's own flag, read separately from isVip, which works out membership from vip's end
     * and current times; nothing here keeps the two in step.
     */
    @SerializedName("is_vip")
    public boolean is_vip;
    @SerializedName("vip_type")
    public int vipType;
    @SerializedName("is_now_daily_vip")
    public boolean isNowDailyVip;
    @SerializedName("is_game_limit_mobile_vip")
    public boolean isGameLimitMobileVip;
    @SerializedName("mobile_vip_time")
    public long mobileVipTime;
    /** Mobile free play. */
    @SerializedName("free")
    public MobileFree free;
    /**
     * hasMobileFreeTimeLeft reads only this: any positive value gives true.
     */
    @SerializedName("free_time_left")
    public int freeTimeLeft;
    @SerializedName("mobile_free_time")
    public long mobileFreeTime;
    @SerializedName("mobile_cooperation")
    public boolean mobileCooperation;
    @SerializedName("user_free_interval")
    public FreeInterval userFreeInterval;
    /**
     * Further windows of the same shape; null when the reply has no such key.
     */
    @SerializedName("user_free_interval_rewards")
    public List<FreeInterval> userFreeIntervalRewards;
    @SerializedName("bluray")
    public boolean bluray;

    /** PC rights. */
    @SerializedName("pc_vip_end_time")
    public long pcVipEndTime;
    /**
     * isPcVip reads only this, not pcVipEndTime: 1 second left gives true, while 0 or a missing
     * key gives false.
     */
    @SerializedName("pc_vip_time_left")
    public int pcVipTimeLeft;
    @SerializedName("pc_free_time_left")
    public int pcFreeTimeLeft;
    /**
     * Boxed, so a missing weekly figure stays null and apart from 0; no method here reads these.
     */
    @SerializedName("pc_free_time_left_this_week")
    public Integer pcFreeTimeLeftThisWeek;
    @SerializedName("pc_free_time_left_last_week")
    public Integer pcFreeTimeLeftLastWeek;
    @SerializedName("pc_cooperation")
    public boolean pcCooperation;
    @SerializedName("is_pc_pay_user")
    public boolean isPcPayUser;
    @SerializedName("pc_bluray")
    public boolean pcBluray;

    /** Free play of the running game; the in-game welfare answer sets it. */
    @SerializedName("game_free")
    public GameFree gameFree;

    /** Time left of a limited (demo) play in seconds; null when the play is not limited. */
    @SerializedName("limit_time")
    public Integer limitTime;
    /**
     * Plain strings here, unlike the RemainButton objects of the trial-time reply.
     */
    @SerializedName("limit_time_exhausted_buttons")
    public String[] limitTimeExhaustedButtons;

    /** Mobile membership that has not ended yet. */
    public boolean isVip() {
        // Example: endTime 2000 and currentTime 1500 give true; equal times give false, since the
        // end moment counts as ended; a null vip gives false.
        return vip != null && vip.endTime > vip.currentTime;
    }

    public boolean isPcVip() {
        return pcVipTimeLeft > 0;
    }

    /** Mobile free play that has not ended yet. */
    public boolean isMobileFree() {
        return free != null && free.endTime > free.currentTime;
    }

    /** Free play of the running game that has not ended yet. */
    public boolean isGameFree() {
        return gameFree != null && gameFree.endTime > gameFree.currentTime;
    }

    /**
     * 0 stands for no game free period; a present gameFree returns its endTime even when that end
     * has passed.
     */
    public long getGameFreeEndTime() {
        return gameFree == null ? 0L : gameFree.endTime;
    }

    public boolean hasMobileFreeTimeLeft() {
        return freeTimeLeft > 0;
    }

    /**
     * Only pcFreeTimeLeft counts; the weekly figures play no part.
     */
    public boolean hasPcFreeTimeLeft() {
        return pcFreeTimeLeft > 0;
    }

    /** The free-play window is granted but starts later. */
    public boolean isUserIntervalToBeEffective() {
        return userFreeInterval != null && userFreeInterval.effectiveTime > userFreeInterval.updateTime;
    }

    /**
     * Null means the play is not limited; getLimitTime returns 0 for both null and a used-up
     * limit, so only this method tells them apart.
     */
    public boolean isLimitTime() {
        return limitTime != null;
    }

    public int getLimitTime() {
        return limitTime == null ? 0 : limitTime;
    }

    public String[] getLimitTimeExhaustedButtons() {
        return limitTimeExhaustedButtons;
    }
}
