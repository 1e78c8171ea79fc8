package events;

import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList;

/** Posted on the global bus when the user commented on a feed. */
public final class CommentAddedEvent {
    public final String feedId;
    public final BroadcastCommentList.CommentItem item;

    public CommentAddedEvent(String feedId, BroadcastCommentList.CommentItem item) {
        this.feedId = feedId;
        this.item = item;
    }
}
