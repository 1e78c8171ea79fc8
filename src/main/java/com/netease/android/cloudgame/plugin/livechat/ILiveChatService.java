/*
 * Declares the live-chat service contract: chat rooms, team and one-to-one conversations, group
 * notifications, unread counts and the IM account. It also holds the callback interfaces those
 * methods accept and the constants used to read their results. Callers register listeners per
 * session or room id and remove them with the matching call. Queries answer through
 * ResultCallback, ChatRoomHistoryListener, a main-thread callback or an RxJava Observable.
 * ResultKeys holds result codes and map keys, ConversationResult reads a subset of them, and
 * DefaultImpls forwards registration to PluginBase and substitutes null or false for arguments
 * picked by a bit mask.
 */
package com.netease.android.cloudgame.plugin.livechat;

import android.app.Activity;

import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.TeamMember;

import app.res2.PluginBase;
import io.reactivex.Observable;
import app.threadpool.ThreadPool;
import app.account.model.SessionInfo;
import chatroom.ChatRoomController;
import contact.ContactItem;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Extends the plugin base API, whose register and unregister hooks DefaultImpls forwards to
 * PluginBase.BaseApi.CallbackHelper.
 */
public interface ILiveChatService extends PluginBase.BaseApi {


/**
 * 聊天室成员监听函数
 */
public interface LiveChatListener {

   /**
    * Every method is an empty default, so an implementer overrides only the events it needs.
    * GroupChangeObserver calls these for the session whose id matches the event's team id, and the
    * member callbacks carry the account but not the team id.
    */
   default void onTeamUpdated(String sessionId) {
   }

   default void onTeamRemoved(String sessionId) {
   }

   default void onMemberRemoved(String account) {
   }

   default void onMemberUpdated(String account) {
   }
}

/**
 * Both methods are abstract, so every implementer must handle both a single new notification and a
 * batch update.
 */
public interface GroupNotificationListener {

   void onNewNotification(SessionInfo sessionInfo);

   void onNotificationUpdate(List<SessionInfo> sessions);
}

public interface ResultCallback {
   /**
    * For conversation queries, ConversationResult supplies the success and failure codes and the
    * keys for reading one contact or a contact list out of the map.
    */
   void onResult(int resultCode, Map<String, ? extends Object> map);
}

public interface ChatRoomHistoryListener {
   /**
    * Gets the loaded messages together with the session id and the query direction, so one
    * listener instance can tell apart results for several sessions or directions.
    */
   void onMessagesLoaded(String sessionId, QueryDirectionEnum queryDirection, List<? extends IMMessage> messages);
}

public interface ChatRoomMessageListener {
   /**
    * @param sessionId current room id
    * @param msgid     msg account
    * @param message   msg
    */
   void onReceiveMessage(String sessionId, String msgid, IMMessage message);
}

public interface ChatMsgListener {
   /**
    * NormalChatMsgObserver calls this for every non-null update of a message in the session,
    * drafts included.
    */
   void onMessageUpdated(String sessionId, IMMessage message);
}

/**
 * 会话列表消息（聊天消息）变更监听
 */
public interface ConversationListener {

   /**
    * All four callbacks default to no-ops, so implementers override only the conversation events
    * they handle.
    */
   default void onConversationChanged(List<RecentContact> recentContactList) {
   }

   default void onRecentContactChanged(RecentContact contact) {
   }

   default void onConversationDeleted(RecentContact recentContact) {
   }

   default void onSessionStateChanged(String sessionId, SessionTypeEnum sessionType) {
   }
}

/**
 * 群内成员和群变化相关监听器
 * 相较于@LiveChatListener聊天内的监听器, 作用范围更大
 * 不限于单个聊天界面, 而是面向全局的群事件
 */
public interface GroupChangeListener {

   /**
    * Also empty defaults, but unlike LiveChatListener, every callback carries the team id because
    * one instance hears events from all teams.
    */
   default void onTeamUpdated(String teamId) {
   }

   default void onTeamRemoved(String teamId) {
   }

   default void onMemberUpdated(String teamId, String account) {
   }

   default void onMemberRemoved(String teamId, String account) {
   }
}

/**
 * Plain constants; the enum declares no fields or methods.
 */
public enum AntiOperator {
   CONTENT_OK,
   REPLACE,
   FORBIDDEN_SEND,
   DELEGATE_TO_SERVER
}

/**
 * The codes and key of a conversation query's answer (the same as {@link ResultKeys}).
 */
public final class ConversationResult {
   /**
    * The private constructor leaves only the static readers. They forward to the ResultKeys
    * singleton, giving 0 for success, -1 for failure, "Recent_Contact" as the single-contact key
    * and "Recent_Contact_List" as the list key.
    */
   private ConversationResult() {
   }

