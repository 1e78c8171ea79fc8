/*
 * Models one search answer as Gson maps it. Each search type's results sit under a key equal to
 * that type's SearchType.type string, and each such object maps to a SearchResult subclass that
 * holds the lists for that type. Only the types present in the answer get an object; the rest stay
 * null, so every getter here can return null. Each subclass reports its SearchType and whether all
 * of its lists are empty, and isEmptyResult walks all eight fields to decide whether anything was
 * found.
 */
package com.netease.android.cloudgame.api.search.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;
import com.netease.android.cloudgame.api.search.interfaces.ISearchService.SearchType;
import com.netease.android.cloudgame.api.share.data.ShareFileFeedInfo;
import com.netease.android.cloudgame.plugin.export.data.BannerInfo;
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo;

import java.util.ArrayList;
import java.util.List;

import model.SheetMusic;

/** One search answer: the results of the searched type, under that type's name. */
public class SearchResultResponse {

    /** The results of one search type; isDefault marks the type whose tab opens first. */
    public abstract static class SearchResult {
        /**
         * Read from is_default in each type's object; a missing key leaves it false.
         */
        @SerializedName("is_default")
        private boolean isDefault;

        /**
         * Each subclass returns a fixed constant, so code holding a SearchResult can find its type
         * without instanceof checks.
         */
        public abstract SearchType getSearchType();

        public final boolean isDefault() {
            return isDefault;
        }

        /**
         * Package-private, so only code in this package, such as isEmptyResult, can call it; each
         * subclass checks every one of its own lists.
         */
        abstract boolean isEmpty();
    }

    public static class GameResult extends SearchResult {
        /**
         * Games come in two lists, display_games and games, and the result counts as empty only
         * when both are; the lists start empty so the getters and isEmpty work when a key is
         * absent.
         */
        @SerializedName("display_games")
        private List<GameInfo> displayGames = new ArrayList<>();
        @SerializedName("games")
        private List<GameInfo> games = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.GAME;
        }

        public final List<GameInfo> getDisplayGames() {
            return displayGames;
        }

        public final List<GameInfo> getGames() {
            return games;
        }

        boolean isEmpty() {
            return displayGames.isEmpty() && games.isEmpty();
        }
    }

    public static class RoomResult extends SearchResult {
        @SerializedName("rooms")
        private List<LiveGameRoom> rooms = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.ROOM;
        }

        public final List<LiveGameRoom> getRooms() {
            return rooms;
        }

        boolean isEmpty() {
            return rooms.isEmpty();
        }
    }

    public static class UserResult extends SearchResult {
        @SerializedName("users")
        private List<DetailedUserInfo> users = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.USER;
        }

        public final List<DetailedUserInfo> getUsers() {
            return users;
        }

        boolean isEmpty() {
            return users.isEmpty();
        }
    }

    public static class GroupResult extends SearchResult {
        @SerializedName("groups")
        private List<GroupRecommendInfo> groups = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.GROUP;
        }

        public final List<GroupRecommendInfo> getGroups() {
            return groups;
        }

        boolean isEmpty() {
            return groups.isEmpty();
        }
    }

    public static class BroadcastResult extends SearchResult {
        @SerializedName("broadcasts")
        private List<BroadcastFeedItem> broadcasts = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.BROADCAST;
        }

        public final List<BroadcastFeedItem> getBroadcasts() {
            return broadcasts;
        }

        boolean isEmpty() {
            return broadcasts.isEmpty();
        }
    }

    /**
     * The JSON key "files" maps to a field with a different name, so the annotation, not the field
     * name, decides what Gson reads.
     */
    public static class ShareStorageResult extends SearchResult {
        @SerializedName("files")
        private List<ShareFileFeedInfo> shareFileFeedInfoList = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.SHARE_STORAGE;
        }

        public final List<ShareFileFeedInfo> getShareFileFeedInfoList() {
            return shareFileFeedInfoList;
        }

        boolean isEmpty() {
            return shareFileFeedInfoList.isEmpty();
        }
    }

    /**
     * Returns GY_MUSIC_SHEET, whose type string gy_music_sheet is also the key the answer stores
     * this object under.
     */
    public static class SheetMusicResult extends SearchResult {
        @SerializedName("musics")
        private List<SheetMusic> musics = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.GY_MUSIC_SHEET;
        }

        public final List<SheetMusic> getMusics() {
            return musics;
        }

        boolean isEmpty() {
            return musics.isEmpty();
        }
    }

    /** Activity entries: text rows and image banners. */
    public static class ActivitiesResult extends SearchResult {
        @SerializedName("text_style")
        private List<BannerInfo> textStyle = new ArrayList<>();
        @SerializedName("image_style")
        private List<BannerInfo> imageStyle = new ArrayList<>();

        public SearchType getSearchType() {
            return SearchType.ACTIVITIES;
        }

        public final List<BannerInfo> getTextStyle() {
            return textStyle;
        }

        public final List<BannerInfo> getImageStyle() {
            return imageStyle;
        }

        /**
         * Empty only when both the text rows and the image banners are, so an answer with banners
         * alone still counts as found.
         */
        boolean isEmpty() {
            return textStyle.isEmpty() && imageStyle.isEmpty();
        }
    }

    /**
     * Each key equals the matching SearchType.type string; a type missing from the answer leaves
     * its field null, and no field exists for SearchType.ALL.
     */
    @SerializedName("game")
    private GameResult gameResult;
    @SerializedName("room")
    private RoomResult roomResult;
    @SerializedName("user")
    private UserResult userResult;
    @SerializedName("group")
    private GroupResult groupResult;
    @SerializedName("broadcast")
    private BroadcastResult broadcastResult;
    @SerializedName("share_storage")
    private ShareStorageResult shareStorageResult;
    @SerializedName("gy_music_sheet")
    private SheetMusicResult sheetMusicResult;
    @SerializedName("activities")
    private ActivitiesResult activityResult;

    public final GameResult getGameResult() {
        return gameResult;
    }

    public final RoomResult getRoomResult() {
        return roomResult;
    }

    public final UserResult getUserResult() {
        return userResult;
    }

    public final GroupResult getGroupResult() {
        return groupResult;
    }

    public final BroadcastResult getBroadcastResult() {
        return broadcastResult;
    }

    public final ShareStorageResult getShareStorageResult() {
        return shareStorageResult;
    }

    public final SheetMusicResult getSheetMusicResult() {
        return sheetMusicResult;
    }

    public final ActivitiesResult getActivityResult() {
        return activityResult;
    }

    /** True when no type in this answer holds anything. */
    public final boolean isEmptyResult() {
        // The array lists all eight result fields; a result type left out of it would be ignored
        // here, and an answer holding only that type would read as empty.
        for (SearchResult result : new SearchResult[]{gameResult, roomResult, userResult, groupResult,
                broadcastResult, shareStorageResult, sheetMusicResult, activityResult}) {
            // Null entries are skipped, so a type absent from the answer counts as empty. For
            // example, an answer holding only a room object with one room passes over the null
            // gameResult and returns false at roomResult.
            if (result != null && !result.isEmpty()) {
                return false;
            }
        }
        // Reached when every field is null or empty, as for an answer object with no keys at all.
        return true;
    }
}
