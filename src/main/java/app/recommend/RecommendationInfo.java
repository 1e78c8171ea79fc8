/*
 * Gson model for one recommendation section from the server: header fields such as title, mode and
 * a more flag, a list of game recommendation items and a list of creative-workshop entries. Each
 * GameRecommendItem pairs a DisplayGame, which holds what the card shows, with a LinkGame, which
 * holds the open, status, reservation and download data. No list has an initializer, so each one
 * is null when its key is missing from the JSON. The class is not final, and the live-room variant
 * extends it.
 */
package app.recommend;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

public class RecommendationInfo {
    @com.google.gson.annotations.SerializedName("create_time")
    private long createTime;
    @com.google.gson.annotations.SerializedName("delay")
    private int delay;
    /**
     * This id is exposed by getMainRecommendationId, and items carry their own id under
     * main_recommendation_info_id; nothing here checks that the two match.
     */
    @com.google.gson.annotations.SerializedName("main_recommendation_id")
    private String mainRecommendationId;
    @com.google.gson.annotations.SerializedName("main_recommendation_type")
    private String mainRecommendationType;
    @com.google.gson.annotations.SerializedName("platforms")
    private List<String> platforms;
    @com.google.gson.annotations.SerializedName("rank")
    private int rank;
    @com.google.gson.annotations.SerializedName("title")
    private String title;
    @com.google.gson.annotations.SerializedName("update_time")
    private int updateTime;
    @com.google.gson.annotations.SerializedName("valid")
    private boolean valid;
    /**
     * The mode string is parsed verbatim; nothing in this class checks it against a fixed set of
     * values.
     */
    @com.google.gson.annotations.SerializedName("recommendation_mode")
    private String recommendationMode;
    @com.google.gson.annotations.SerializedName("excluded_recommendation_tags")
    private List<String> excludedRecommendationTags;
    @com.google.gson.annotations.SerializedName("recommendation_tags")
    private List<String> recommendationTags;
    /**
     * Parsed as a string and returned unchanged by getObjId; it is null when the key is missing.
     */
    @com.google.gson.annotations.SerializedName("obj_id")
    private String objId;
    /**
     * Null when the JSON has no games key, so callers must check it before iterating.
     */
    @com.google.gson.annotations.SerializedName("games")
    private List<GameRecommendItem> games;
    /**
     * Parsed from JSON and also writable through setMore, so its current value may differ from
     * what the server sent.
     */
    @com.google.gson.annotations.SerializedName("more")
    private boolean more;
    /**
     * Null when creative_workshops is absent, the same as games.
     */
    @com.google.gson.annotations.SerializedName("creative_workshops")
    private List<CreativeWorkshop> creativeWorkshops;

    public final List<CreativeWorkshop> getCreativeWorkshops() {
        return this.creativeWorkshops;
    }

    public final List<GameRecommendItem> getGames() {
        return this.games;
    }

    public final String getMainRecommendationId() {
        return this.mainRecommendationId;
    }

    public final boolean getMore() {
        return this.more;
    }

    public final String getObjId() {
        return this.objId;
    }