   public static int successCode() {
      return ResultKeys.INSTANCE.getSuccessCode();
   }

   public static int failCode() {
      return ResultKeys.INSTANCE.getFailureCode();
   }

   public static String contactKey() {
      return ResultKeys.INSTANCE.getRecentContactKey();
   }

   public static String dataKey() {
      return ResultKeys.INSTANCE.getRecentContactListKey();
   }
}

/**
 * Singleton holding result codes (0 success, -1 failure, -2 error) and four map-key strings. The
 * constants are private, so callers reach them only through INSTANCE's getters.
 */
public final class ResultKeys {

   public static final ResultKeys INSTANCE = new ResultKeys();

   private static final int CODE_SUCCESS = 0;
   private static final int CODE_FAILURE = -1;
   private static final int CODE_ERROR = -2;

   private static final String KEY_RESULT_CODE = "Result_Code";
   private static final String KEY_CHAT_ROOM_ID = "ChatRoom_Id";
   private static final String KEY_RECENT_CONTACT_LIST = "Recent_Contact_List";
   private static final String KEY_RECENT_CONTACT = "Recent_Contact";

   private ResultKeys() {
   }

   public final int getFailureCode() {
      return CODE_FAILURE;
   }

   public final int getSuccessCode() {
      return CODE_SUCCESS;
   }

   public final int getErrorCode() {
      return CODE_ERROR;
   }

   public final String getChatRoomIdKey() {
      return KEY_CHAT_ROOM_ID;
   }

   public final String getRecentContactKey() {
      return KEY_RECENT_CONTACT;
   }

   public final String getRecentContactListKey() {
      return KEY_RECENT_CONTACT_LIST;
   }

   public final String getResultCodeKey() {
      return KEY_RESULT_CODE;
   }
}


/**
 * The varargs listener parameter accepts zero or more ChatRoomHistoryListener instances, as in the
 * two history queries that follow.
 */
void queryChatRoomHistory(String chatRoomId, long anchorTime, int limit, QueryDirectionEnum direction, ChatRoomHistoryListener... listener);

void queryNormalChatMsgHistory(IMMessage message, int limit, long anchorTime, QueryDirectionEnum direction, boolean fromServer, ChatRoomHistoryListener... listener);

void queryNormalChatMsgLast(String sessionId, SessionTypeEnum type, int lastNum, boolean fromServer, ChatRoomHistoryListener... listener);

void enterChatRoom(String roomId, ResultCallback callback);

void sendConversationText(String sessionId, SessionTypeEnum type, String text, List<ContactItem<Contact>> atContacts);

void sendCustomMessage(String sessionId, SessionTypeEnum type, CustomMsgData customMsgData);

void sendConversationImage(String sessionId, SessionTypeEnum type, File imageFile);

void updateConversation(RecentContact recentContact);

void addNormalChatListeners(String sessionId, ChatRoomMessageListener listener, ChatMsgListener updateListener);

void removeNormalChatListeners(String sessionId, ChatRoomMessageListener listener, ChatMsgListener updateListener);

void addNotificationListener(GroupNotificationListener listener);

void removeGroupNotificationListener(GroupNotificationListener listener);

boolean isInChatRoom(String roomId);

void exitChatRoom(String roomId);

boolean isJoinedTeam(String teamId);

/**
 * The only service operation with a body: by default it does nothing, so implementations need not
 * override it.
 */
default void addJoinedTeam(String teamId) {
}

void markNoticeTime(long time);

void updateNotificationStatus(SessionInfo notice, int status);

void addGroupChangeListener(GroupChangeListener listener);

void removeGroupChangeListener(GroupChangeListener listener);

void registerGroupListener(String teamId, LiveChatListener listener);

void unregisterGroupListener(String teamId, LiveChatListener listener);

void leaveTeamConversation(String teamId);

void handleTeamMemberChange(String teamId, String account);

void markMessagesRead(String sessionId, SessionTypeEnum type);

void markCurrentConversation(String sessionId, SessionTypeEnum type);

void markNotificationsRead(String sessionId, int status);

void markAllRead();

void queryGroupMemberList(String teamId, ThreadPool.MainThreadCallback<List<TeamMember>> callback);

void saveAccountName(String account, String name);

int getUnreadNoticeCount();

Observable<Integer> observeUnreadNoticeCount(long time);

Observable<List<SessionInfo>> observeMessagesByType(int type);

void sendChatRoomText(String roomId, String text, boolean fromRobot, int robotPrizeLevel, int prizeId, int prizeCount, boolean highlight);

void sendChatRoomImage(String roomId, File imageFile, boolean fromRobot, int robotPrizeLevel, int prizeId, int prizeCount, boolean highlight);

void addChatRoomListeners(String chatRoomId, ChatRoomMessageListener listener, ChatMsgListener updateListener);

void removeChatRoomListeners(String chatRoomId, ChatRoomMessageListener listener, ChatMsgListener updateListener);

ChatRoomController getChatRoomManager();

Observable<List<SessionInfo>> queryChatMessages(long time, int limit);

void queryConversationHistory(long anchorTime, long direction, int limit, ResultCallback callback);

void queryRecentConversation(String sessionId, SessionTypeEnum type, ResultCallback callback);

void queryRecentConversations(int limit, ResultCallback callback);

int getConversationTotalUnreadCount();

void clearConversation(String sessionId, SessionTypeEnum type);

void deleteConversation(String sessionId, SessionTypeEnum type);

void addConversationListeners(String sessionId, ChatRoomMessageListener messageListener, ChatMsgListener messageUpdateListener);

void addConversationListener(ConversationListener listener);

void removeConversationListener(ConversationListener listener);

void shareImageToGroup(Activity activity, String path);

void sendP2PText(String uid, String text);

void sendP2PImage(String uid, File imageFile);

void sendP2PCustomMessage(String uid, CustomMsgData customMsgData);

/** The signed-in account: bind logs its IM account in, sync brings its unread count up to date, unbind logs the IM out. */
void bindAccount(IAccountService account);

void syncAccount(IAccountService account);

void unbindAccount(IAccountService account);

/**
 * Static helpers: onRegister and onUnregister forward to PluginBase.BaseApi.CallbackHelper. Each
 * $default method checks its marker and then calls the service with some arguments replaced
 * according to mask.
 */
final class DefaultImpls {
    public static void onRegister(ILiveChatService service) {
       PluginBase.BaseApi.CallbackHelper.onRegister(service);
    }

