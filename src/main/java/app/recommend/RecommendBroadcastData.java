/*
 * GameInfo subtype that carries a broadcast card's type, subtitle, link URL, banner URL and feed
 * items, so it can travel through code that handles GameInfo values.
 */
package app.recommend;

import com.netease.android.cloudgame.api.broadcast.model.RecommendBroadcastFeedItem;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.Collections;
import java.util.List;

public final class RecommendBroadcastData extends GameInfo {
    private String cardType;
    private String subtitle;
    private String linkUrl;
    private String bannerUrl;
    private List<RecommendBroadcastFeedItem> feedItems;

    public RecommendBroadcastData() {
        // Every instance gets the same fixed game code, so any code that reads game codes sees one
        // constant value for all broadcast cards.
        setGameCode("client_game_code_recommend_broadcast");
        // Starts as an immutable empty list instead of null; replace it with setFeedItems instead
        // of adding to it.
        feedItems = Collections.emptyList();
    }

    public final void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public final void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public final List<RecommendBroadcastFeedItem> getFeedItems() {
        return this.feedItems;
    }

    public final String getCardType() {
        return this.cardType;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final String getBannerUrl() {
        return this.bannerUrl;
    }

    public final void setFeedItems(List<RecommendBroadcastFeedItem> feedItems) {
        this.feedItems = feedItems;
    }
}
