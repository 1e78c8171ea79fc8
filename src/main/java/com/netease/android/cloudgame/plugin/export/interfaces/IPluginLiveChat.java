/*
 * Declares the chat service for IM login and logout, for custom peer-to-peer and group messages,
 * and for entering groups and opening message, group and private chat screens. It also carries the
 * numeric codes that identify chat-room and chat message kinds, plus a pair of sentinel integers.
 * PluginLiveChatDefaults substitutes default arguments before forwarding to the instance methods.
 * Completion is reported through Kotlin function callbacks or ChatCallback rather than return
 * values.
 */
package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;
import android.content.Context;

import app.res2.BaseCallback;

import com.netease.android.cloudgame.plugin.export.data.CustomMsgData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.Map;

import kotlin.Unit;

public interface IPluginLiveChat extends BaseCallback {

    /**
     * Singleton holding two fixed integers: unsetValue is -1, assigned in the static block below,
     * and defaultValue is 0, so the two values never coincide.
     */
    public final static class ChatSentinels {
        public static final ChatSentinels INSTANCE = new ChatSentinels();
        private static final int unsetValue;
        private static final int defaultValue = 0;

        private ChatSentinels() {
        }

        public final int getUnsetValue() {
            return unsetValue;
        }

        public final int getDefaultValue() {
            return defaultValue;
        }

        static {
            unsetValue = -1;
        }
    }

    /**
     * 直播间：聊天室消息类型
     */
    public enum ChatRoomMsgType {
        /**
         * 礼物
         */
        GIFT(1),

        /**
         * 游戏控制状态变更
         */
        GAME_CONTROL_CHANGED(2),

        /**
         * 房间人数
         */
        GAME_MEMBERS_NUM(3),

        /**
         * 开播
         */
        GAME_LIVE_STARTED(4),

        /**
         * 关播
         */
        GAME_LIVE_STOPPED(5),

        /**
         * 麦克风状态
         */
        GAME_MICRO_STATUS(6),

        /**
         * 直播间关闭
         */
        LIVE_ROOM_CLOSED(7),

        /**
         * 聊天室开关
         */
        CHAT_ROOM_SWITCH(8),

        /**
         * 聊天室公告
         */
        CHAT_ROOM_ANNOUNCEMENT(9),

        /**
         * 麦克风开关
         */
        LIVE_MICROPHONE_SWITCH(10),

        /**
         * 成员进入
         */
        MEMBER_ENTER_ROOM(11),

        /**
         * 成员退出
         */
        MEMBER_EXIT_ROOM(12),

        /**
         * 通用格式文本
         */
        COMMON_FORMAT_TEXT(13),

        /**
         * 房间设置变更
         */
        ROOM_SETTING_CHANGE(14),

        /**
         * 聊天文字颜色变更
         */
        CHAT_TEXT_COLOR_CHANGE(15),

        /**
         * 直播间红包
         */
        LIVE_ROOM_RED_PACKET(16),

        /**
         * 红包结果通知
         */
        LIVE_ROOM_PACKET_AWARD_NOTIFY(17),

        /**
         * 麦克风复查
         */
        RE_MICRO_CHECK(18),

        /**
         * 直播间信息更新
         */
        ROOM_INFO_UPDATED(19);

        /**
         * Each constant stores its numeric code here. Codes run from 1 to 19 in declaration order,
         * so GIFT is 1 and ROOM_INFO_UPDATED is 19.
         */
        ChatRoomMsgType(int msgType) {
            this.msgType = msgType;
        }


        private final int msgType;

        /**
         * Returns the stored code, not ordinal(); GAME_MEMBERS_NUM gives 3 although its ordinal is
         * 2.
         */
        public final int getMsgType() {
            return msgType;
        }
    }

    /**
     * 获取与服务器的时间差
     */
    long getServerTimeDiff();

    /**
     * 是否已登录IM账号
     */
    boolean hasLoginYxAccount();

    /**
     * 登录IM账号
     */
    void loginYxAccount(Function0<Unit> onSuccess,
                        Function0<Unit> onError,
                        String token);

    /**
     * 登录IM账号
     */
    void loginYxAccount(Function0<Unit> onError,
                        String token);

    /**
     * 登录IM账号
     */
    void loginYxAccount(ChatCallback callback,
                        String token);

