/*
 * Base for live-room chat rows built around one ChatRoomMessage, exposing its time, uuid,
 * attachment and type. Subclasses supply the row's view type code and bind themselves into a
 * ChatRoomViewHolder with the ChatRoomMsgAdapter passed in. BallTextItem lets an item provide a
 * time and a text that may be truncated, and its DefaultImpls passes true when truncate is left
 * out.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * 直播间item
 */
public abstract class ChatRoomMsgItem {

   /**
    * Final, so an item keeps one message for its whole life, unlike ChatMsgItem, whose setMessage
    * can replace it.
    */
   private final ChatRoomMessage message;

   public ChatRoomMsgItem(ChatRoomMessage message) {
      this.message = message;
   }

   public abstract int getViewType();

   public abstract void onBindView(ChatRoomViewHolder viewHolder, ChatRoomMsgAdapter adapter);

   public final long getTime() {
      return message.getTime();
   }

   public final String getMsgId() {
      return message.getUuid();
   }

   public final MsgAttachment getAttachment() {
      return message.getAttachment();
   }

   public final MsgTypeEnum getMsgType() {
      return message.getMsgType();
   }

   /**
    * Codes are hexadecimal: MEMBER_IN is 0x1000 = 4096 and RED_PACKET_AWARD 0x1008 = 4104.
    */
   public enum ViewType {
      UNKNOWN(0),
      MEMBER_IN(0X1000),
      MEMBER_OUT(0X1001),
      TEXT(0X1002),
      GIFT(0X1003),
      // 游戏操控
      GAME_CONTROL(0X1004),
      ANNOUNCEMENT(0X1005),
      COMMON_FORMAT_TEXT(0X1006),
      IMAGE(0X1007),
      RED_PACKET_AWARD(0X1008);

      private final int viewType;

      ViewType(int vt) {
         viewType = vt;
      }

      public final int getViewType() {
         return viewType;
      }
   }

   public interface BallTextItem {
      CharSequence getBallText(boolean truncate);

      long getTime();

      // truncate 默认为 true
      final class DefaultImpls {
         /**
          * Bit 0 of mask marks truncate as omitted, and true is used in its place. With mask 1 and
          * truncate false the call gets true; with mask 0 it gets false.
          */
         public static CharSequence getBallText$default(BallTextItem item, boolean truncate, int mask, Object marker) {
            // Any non-null marker is rejected, so callers must pass null.
            if (marker != null) {
               throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBallText");
            }
            return item.getBallText((mask & 1) != 0 ? true : truncate);
         }
      }
   }

   public static class ChatRoomViewHolder extends RecyclerView.ViewHolder {

      private final Context context;

      public ChatRoomViewHolder(View itemView) {
         super(itemView);
         // The context is read once from the item view and kept for binding.
         context = itemView.getContext();
      }

      public final Context getContext() {
         return context;
      }
   }
}
