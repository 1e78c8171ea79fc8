package com.netease.android.cloudgame.plugin.livechat;

import android.app.Activity;

import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.TeamMember;

import app.res2.PluginBase;
import request.Request;
import result.Result;
import io.reactivex.Observable;
import app.account.model.SessionInfo;
import songlist.SongList;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ILiveChatService extends PluginBase.BaseApi {


/**
 * 聊天室成员监听函数
 */
public interface LiveChatListener {

   /**
    * Every callback has a no-op default, so implementers override only what they need. The id
    * passed is the team id the listener was registered under, which is why the member callbacks
    * carry only the account.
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

public interface SessionInfoListener {

   void onSessionInfo(SessionInfo sessionInfo);

   void onSessionListUpdated(List<SessionInfo> sessions);
}

public interface ResultCallback {
   void onResult(int resultCode, Map<String, ? extends Object> map);
}

public interface ChatRoomHistoryListener {
   void onMessagesLoaded(String sessionId, QueryDirectionEnum queryDirection, List<? extends IMMessage> messages);
}

/**
 * NormalChatMsgObserver fills the second argument from the sender account (getFromAccount), which
 * matches the doc text below rather than the parameter name.
 */
public interface ChatRoomMessageListener {
   /**
    * @param sessionId current room id
    * @param msgid     msg account
    * @param message   msg
    */
   void onReceiveMessage(String sessionId, String msgid, IMMessage message);
}

public interface ChatMsgListener {
   void onMessageUpdated(String sessionId, IMMessage message);
}

/**
 * 会话列表消息（聊天消息）变更监听
 */
public interface ConversationListener {

   default void onRecentContactList(List<? extends RecentContact> recentContactList) {
   }

   default void onRecentContactChanged(RecentContact contact) {
   }

   default void onRecentContactDeleted(String sessionId, SessionTypeEnum sessionType) {
   }
}

/**
 * 群内成员和群变化相关监听器
 * 相较于@LiveChatListener聊天内的监听器, 作用范围更大
 * 不限于单个聊天界面, 而是面向全局的群事件
 */
public interface GroupChangeListener {

   /**
    * Unlike LiveChatListener, these receive events for every team, so each call carries the team
    * id. No-op defaults apply here too.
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

public enum AntiOperator {
   CONTENT_OK,
   REPLACE,
   FORBIDDEN_SEND,
   DELEGATE_TO_SERVER
}

/**
 * Holds the result codes and map keys. The constructor is private, so callers reach the values
 * only through getters on INSTANCE. Success is 0, failure -1 and error -2.
 */
/**
 * The codes and key of a conversation query's answer (the same as {@link ResultKeys}).
 */
public final class ConversationResult {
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
}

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


Observable<Integer> fetchRoomUserCount(long chatRoomId);

void addLiveChatListener(String sessionId, LiveChatListener listener);

void addGroupChangeListener(GroupChangeListener listener);

void addSessionListener(SessionInfoListener listener);

void removeGroupChangeListener(GroupChangeListener listener);

Observable<List<SessionInfo>> fetchSessionListFrom(long earliestTime, int limit);


void shareImageToGroup(Activity activity, String sessionId);

/**
 * Either listener may be left out through DefaultImpls.addChatMsgListener$default, which passes
 * null in its place. Implementations therefore have to accept null for an omitted listener.
 */
void addChatMsgListener(String sessionId, ChatRoomMessageListener chatRoomListener,
                        final ChatMsgListener msgListener);

Observable<List<SessionInfo>> fetchSessionList(int limit);

void updateSessionInfo(SessionInfo sessionInfo, int sessionMode);

void deleteRecentContact(RecentContact recentContact);

void setTeamMode(String sessionId, int mode);

void joinSession(String sessionId, SessionTypeEnum sessionType);

void removeSessionListener(SessionInfoListener listener);

void clearSessionHistory(String sessionId, SessionTypeEnum sessionType, ResultCallback callback);

void leaveSession(String sessionId, SessionTypeEnum sessionType);

void deleteSession(String sessionId, SessionTypeEnum sessionType);

void addChatRoomMsgListener(String sessionId, ChatRoomMessageListener chatRoomListener,
                            final ChatMsgListener msgListener);

boolean isJoined(String roomId);

void sendFileMessage(String sessionId, SessionTypeEnum sessionType, File file);

void setPollInterval(long milliseconds);

void queryRoomState(int bizType, ResultCallback callback);

/**
 * Same null rule as addChatMsgListener: the $default helper passes null for whichever listener was
 * omitted.
 */
void removeChatRoomMsgListener(String sessionId, ChatRoomMessageListener chatRoomListener,
                               final ChatMsgListener msgListener);

void queryChatRoomState(long chatRoomId, long userId, int bizType, ResultCallback resultCallback);

SongList getSongList();

void sendChatRoomImageMessage(String roomId,
                              File file,
                              boolean isOrigin,
                              int width,
                              int height,
                              int size,
                              boolean replace);

void removeConversationListener(ConversationListener listener);

void markRead(String sessionId, SessionTypeEnum sessionType);

int getCacheSize();

void clearLocalSessions();

void uploadFile(final String chatId, final File file);

void removeChatMsgListener(String sessionId, ChatRoomMessageListener chatRoomListener,
                           final ChatMsgListener msgListener);

void queryMembers(String teamId, Request.Callback<List<TeamMember>> listener);

void queryMessages(final String sessionId, final SessionTypeEnum sessionType, int bizType, boolean excludeLocalMsg, ChatRoomHistoryListener... listeners);

void queryRecentContactList(String sessionId, SessionTypeEnum sessionType, CustomMsgData customMsgData);

void removeLiveChatListener(String sessionId, LiveChatListener listener);

int getUnreadCount();

void addConversationListener(ConversationListener listener);

void setSessionNick(String sessionId, String nick);

boolean isMuted(String sessionId);

void sendConversationTextMessage(String sessionId, SessionTypeEnum sessionType, String text, List<Result<Contact>> list);

void queryMessageHistory(IMMessage startMsg, int limit, long beginTimeStamp, QueryDirectionEnum direction, boolean isClearAll, ChatRoomHistoryListener... listeners);

/**
 * Static helpers. onRegister and onUnregister forward to the base API's defaults. Each $default
 * method fills omitted arguments from a bit mask and then calls the real method.
 */
final class DefaultImpls {
    public static void onRegister(ILiveChatService service) {
       PluginBase.BaseApi.CallbackHelper.onRegister(service);
    }

    public static void onUnregister(ILiveChatService service) {
       PluginBase.BaseApi.CallbackHelper.onUnregister(service);
    }

    /**
     * Bit n of the mask marks argument n as omitted, counting from 0 after the service. Here 8 is
     * bit 3, the list, which then becomes null. A non-null last argument means a super call, which
     * these helpers reject with UnsupportedOperationException.
     */
    public static void sendConversationTextMessage$default(ILiveChatService service, String sessionId, SessionTypeEnum sessionType, String text, List list, int i, java.lang.Object obj) {
       if (obj != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendConversationTextMessage");
       }
       service.sendConversationTextMessage(sessionId, sessionType, text, (i & 8) !=0 ? null : list);
    }

    /**
     * Mask bit 2 covers the room listener (argument 1) and bit 4 the message listener (argument
     * 2); an omitted one is passed as null. The session id is always passed through.
     */
    public static void removeChatMsgListener$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                          ChatMsgListener chatRoomListener, int i, java.lang.Object obj) {
       if (obj != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeChatMsgListener");
       }
       service.removeChatMsgListener(sessionId, (i & 2) != 0 ? null : chatRoomMessageListeners, (i & 4) != 0 ? null : chatRoomListener);
    }

    public static void removeChatRoomMsgListener$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                            ChatMsgListener chatRoomListener, int i, java.lang.Object obj) {
       if (obj != null) {
          throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeChatRoomMsgListener");
       }
       service.removeChatRoomMsgListener(sessionId, (i & 2) != 0 ? null : chatRoomMessageListeners, (i & 4) != 0 ? null : chatRoomListener);
    }

    public static void addChatMsgListener$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                          ChatMsgListener chatRoomListener, int i, java.lang.Object obj) {
       if (obj != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addChatMsgListener");
       }
       service.addChatMsgListener(sessionId, (i & 2) != 0 ? null : chatRoomMessageListeners, (i & 4) != 0 ? null : chatRoomListener);
    }

    public static void addChatRoomMsgListener$default(ILiveChatService service, String sessionId, ChatRoomMessageListener chatRoomMessageListeners,
                            ChatMsgListener chatRoomListener, int i, java.lang.Object obj) {
       if (obj != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addChatRoomMsgListener");
       }
       service.addChatRoomMsgListener(sessionId, (i & 2) != 0 ? null : chatRoomMessageListeners, (i & 4) != 0 ? null : chatRoomListener);
    }

    /**
     * 0x40 is bit 6, the replace flag, which defaults to false. All other arguments are passed as
     * given. For example, a mask of 0x40 with replace set to true still sends false.
     */
    public static void sendChatRoomImageMessage$default(ILiveChatService service,
                            String sessionId,
                            File file,
                            boolean b,
                            int i1,
                            int i2,
                            int i3,
                            boolean b2,
                            int i, java.lang.Object obj) {
       if (obj != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendChatRoomImageMessage");
       }
       service.sendChatRoomImageMessage(sessionId, file, b, i1, i2, i3, (i & 0x40) != 0 ? false : b2);
    }
}
}