    public final String getRecommendationMode() {
        return this.recommendationMode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setMore(boolean more) {
        this.more = more;
    }

    /**
     * One entry of the games list. It holds plain text and URL fields for a banner, button and
     * activity, plus two nested objects. displayGame carries presentation data and linkGame
     * carries open, reservation and download data. Each nested object has its own game code, so
     * nothing here forces them to name the same game.
     */
    public static final class GameRecommendItem {
        /**
         * Free-form string as sent; this class does not validate it, so code that compares it must
         * handle unknown or null values.
         */
        @com.google.gson.annotations.SerializedName("card_type")
        private String cardType;
        @com.google.gson.annotations.SerializedName("main_recommendation_info_id")
        private String mainRecommendationInfoId;
        @com.google.gson.annotations.SerializedName("rank")
        private int rank;
        @com.google.gson.annotations.SerializedName("banner")
        private String banner;

        @com.google.gson.annotations.SerializedName("activity_title")
        private String activityTitle;
        @com.google.gson.annotations.SerializedName("activity_sub_title")
        private String activitySubTitle;
        @com.google.gson.annotations.SerializedName("btn_text")
        private String btnText;
        @com.google.gson.annotations.SerializedName("activity_url")
        private String activityUrl;

        @com.google.gson.annotations.SerializedName("display_game")
        private DisplayGame displayGame;
        /**
         * Null when link_game is missing. It is parsed independently of displayGame, so an item
         * can have either, both or neither.
         */
        @com.google.gson.annotations.SerializedName("link_game")
        private LinkGame linkGame;

        public final String getActivitySubTitle() {
            return this.activitySubTitle;
        }

        public final String getActivityTitle() {
            return this.activityTitle;
        }

        public final String getActivityUrl() {
            return this.activityUrl;
        }

        public final String getBanner() {
            return this.banner;
        }

        public final String getBtnText() {
            return this.btnText;
        }

        public final String getCardType() {
            return this.cardType;
        }

        public final DisplayGame getDisplayGame() {
            return this.displayGame;
        }

        public final LinkGame getLinkGame() {
            return this.linkGame;
        }

        public final String getMainRecommendationInfoId() {
            return this.mainRecommendationInfoId;
        }

        /**
         * Presentation data for a card: name, large, small and banner icons, banner intro,
         * summary, tags and jump text, icon and link. Summary and the gift-pack flag are the only
         * fields with setters, so they can be filled in or replaced after parsing.
         */
        public static final class DisplayGame {
            @com.google.gson.annotations.SerializedName("game_code")
            private String gameCode;
            @com.google.gson.annotations.SerializedName("jump_text")
            private String jumpText;
            @com.google.gson.annotations.SerializedName("jump_icon")
            private String jumpIcon;
            @com.google.gson.annotations.SerializedName("jump_link")
            private String jumpLink;
            @com.google.gson.annotations.SerializedName("jump_link_text")
            private String jumpLinkText;
            @com.google.gson.annotations.SerializedName("name")
            private String name;
            @com.google.gson.annotations.SerializedName("game_type")
            private String gameType;
            @com.google.gson.annotations.SerializedName("recommend_large_icon")
            private String recommendLargeIcon;
            @com.google.gson.annotations.SerializedName("recommend_small_icon")
            private String recommendSmallIcon;
            @com.google.gson.annotations.SerializedName("recommend_banner_icon")
            private String recommendBannerIcon;
            @com.google.gson.annotations.SerializedName("recommend_banner_intro")
            private String recommendBannerIntro;
            @com.google.gson.annotations.SerializedName("summary")
            private String summary;
            /**
             * Null, not empty, when the key is missing.
             */
            @com.google.gson.annotations.SerializedName("recommend_tags")
            private List<String> recommendTags;
            /**
             * The element type is left open, so Gson fills the list with its default mapping for
             * untyped JSON: strings, doubles, booleans, maps or lists.
             */
            @com.google.gson.annotations.SerializedName("description")
            private List<?> description;
            @com.google.gson.annotations.SerializedName("gift_pack_exits")
            private boolean giftPackExits;

            public final String getGameCode() {
                return this.gameCode;
            }

            public final String getGameType() {
                return this.gameType;
            }

            public final boolean getGiftPackExits() {
                return this.giftPackExits;
            }

            public final String getJumpIcon() {
                return this.jumpIcon;
            }

            public final String getJumpLink() {
                return this.jumpLink;
            }

            public final String getJumpLinkText() {
                return this.jumpLinkText;
            }

            public final String getJumpText() {
                return this.jumpText;
            }

            public final String getName() {
                return this.name;
            }

            public final String getRecommendBannerIcon() {
                return this.recommendBannerIcon;
            }

            public final String getRecommendBannerIntro() {
                return this.recommendBannerIntro;
            }

            public final String getRecommendLargeIcon() {
                return this.recommendLargeIcon;
            }

            public final String getRecommendSmallIcon() {
                return this.recommendSmallIcon;
            }

            public final List<String> getRecommendTags() {
                return this.recommendTags;
            }

            public final String getSummary() {
                return this.summary;
            }

            public final void setGiftPackExits(boolean giftPackExits) {
                this.giftPackExits = giftPackExits;
            }

            public final void setSummary(String summary) {
                this.summary = summary;
            }
        }

        /**
         * Data for opening or reserving the linked game: open action and its target game code,
         * status, type, open type and content, reservation state, count and URLs, and download
         * info. Only part of it has getters.
         */
        public static final class LinkGame {
            @com.google.gson.annotations.SerializedName("game_code")
            private String gameCode;
            /**
             * Like gameOpenActionGameCode and openContent, this field has a default that Gson
             * keeps when the key is missing, because the implicit no-arg constructor runs the
             * initializer; an explicit JSON null replaces it.
             */
            @com.google.gson.annotations.SerializedName("game_open_action")
            private String gameOpenAction = "this_game";
            @com.google.gson.annotations.SerializedName("game_open_action_game_code")
            private String gameOpenActionGameCode = "";
            @com.google.gson.annotations.SerializedName("status")
            private String status;
            @com.google.gson.annotations.SerializedName("game_type")
            private String gameType;
            @com.google.gson.annotations.SerializedName("open_content")
            private String openContent = "";
            @com.google.gson.annotations.SerializedName("reservation_status")
            private String reservationStatus;
            @com.google.gson.annotations.SerializedName("name")
            private String name;
            /**
             * Reuses GameInfo's nested download-info type, so the JSON object is parsed with that
             * class's own field mapping; it is null when absent.
             */
            @com.google.gson.annotations.SerializedName("game_download_info")
            private GameInfo.GameDownloadInfo gameDownloadInfo;
            /**
             * Primitive booleans read false, and numbers read 0, when their keys are missing, so a
             * missing flag cannot be told apart from an explicit false.
             */
            @com.google.gson.annotations.SerializedName("is_reserved")
            private boolean isReserved;
            @com.google.gson.annotations.SerializedName("skip_detail_page")
            private boolean skipDetailPage;
            @com.google.gson.annotations.SerializedName("is_limit_time")
            private boolean isLimitTime;
            @com.google.gson.annotations.SerializedName("need_login_under_reservation")
            private boolean needLoginUnderReservation;
            @com.google.gson.annotations.SerializedName("open_type")
            private int openType;
            @com.google.gson.annotations.SerializedName("reservation_url")
            private String reservationUrl;
            @com.google.gson.annotations.SerializedName("reservation_url_mobile")
            private String reservationUrlMobile;
            /**
             * Held as a long, so counts beyond the int range parse without overflow.
             */
            @com.google.gson.annotations.SerializedName("reservation_count")
            private long reservationCount;

            public final GameInfo.GameDownloadInfo getGameDownloadInfo() {
                return this.gameDownloadInfo;
            }

            public final String getGameCode() {
                return this.gameCode;
            }

            public final String getGameOpenAction() {
                return this.gameOpenAction;
            }

            public final String getGameOpenActionGameCode() {
                return this.gameOpenActionGameCode;
            }

            public final String getStatus() {
                return this.status;
            }

            public final String getGameType() {
                return this.gameType;
            }

            public final String getOpenContent() {
                return this.openContent;
            }

            public final int getOpenType() {
                return this.openType;
            }

            public final long getReservationCount() {
                return this.reservationCount;
            }

            public final String getReservationStatus() {
                return this.reservationStatus;
            }

            public final boolean getSkipDetailPage() {
                return this.skipDetailPage;
            }

            public final boolean getIsLimitTime() {
                return this.isLimitTime;
            }

            public final boolean getIsReserved() {
                return this.isReserved;
            }
        }
    }

    /**
     * One creative-workshop entry: link, icon, corner mark, name, and short and full introduction
     * texts. All are strings, and each is null when absent.
     */
    public static final class CreativeWorkshop {
        @com.google.gson.annotations.SerializedName("link")
        private String link;
        @com.google.gson.annotations.SerializedName("icon")
        private String icon;
        @com.google.gson.annotations.SerializedName("corner_mark")
        private String cornerMark;
        @com.google.gson.annotations.SerializedName("name")
        private String name;
        @com.google.gson.annotations.SerializedName("simple_introduction")
        private String simpleIntroduction;
        @com.google.gson.annotations.SerializedName("introduction")
        private String introduction;

        public final String getSimpleIntroduction() {
            return this.simpleIntroduction;
        }

        public final String getIntroduction() {
            return this.introduction;
        }

        public final String getCornerMark() {
            return this.cornerMark;
        }

        public final String getIcon() {
            return this.icon;
        }

        public final String getLink() {
            return this.link;
        }

        public final String getName() {
            return this.name;
        }
    }
}
