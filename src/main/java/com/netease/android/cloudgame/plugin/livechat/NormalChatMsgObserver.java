/*
 * Routes IM message events to listeners registered per session id and pushes draft messages
 * onward. Incoming message batches go to the session's room-message listeners, and each non-null
 * single-message update goes to the session's update listeners. An update with draft status is
 * also stored, then 500 ms later on the app's handler it is set to sending and fed back through
 * the update observer. That second pass drops it from the store and notifies the listeners again.
 */
package com.netease.android.cloudgame.plugin.livechat;

import android.os.Message;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import logging.Logger;

public final class NormalChatMsgObserver {

   private final String tag = "NormalChatMsgObserver";
   /**
    * Per-session listener sets for new messages; each map is guarded by its own monitor, and
    * HashSet values make a repeated add of one listener harmless.
    */
   private final HashMap<String, HashSet<ILiveChatService.ChatRoomMessageListener>> roomMessageListeners = new HashMap<>();
   private final HashMap<String, HashSet<ILiveChatService.ChatMsgListener>> msgListeners = new HashMap<>();
   /**
    * Messages last seen with draft status; an entry leaves when a later update shows any other
    * status.
    */
   private final HashSet<IMMessage> draftMessages = new HashSet<>();


   /**
    * containsKey followed by put creates the set on first use, so the following get never returns
    * null.
    */
   public final void addRoomMessageListener(String sessionId, ILiveChatService.ChatRoomMessageListener listener) {
      synchronized (roomMessageListeners) {
         if (!roomMessageListeners.containsKey(sessionId)) {
            roomMessageListeners.put(sessionId, new HashSet<ILiveChatService.ChatRoomMessageListener>());
         }
         HashSet<ILiveChatService.ChatRoomMessageListener> messageListenerHashSet = roomMessageListeners.get(sessionId);
         if (messageListenerHashSet != null) {
            messageListenerHashSet.add(listener);
         }
      }
   }

   public final void addMsgListener(String sessionId, ILiveChatService.ChatMsgListener listener) {
      synchronized (msgListeners) {
         if (!msgListeners.containsKey(sessionId)) {
            msgListeners.put(sessionId, new HashSet<ILiveChatService.ChatMsgListener>());
         }
         HashSet<ILiveChatService.ChatMsgListener> chatMsgListenerHashSet = msgListeners.get(sessionId);
         if (chatMsgListenerHashSet != null) {
            chatMsgListenerHashSet.add(listener);
         }
      }
   }

   private final Observer<List<IMMessage>> msgNotifyObserver = new Observer<List<IMMessage>>() {
      @Override
      public void onEvent(List<IMMessage> messages) {
         // A null list logs null and delivers nothing.
         Logger.debug(tag, "onMsgNotify, " + String.valueOf(messages == null ? null : messages.size()));
         if (messages != null) {
            for (IMMessage msg : messages) {
               Logger.debug(tag, "onMsgNotify, sessionId: " + msg.getSessionId() + ", msg from " + msg.getFromAccount() + ", msg UUId: " + msg.getUuid());
               // The lock is taken once per message, not once per batch.
               synchronized (roomMessageListeners) {
                  if (roomMessageListeners.containsKey(msg.getSessionId())) {
                     // Iterating a copy lets a listener remove itself or add another during
                     // onReceiveMessage without disturbing this loop. The second argument passed
                     // is the sender's account.
                     for (final ILiveChatService.ChatRoomMessageListener roomListener : new HashSet<ILiveChatService.ChatRoomMessageListener>(roomMessageListeners.get(msg.getSessionId()))) {
                        roomListener.onReceiveMessage(msg.getSessionId(), msg.getFromAccount(), msg);
                     }
                  }
               }
            }
         }
      }
   };

   private final Observer<IMMessage> msgUpdateObserver = new Observer<IMMessage>() {
      @Override
      public void onEvent(IMMessage message) {
         if (message != null) {
            Logger.debug(tag, "onMsgUpdate, sessionId: " + message.getSessionId() + ", msg from " + message.getFromAccount() + ", msg UUId: " + message.getUuid() + ", msg status: " + message.getStatus());
            // A draft schedules a delayed resend pass, while any other status drops the message
            // from the draft set. Listeners are told of the update in both cases.
            if (message.getStatus() == MsgStatusEnum.draft) {
               draftMessages.add(message);
               postSendDrafts();
            } else {
               draftMessages.remove(message);
            }
            notifyMsgListeners(message);
         }
      }
   };

   public final Observer<List<IMMessage>> getMsgNotifyObserver() {
      return this.msgNotifyObserver;
   }


   public final Observer<IMMessage> getMsgUpdateObserver() {
      return this.msgUpdateObserver;
   }

   // Marks pending drafts as sending and re-dispatches them through the update observer
   private final Runnable sendDraftsRunnable = new Runnable() {
      @Override
      public void run() {
         // The re-dispatch is posted rather than called inline because onEvent removes the message
         // from draftMessages, which would change the set while this loop is walking it.
         for (final IMMessage msg : draftMessages) {
            msg.setStatus(MsgStatusEnum.sending);
            CGApp.INSTANCE.getHandler().post(new Runnable() {
               @Override
               public void run() {
                  msgUpdateObserver.onEvent(msg);
               }
            });
         }
      }
   };

   private void postSendDrafts() {
      // Message.obtain with a Runnable builds a message whose callback is that runnable, so the
      // handler runs it after 500 ms. Each new draft schedules another pass, and a pass with
      // nothing pending does nothing.
      CGApp.INSTANCE.getHandler().sendMessageDelayed(
          Message.obtain(CGApp.INSTANCE.getHandler(), sendDraftsRunnable),
          500);
   }

   public final void notifyMsgListeners(IMMessage msg) {
      synchronized (msgListeners) {
         if (msgListeners.containsKey(msg.getSessionId())) {
            // Iterates a copy of the set, for the same reason as in the notify observer.
            for (final ILiveChatService.ChatMsgListener msgListener : new HashSet<ILiveChatService.ChatMsgListener>(msgListeners.get(msg.getSessionId()))) {
               msgListener.onMessageUpdated(msg.getSessionId(), msg);
            }
         }
      }
   }

   /**
    * An unknown room or absent listener changes nothing, and an emptied set stays in the map.
    */
   public final void removeRoomMessageListener(String roomId, ILiveChatService.ChatRoomMessageListener listener) {
      synchronized (roomMessageListeners) {
         HashSet<ILiveChatService.ChatRoomMessageListener> roomMessageListenerHashSet = roomMessageListeners.get(roomId);
         if (roomMessageListenerHashSet != null) {
            roomMessageListenerHashSet.remove(listener);
         }
      }
   }

   public final void removeMsgListener(String roomId, ILiveChatService.ChatMsgListener listener) {
      synchronized (msgListeners) {
         HashSet<ILiveChatService.ChatMsgListener> msgListenerHashSet = msgListeners.get(roomId);
         if (msgListenerHashSet != null) {
            msgListenerHashSet.remove(listener);
         }
      }
   }
}
