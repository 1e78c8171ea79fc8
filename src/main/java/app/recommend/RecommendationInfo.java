package app.recommend;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

/**
 * One recommendation section. The class is not final because RecommendLiveRooms extends it.
 * Several fields (rank, delay, platforms, the tag lists) have no getter and are only stored.
 */
public class RecommendationInfo {
    @g4.c_2("create_time")
    private long createTime;
    @g4.c_2("delay")
    private int delay;
    @g4.c_2("main_recommendation_id")
    private String mainRecommendationId;
    @g4.c_2("main_recommendation_type")
    private String mainRecommendationType;
    @g4.c_2("platforms")
    private List<String> platforms;
    @g4.c_2("rank")
    private int rank;
    @g4.c_2("title")
    private String title;
    @g4.c_2("update_time")
    private int updateTime;
    @g4.c_2("valid")
    private boolean valid;
    @g4.c_2("recommendation_mode")
    private String recommendationMode;
    @g4.c_2("excluded_recommendation_tags")
    private List<String> excludedRecommendationTags;
    @g4.c_2("recommendation_tags")
    private List<String> recommendationTags;
    @g4.c_2("obj_id")
    private String objId;
    /**
     * Has no default, so getGames returns null rather than an empty list when nothing was
     * assigned.
     */
    @g4.c_2("games")
    private List<GameRecommendItem> games;
    @g4.c_2("more")
    private boolean more;
    /**
     * Has no default either, so getCreativeWorkshops can return null.
     */
    @g4.c_2("creative_workshops")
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

    /**
     * The only field of this class that callers can change after creation.
     */
    public final void setMore(boolean more) {
        this.more = more;
    }

    /**
     * One card in a section. It holds the card type, the activity and banner text, the game to
     * display and the game to open. displayGame and linkGame are separate objects with no
     * defaults, so either can be null.
     */
    public static final class GameRecommendItem {
        @g4.c_2("card_type")
        private String cardType;
        @g4.c_2("main_recommendation_info_id")
        private String mainRecommendationInfoId;
        @g4.c_2("rank")
        private int rank;
        @g4.c_2("banner")
        private String banner;

        @g4.c_2("activity_title")
        private String activityTitle;
        @g4.c_2("activity_sub_title")
        private String activitySubTitle;
        @g4.c_2("btn_text")
        private String btnText;
        @g4.c_2("activity_url")
        private String activityUrl;

        @g4.c_2("display_game")
        private DisplayGame displayGame;
        @g4.c_2("link_game")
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
         * What the card shows for a game: name, icons, jump text and tags. Only summary and
         * giftPackExits can change after creation.
         */
        public static final class DisplayGame {
            @g4.c_2("game_code")
            private String gameCode;
            @g4.c_2("jump_text")
            private String jumpText;
            @g4.c_2("jump_icon")
            private String jumpIcon;
            @g4.c_2("jump_link")
            private String jumpLink;
            @g4.c_2("jump_link_text")
            private String jumpLinkText;
            @g4.c_2("name")
            private String name;
            @g4.c_2("game_type")
            private String gameType;
            @g4.c_2("recommend_large_icon")
            private String recommendLargeIcon;
            @g4.c_2("recommend_small_icon")
            private String recommendSmallIcon;
            @g4.c_2("recommend_banner_icon")
            private String recommendBannerIcon;
            @g4.c_2("recommend_banner_intro")
            private String recommendBannerIntro;
            @g4.c_2("summary")
            private String summary;
            @g4.c_2("recommend_tags")
            private List<String> recommendTags;
            /**
             * The element type is left open, and no getter reads this field.
             */
            @g4.c_2("description")
            private List<?> description;
            @g4.c_2("gift_pack_exits")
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
         * The game that opening the card targets, with its open, reservation and download data.
         * Its open-action defaults match GameCard's: "this_game", an empty target code and empty
         * open content.
         */
        public static final class LinkGame {
            @g4.c_2("game_code")
            private String gameCode;
            @g4.c_2("game_open_action")
            private String gameOpenAction = "this_game";
            @g4.c_2("game_open_action_game_code")
            private String gameOpenActionGameCode = "";
            @g4.c_2("status")
            private String status;
            @g4.c_2("game_type")
            private String gameType;
            @g4.c_2("open_content")
            private String openContent = "";
            @g4.c_2("reservation_status")
            private String reservationStatus;
            @g4.c_2("name")
            private String name;
            @g4.c_2("game_download_info")
            private GameInfo.GameDownloadInfo gameDownloadInfo;
            @g4.c_2("is_reserved")
            private boolean isReserved;
            @g4.c_2("skip_detail_page")
            private boolean skipDetailPage;
            @g4.c_2("is_limit_time")
            private boolean isLimitTime;
            @g4.c_2("need_login_under_reservation")
            private boolean needLoginUnderReservation;
            @g4.c_2("open_type")
            private int openType;
            @g4.c_2("reservation_url")
            private String reservationUrl;
            @g4.c_2("reservation_url_mobile")
            private String reservationUrlMobile;
            @g4.c_2("reservation_count")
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
     * One creative-workshop entry: a link with an icon, a name and a corner mark. It has getters
     * only, so it is read-only once built.
     */
    public static final class CreativeWorkshop {
        @g4.c_2("link")
        private String link;
        @g4.c_2("icon")
        private String icon;
        @g4.c_2("corner_mark")
        private String cornerMark;
        @g4.c_2("name")
        private String name;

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
