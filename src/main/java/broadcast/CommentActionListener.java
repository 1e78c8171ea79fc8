/*
 * Callback interface for clicks on broadcast comments and on the replies beneath them.
 */
package broadcast;

import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList;

public interface CommentActionListener {
    /**
     * Passes the parent comment's id together with the clicked reply.
     */
    void onReplyClick(String commentId, BroadcastReplyList.ReplyItem reply);

    void onCommentClick(BroadcastCommentList.CommentItem comment);
}
