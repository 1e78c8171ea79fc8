/*
 * Base for chat message rows: wraps an IMMessage and carries the display flags that onBindView
 * reads. Items compare and hash by message uuid. onBindView fills the parts common to every row
 * (time text, name and retry visibility) through ChatMsgViewHolder, whose views are looked up once
 * by id. When the item is highlighted, onBindView also notifies the adapter given to setAdapter,
 * provided that adapter is a ChatMsgItemCallback. ViewType holds the integer row codes and MenuId
 * the menu actions.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgItemCallback;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 消息基本item
 */
public abstract class ChatMsgItem {

   /**
    * Null until setAdapter is called; onBindView uses it only for highlighted items whose adapter
    * implements ChatMsgItemCallback.
    */
   private RecyclerView.Adapter<?> adapter;

   private IMMessage message;

   private boolean timeVisible; // 时间显示

   private boolean nameVisible; // 头像显示昵称

   private boolean highlighted; // 需要高亮

   public ChatMsgItem(IMMessage message) {
      this.message = message;
   }

   public abstract int getViewType();

   protected final RecyclerView.Adapter<?> getAdapter() {
      return adapter;
   }

   public final String getMsgId() {
      return message.getUuid();
   }

   @Override
   public boolean equals(Object o) {
      String msgId = message.getUuid();
      ChatMsgItem item = o instanceof ChatMsgItem ? (ChatMsgItem) o : null;
      // The other side's uuid is taken as null when the object is not a ChatMsgItem or has no
      // message, and both uuids then go to equalsNonEmpty.
      return ExtFunctionsKt.equalsNonEmpty(msgId, item == null || item.message == null ? null : item.message.getUuid());
   }

   @Override
   public int hashCode() {
      // Needs a message with a non-null uuid; it hashes the same uuid that equals compares.
      return message.getUuid().hashCode();
   }

   public final IMMessage getMessage() {
      return message;
   }

   public final MsgTypeEnum getMsgType() {
      return message.getMsgType();
   }

   public final boolean isOutgoing() {
      return message.getDirect() == MsgDirectionEnum.Out;
   }

   public final boolean isTeamSession() {
      return message.getSessionType() == SessionTypeEnum.Team;
   }

   public final boolean isHighlighted() {
      return highlighted;
   }

   public final boolean isTimeVisible() {
      return timeVisible;
   }

   public final boolean isNameVisible() {
      return nameVisible;
   }

   public final void setAdapter(RecyclerView.Adapter<?> adapter) {
      this.adapter = adapter;
   }

   public void onBindView(ChatMsgViewHolder holder, List<Object> payloads) {
      // The time text is set on every bind even when the time view is then hidden.
      holder.getTimeView().setText(TimeUtils.formatDate(message.getTime()));
      holder.getTimeView().setVisibility(isTimeVisible() ? View.VISIBLE : View.GONE);
      holder.getNameView().setVisibility(isNameVisible() ? View.VISIBLE : View.GONE);
      // The retry view is visible only while the item is highlighted.
      holder.getRetryView().setVisibility(isHighlighted() ? View.VISIBLE : View.GONE);
      // instanceof is false for a null adapter, so an item that never received setAdapter skips
      // the callback.
      if (isHighlighted() && ((RecyclerView.Adapter<?>) adapter) instanceof ChatMsgItemCallback) {
         ((ChatMsgItemCallback) adapter).onMsgItemUpdated(this);
      }
   }

   /**
    * Swapping the message changes the uuid behind getMsgId, equals and hashCode.
    */
   public final void setMessage(IMMessage message) {
      this.message = message;
   }

   public final void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }

   public final void setTimeVisible(boolean timeVisible) {
      this.timeVisible = timeVisible;
   }

   public final void setNameVisible(boolean nameVisible) {
      this.nameVisible = nameVisible;
   }

   @Override
   public String toString() {
      // getViewType comes from the concrete subclass, so the printed viewType identifies the
      // actual item kind.
      return "ChatMsgItem, msgId:" + getMsgId() + ", msgType:" + getMsgType().name() + ", viewType: " + getViewType();
   }

   /**
    * Codes are hexadecimal: TIP is 0x1001 = 4097 and GROUP_ADD_MEMBER 0x1010 = 4112, so 0x100A
    * through 0x100F are not assigned.
    */
   public enum ViewType {
      UNKNOWN(0),
      TIP(0X1001),
      TEXT_IN(0X1002),
      TEXT_OUT(0X1003),
      INVITE_LIVE_ROOM_IN(0X1004),
      INVITE_LIVE_ROOM_OUT(0X1005),
      IMAGE_IN(0X1006),
      IMAGE_OUT(0X1007),
      INVITE_ACTIVITY_IN(0X1008),
      INVITE_ACTIVITY_OUT(0X1009),

      // 群通知
      GROUP_ADD_MEMBER(0X1010),
      GROUP_KICK_MEMBER(0X1011),
      GROUP_MEMBER_LEVEL(0X1012),
      GROUP_ADD_MANAGER(0X1013),
      GROUP_REMOVE_MANAGER(0X1014),
      GROUP_TRANSFER_OWNER(0X1015),
      GROUP_BE_DISMISSED(0X1016),
      GROUP_UPDATE_ANNOUNCEMENT_OUT(0X1017),
      GROUP_UPDATE_ANNOUNCEMENT_IN(0X1018),
      GROUP_UPDATE_INFO(0X1019),

      SHARE_BROADCAST_FEED_IN(0X1020),
      SHARE_BROADCAST_FEED_OUT(0X1021),
      FILE_IN(0X1022),
      FILE_OUT(0X1023);

      private final int viewType;

      ViewType(int vt) {
         viewType = vt;
      }

      public final int getViewType() {
         return viewType;
      }
   }

   public enum MenuId {
      MENU_ID_COPY, // 复制
      MENU_ID_SAVE, // 收藏
      MENU_ID_REPORT, // 举报
      ;
   }

   public static class ChatMsgViewHolder extends RecyclerView.ViewHolder {

      private final Context context;

      private final TextView timeView;

      private final View nameView;

      private final View retryView;

      /**
       * Unlike the other views it is not looked up in the constructor; it stays null until
       * setExtraView is called.
       */
      private View extraView;

      /**
       * The layout must contain time_view, name_view and retry_view, since onBindView calls
       * methods on all three without null checks.
       */
      public ChatMsgViewHolder(View itemView) {
         super(itemView);
         context = itemView.getContext();
         timeView = itemView.findViewById(LiveChatIds.time_view);
         nameView = itemView.findViewById(LiveChatIds.name_view);
         retryView = itemView.findViewById(LiveChatIds.retry_view);
      }

      public final Context getContext() {
         return context;
      }

      public final TextView getTimeView() {
         return timeView;
      }

      public final View getNameView() {
         return nameView;
      }

      public final View getRetryView() {
         return retryView;
      }

      public final View getExtraView() {
         return extraView;
      }

      public final void setExtraView(View view) {
         extraView = view;
      }
   }
}
