package com.netease.android.cloudgame.plugin.broadcast.model;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;

/** A row with a tip that divides the feed list (after the hot feeds). */
public class BroadcastFeedDividerTip extends BroadcastFeedItem {
    public String tip;

    public BroadcastFeedDividerTip() {
        contentType = ContentType.DividerTip.type;
    }
}