    /**
     * 登出IM账号
     */
    void logoutYxAccount();

    /**
     * 获取随机的群头像
     */
    int randomGroupAvatar();

    /**
     * 发送点对点自定义消息
     *
     * @param account 目标uid
     * @param msg     消息
     */
    void sendP2PCustomMessage(String account,
                              CustomMsgData msg);

    /**
     * 投递点对点自定义消息
     *
     * @param account 目标uid
     * @param msg     消息
     */
    void postSendP2PCustomChatMsg(String account,
                                  CustomMsgData msg);

    /**
     * 发送群自定义消息
     *
     * @param teamId 目标群组id
     * @param msg    消息
     */
    void sendTeamCustomMessage(String teamId,
                               CustomMsgData msg);

    /**
     * 尝试加入群组
     */
    void tryEnterGroup(Activity activity,
                       String targetTid,
                       String targetDescription,
                       Function2<? super Integer, ? super String, Unit> callback);

    /**
     * 打开消息页面
     */
    void startMessageActivity(Context context,
                              String tid);

    /**
     * 开始群聊
     */
    void startGroupChat(Context context,
                        String groupId,
                        String exitLinkTemplate);

    /**
     * 开始点对点聊天
     */
    void startPrivateChat(Context context,
                          String targetUid,
                          String exitLinkTemplate,
                          boolean forceCreate,
                          String source);

    /**
     * 检查群组并开始群聊
     */
    void checkAndStartGroupChat(Context context,
                                String groupId,
                                String target);

    /**
     * 分享图片到群
     */
    void shareImageToGroup(Activity activity,
                           String imagePath);

    /**
     * Static helpers that take the target as $this and a bit mask of omitted arguments. Each
     * replaces every omitted argument with its default and calls the real method. A non-null
     * handler$default always throws UnsupportedOperationException first.
     */
    public final static class PluginLiveChatDefaults {

        /**
         * Bit 8 marks the callback as omitted and passes null in its place; activity, targetTid
         * and targetDescription are always forwarded as given.
         */
        public static void tryEnterGroupWithDefaults(IPluginLiveChat $this, Activity activity, String targetTid, String targetDescription, Function2 callback, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryEnterGroup");
            }
            $this.tryEnterGroup(activity, targetTid, targetDescription, (mask$default & 8) != 0 ? null : callback);
        }

        /**
         * Bit 4 marks exitLinkTemplate as omitted, so mask 4 leads to startGroupChat(context,
         * groupId, null).
         */
        public static void startGroupChatWithDefaults(IPluginLiveChat $this, Context context, String groupId, String exitLinkTemplate, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startGroupChat");
            }
            $this.startGroupChat(context, groupId, (mask$default & 4) != 0 ? null : exitLinkTemplate);
        }

        /**
         * Bit 4 defaults exitLinkTemplate to null and bit 8 defaults forceCreate to false; source
         * has no default. With mask 12 the call becomes startPrivateChat(context, targetUid, null,
         * false, source).
         */
        public static void startPrivateChatWithDefaults(IPluginLiveChat $this, Context context, String targetUid, String exitLinkTemplate, boolean forceCreate, String source, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startPrivateChat");
            }
            $this.startPrivateChat(context, targetUid, (mask$default & 4) != 0 ? null : exitLinkTemplate, (mask$default & 8) != 0 ? false : forceCreate, source);
        }
    }

    /**
     * 聊天消息类型
     */
    public enum ChatMsgType {
        /**
         * 房间邀请
         */
        INVITE_JOIN_ROOM(1),

        /**
         * 活动邀请
         */
        INVITE_JOIN_ACTIVITY(2),

        /**
         * 直播动态
         */
        BROADCAST_FEED(3);

        /**
         * Codes run from 1 to 3 in declaration order, INVITE_JOIN_ROOM to BROADCAST_FEED. They
         * overlap the ChatRoomMsgType codes 1 to 3, so a code alone does not say which enum it
         * came from.
         */
        ChatMsgType(int msgType) {
            this.msgType = msgType;
        }


        private final int msgType;

        public final int getMsgType() {
            return msgType;
        }
    }

    /**
     * 结果回调
     */
    public interface ChatCallback {
        /**
         * 处理回调
         *
         * @param code   码
         * @param result 结果
         */
        void onResult(int code, Map<String, ?> result);
    }
}
