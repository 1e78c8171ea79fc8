/*
 * Holds one feed post as Gson reads it from JSON, together with nested author and sheet music
 * records and the list fields. Two items count as the same post when their ids match, whatever
 * else differs. As a result, hash-based collections and list lookups treat a freshly fetched copy
 * as the old one. isUnknownContentType lets a list check a row's contentType against the
 * ContentType codes it can show.
 */
package com.netease.android.cloudgame.api.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One post of the broadcast feed: author, text, pictures, topics, links and counters. Times are in seconds. */
public class BroadcastFeedItem implements Serializable {

    /** The kind of post; {@link #type} holds the ordinal. */
    public enum Type { NORMAL, GY, SHARE_PC }

    /** How a feed row is shown; {@link #contentType} holds {@link #type}. */
    public enum ContentType {
        /**
         * The codes run from 0 to 4 with no gaps, and any server value outside them makes
         * isUnknownContentType return true.
         */
        Text(0), Image(1), TopicRecommend(2), TopicRelated(3), DividerTip(4);

        public final int type;

        ContentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** The author as the post shows them. */
    public static class AuthorInfo implements Serializable {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("avatar_frame_url")
        public String avatarFrameUrl;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("nickname_color")
        public String nicknameColor;
        @SerializedName("level")
        public int level;
        @SerializedName("is_vip")
        public boolean isVip;
        @SerializedName("is_ultimate_vip")
        public boolean isUltimateVip;
        @SerializedName("is_potential")
        public boolean isPotential;
        @SerializedName("is_playing")
        public boolean isPlaying;
    }

    /** The sheet music a post shares. */
    public static class GyMusicSheet implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("music_sheet_code")
        public String musicSheetCode;
        @SerializedName("view_type")
        public String viewType;
    }

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("content_type")
    public int contentType;
    /** The author's user id. */
    @SerializedName("author")
    public String author;
    @SerializedName("author_info")
    public AuthorInfo authorInfo;
    @SerializedName("user_rel")
    public int userRel;
    @SerializedName("desc")
    public String desc;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("edit_time")
    public long editTime;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("like_count")
    public int likeCount;
    @SerializedName("user_like")
    public boolean userLike;
    /**
     * The field is private behind isHot and setHot, but Gson still fills it from is_hot by
     * reflection.
     */
    @SerializedName("is_hot")
    private boolean hot;
    /**
     * It starts as true, so a post whose JSON has no visible key stays visible. Gson keeps field
     * initializers here because the class has a no-argument constructor.
     */
    @SerializedName("visible")
    public boolean visible = true;
    @SerializedName("game_tag_code")
    public String gameTagCode;
    @SerializedName("game_tag_name")
    public String gameTagName;
    @SerializedName("show_share_pc_tip")
    public boolean showSharePcTip;
    @SerializedName("share_pc_game_code")
    public String sharePcGameCode;
    @SerializedName("video_url")
    public String videoUrl;
    /** Urls of the pictures. */
    @SerializedName("image_list")
    public List<String> imageList = new ArrayList<>();
    /**
     * Like imageList, each list field starts empty, so a post without that key gives an empty list
     * rather than null. An explicit JSON null still sets the field to null.
     */
    @SerializedName("image_info_list")
    public List<ImageInfo> imageInfoList = new ArrayList<>();
    @SerializedName("topic_list")
    public List<String> topicList = new ArrayList<>();
    @SerializedName("link_list")
    public List<Link> linkList = new ArrayList<>();
    @SerializedName("recommend_topics")
    public List<BroadcastTopic> recommendTopics = new ArrayList<>();
    @SerializedName("gy_music_sheet")
    public GyMusicSheet gyMusicSheet;
    @SerializedName("gy_music_sheet_id")
    public String gyMusicSheetId;
    /**
     * The score is a boxed Double, so an absent score reads as null instead of 0.
     */
    @SerializedName("gy_music_sheet_score")
    public Double gyMusicSheetScore;
    @SerializedName("gy_music_sheet_score_id")
    public String gyMusicSheetScoreId;

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    /** The same post: the same feed id (a list finds a post fetched afresh by it). */
    @Override
    public boolean equals(Object other) {
        // Only id is compared, so two items whose ids are both null count as equal.
        return other instanceof BroadcastFeedItem && Objects.equals(id, ((BroadcastFeedItem) other).id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals because it is built from id alone, and it gives 0 when id is
        // null.
        return Objects.hashCode(id);
    }

    /** A content type this version does not know how to show. */
    public boolean isUnknownContentType() {
        // Looks for a ContentType whose code equals contentType. For example, 2 matches
        // TopicRecommend and gives false, while 7 matches nothing and gives true.
        for (ContentType known : ContentType.values()) {
            if (known.type == contentType) return false;
        }
        return true;
    }
}