    public static void onUnregister(ILiveChatService service) {
       PluginBase.BaseApi.CallbackHelper.onUnregister(service);
    }

    public static void removeChatRoomListeners$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                            ChatMsgListener chatRoomListener, int mask, java.lang.Object superCallMarker) {
       // Any non-null marker is refused with UnsupportedOperationException before the service is
       // called.
       if (superCallMarker != null) {
          throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeChatRoomListeners");
       }
       // Bit 2 of mask swaps the message listener for null, and bit 4 swaps the update listener.
       // Mask 6 passes null for both; mask 0 passes both as given.
       service.removeChatRoomListeners(sessionId, (mask & 2) != 0 ? null : chatRoomMessageListeners, (mask & 4) != 0 ? null : chatRoomListener);
    }

    public static void addConversationListeners$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                          ChatMsgListener chatRoomListener, int mask, java.lang.Object superCallMarker) {
       if (superCallMarker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addConversationListeners");
       }
       // Same mask rule as for removal: with mask 2, only chatRoomListener reaches
       // addConversationListeners and the message listener becomes null.
       service.addConversationListeners(sessionId, (mask & 2) != 0 ? null : chatRoomMessageListeners, (mask & 4) != 0 ? null : chatRoomListener);
    }

    public static void addChatRoomListeners$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                            ChatMsgListener chatRoomListener, int mask, java.lang.Object superCallMarker) {
       if (superCallMarker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addChatRoomListeners");
       }
       // With mask 4, the message listener is kept and null is passed as the update listener.
       service.addChatRoomListeners(sessionId, (mask & 2) != 0 ? null : chatRoomMessageListeners, (mask & 4) != 0 ? null : chatRoomListener);
    }

    public static void sendChatRoomImage$default(ILiveChatService service,
                            String sessionId,
                            File file,
                            boolean fromRobot,
                            int robotPrizeLevel,
                            int prizeId,
                            int prizeCount,
                            boolean highlight,
                            int mask, java.lang.Object superCallMarker) {
       if (superCallMarker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendChatRoomImage");
       }
       // Only bit 0x40 is read, and it forces highlight to false. Mask 0x40 with highlight true
       // still sends false; every other argument passes through unchanged.
       service.sendChatRoomImage(sessionId, file, fromRobot, robotPrizeLevel, prizeId, prizeCount, (mask & 0x40) != 0 ? false : highlight);
    }
}
}
