package events;

import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList;

/** Posted on the global bus when the user replied under a feed's comment (commentId). */
public final class ReplyAddedEvent {
    public final String feedId;
    public final String commentId;
    public final BroadcastReplyList.ReplyItem item;

    public ReplyAddedEvent(String feedId, String commentId, BroadcastReplyList.ReplyItem item) {
        this.feedId = feedId;
        this.commentId = commentId;
        this.item = item;
    }
}
