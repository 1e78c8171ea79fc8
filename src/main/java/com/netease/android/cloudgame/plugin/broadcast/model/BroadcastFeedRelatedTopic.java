/*
 * The feed-list row that holds a title and a list of related topics, tagged with the TopicRelated
 * content type.
 */
package com.netease.android.cloudgame.plugin.broadcast.model;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic;

import java.util.ArrayList;
import java.util.List;

/** The related-topics card in a topic's or game's feed list. */
public class BroadcastFeedRelatedTopic extends BroadcastFeedItem {
    public String title;
    /**
     * The list is final, so callers fill this instance rather than assign a new list.
     */
    public final List<BroadcastTopic> relatedTopics = new ArrayList<>();

    public BroadcastFeedRelatedTopic() {
        // The constructor sets contentType so the feed adapter picks the related-topic row for
        // this item.
        contentType = ContentType.TopicRelated.type;
    }
}
