package com.netease.android.cloudgame.plugin.broadcast.model;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;

/** The recommended-topics card in the feed list; the topics are in recommendTopics. */
public class BroadcastFeedRecommendTopic extends BroadcastFeedItem {
    public BroadcastFeedRecommendTopic() {
        contentType = ContentType.TopicRecommend.type;
    }
}
