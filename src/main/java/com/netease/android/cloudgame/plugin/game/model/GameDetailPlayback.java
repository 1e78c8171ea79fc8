/*
 * One event playback entry, deserialized by Gson. The type is kept as a raw int whose values line
 * up with the ordinals of the nested Type enum. Fields named for community broadcasts (article id,
 * like and comment counts, video flag) and fields named for information items (id, link, popup,
 * click action) sit side by side on the same class. Title, image, corner mark, link and text
 * content are shared by both. Primitive fields fall back to 0 or false when their keys are
 * missing.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameDetailPlayback implements Serializable {
    /**
     * Order matters because type is compared as an ordinal: UNKNOWN is 0, BROADCAST is 1,
     * INFORMATION is 2 and H5 is 3. Inserting or reordering constants shifts what every stored int
     * means.
     */
    public enum Type {
        UNKNOWN,
        BROADCAST,
        INFORMATION,
        H5
    }

    @SerializedName(value = "playback_type")
    private int type = Type.BROADCAST.ordinal();
    @SerializedName(value = "event_playback_title")
    private String title;
    @SerializedName(value = "img_url")
    private String imageUrl;
    @SerializedName(value = "corner_mark")
    private String cornerMarkType;
    @SerializedName(value = "corner_mark_name")
    private String cornerMarkName;
    @SerializedName(value = "link")
    private String jumpLink;
    /**
     * Like and comment counts are 0 when their keys are missing.
     */
    @SerializedName(value = "like_cnt")
    private int likeCount;
    @SerializedName(value = "comment_cnt")
    private int commentCount;
    @SerializedName(value = "community_article_id")
    private String broadcastId;
    /**
     * Defaults to false when is_video_content is absent.
     */
    @SerializedName(value = "is_video_content")
    private boolean hasVideo;

    @SerializedName(value = "information_id")
    private String informationId;

    @SerializedName(value = "information_link_url")
    private String informationLink;

    @SerializedName(value = "information_popup_content")
    private String informationPopup;

    @SerializedName(value = "information_click_action")
    private String informationClickAction;

    @SerializedName(value = "text_content")
    private String content;

    public final String getBroadcastId() {
        return broadcastId;
    }

    public final int getCommentCount() {
        return commentCount;
    }

    public final String getContent() {
        return content;
    }

    public final String getCornerMarkName() {
        return cornerMarkName;
    }

    public final String getCornerMarkType() {
        return cornerMarkType;
    }

    public final boolean getHasVideo() {
        return hasVideo;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getInformationClickAction() {
        return informationClickAction;
    }

    public final String getInformationId() {
        return informationId;
    }

    public final String getInformationLink() {
        return informationLink;
    }

    public final String getInformationPopup() {
        return informationPopup;
    }

    public final String getJumpLink() {
        return jumpLink;
    }

    public final int getLikeCount() {
        return likeCount;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Returns the raw int, not the enum. Compare it with Type.X.ordinal(). Note that
     * Type.values()[getType()] throws ArrayIndexOutOfBoundsException for a value outside 0..3.
     */
    public final int getType() {
        return type;
    }

    public final void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public final void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCornerMarkName(String cornerMarkName) {
        this.cornerMarkName = cornerMarkName;
    }

    public final void setCornerMarkType(String cornerMarkType) {
        this.cornerMarkType = cornerMarkType;
    }

    public final void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setInformationClickAction(String informationClickAction) {
        this.informationClickAction = informationClickAction;
    }

    public final void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public final void setInformationLink(String informationLink) {
        this.informationLink = informationLink;
    }

    public final void setInformationPopup(String informationPopup) {
        this.informationPopup = informationPopup;
    }

    public final void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    public final void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
