package events;

import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastLikeList;

/** Posted on the global bus when the user liked a feed; item is the like as the likes list shows it. */
public final class LikeEvent {
    public final String feedId;
    public final BroadcastLikeList.LikeItem item;

    public LikeEvent(String feedId, BroadcastLikeList.LikeItem item) {
        this.feedId = feedId;
        this.item = item;
    }
}
