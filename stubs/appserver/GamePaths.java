// Stand-in for the app's own server: the paths of the game library (game detail, game list and name
// search, the detail page's match and gang tabs, game reservations, the game packages' CDN, the game grid's topics, the search bar's hints, the play history, the live tab's top games, the Game tab's recommendation rows, the tips a game shows when it opens, the main page's recommendation), answered from the
// game catalogue held in State.
package appserver;

import java.util.List;
import java.util.Map;

final class GamePaths {
    private GamePaths() {
    }

    static void register() {
        // GameInfo of one game; an unknown code answers 404
        AppServer.route("GET", "/api/*/games/*", call -> {
            Map<String, Object> game = call.state.game(call.args.get(1));
            if (game == null) {
                throw new AppServer.ApiError(404, 404, "游戏不存在");
            }
            return game;
        });

        // GameInfoListResponse: one page (from 0) of the games of game_type (all without it, of a tag with one); a name search
        // (the select-game dialog's) answers the games whose name holds it, as a bare list
        AppServer.Handler gameList = call -> {
            if (call.has("name")) {
                List<Map<String, Object>> found = new java.util.ArrayList<>();
                for (Map<String, Object> game : call.state.games(call.param("game_type"))) {
                    if (String.valueOf(game.get("name")).contains(call.param("name"))) {
                        found.add(game);
                    }
                }
                return found;
            }
            List<Map<String, Object>> games = call.state.games(call.param("game_type"));
            if (call.has("tags") || call.has("tag")) { // a topic's tags, or a game picker's tag: the games that carry one of them
                List<String> tags = java.util.Arrays.asList(call.param(call.has("tags") ? "tags" : "tag").split(",\\s*"));
                games.removeIf(game -> !(game.get("tags") instanceof List) || java.util.Collections.disjoint((List<?>) game.get("tags"), tags));
            }
            int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0; // pages count from 0
            int perPage = call.has("per_page") ? Integer.parseInt(call.param("per_page")) : 20;
            int from = Math.min(games.size(), Math.max(0, page * perPage));
            return AppServer.obj("games", games.subList(from, Math.min(games.size(), from + perPage)), "total", games.size());
        };
        AppServer.route("GET", "/api/*/games", gameList);
        AppServer.route("POST", "/api/*/games", gameList); // the game lists' paging requests post their filters

        // GameRecommendResp: one page (from 0, 10 rows) of the Game tab's recommendation rows of tab_id (all
        // without it); each game of a row as its catalogue entry, shown (display_game) and opened (link_game);
        // a creative workshop row (model13) lists the workshop's tools (the "creative_workshop"/"tools" setting)
        AppServer.route("GET", "/api/*/main_recommendations_page", call -> {
            List<Map<String, Object>> rows = call.state.recommendations(call.param("tab_id"));
            int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0;
            int from = Math.min(rows.size(), Math.max(0, page * 10));
            List<Object> list = new java.util.ArrayList<>();
            for (Map<String, Object> row : rows.subList(from, Math.min(rows.size(), from + 10))) {
                List<Object> games = new java.util.ArrayList<>();
                for (Object code : (List<?>) row.get("game_codes")) {
                    Map<String, Object> game = call.state.game(String.valueOf(code));
                    if (game != null) {
                        games.add(AppServer.obj("main_recommendation_info_id", row.get("main_recommendation_id") + "-" + code,
                                "display_game", AppServer.obj("game_code", code, "name", game.get("name"), "game_type", game.get("game_type"),
                                        "recommend_small_icon", game.get("icon"), "recommend_large_icon", game.get("icon")),
                                "link_game", game));
                    }
                }
                Map<String, Object> out = AppServer.obj("main_recommendation_id", row.get("main_recommendation_id"), "title", row.get("title"),
                        "recommendation_mode", row.get("recommendation_mode"), "valid", true, "games", games);
                if ("model13".equals(row.get("recommendation_mode"))) { // the creative workshop row: its tools
                    String tools = call.state.setting("creative_workshop", "tools");
                    out.put("creative_workshops", tools == null ? new com.google.gson.JsonArray() : com.google.gson.JsonParser.parseString(tools));
                }
                list.add(out);
            }
            return AppServer.obj("recommendation_list", list, "has_more", from + 10 < rows.size());
        });

        // GameTopicData: one topic per tag that the games of game_type carry, in first-seen order
        AppServer.route("GET", "/api/*/topics", call -> {
            java.util.Set<Object> tags = new java.util.LinkedHashSet<>();
            for (Map<String, Object> game : call.state.games(call.param("game_type"))) {
                Object gameTags = game.get("tags");
                if (gameTags instanceof List) {
                    tags.addAll((List<?>) gameTags);
                }
            }
            List<Object> topics = new java.util.ArrayList<>();
            for (Object tag : tags) {
                topics.add(AppServer.obj("name", tag, "tags", java.util.Collections.singletonList(tag)));
            }
            return AppServer.obj("topics", topics);
        });

        // SearchKeywordHintsResponse: the search bar's hints, the names of the catalogue's games in order
        AppServer.route("GET", "/api/*/search/keyword-hints", call -> {
            List<Object> hints = new java.util.ArrayList<>();
            for (Map<String, Object> game : call.state.games(null)) {
                hints.add(AppServer.obj("display_keyword", game.get("name")));
            }
            return AppServer.obj("hints", hints);
        });

        // the play history: the user's game sessions, latest first, as GameCards, one page (from 0)
        AppServer.route("GET", "/api/*/users/@me/game-playing-histories", call -> {
            String uid = call.user().uid;
            List<Object> cards = new java.util.ArrayList<>();
            for (Map<String, Object> session : call.state.sessions(uid)) {
                Map<String, Object> game = call.state.game(String.valueOf(session.get("game_code")));
                cards.add(0, AppServer.obj("game_code", session.get("game_code"), "game_name", session.get("game_name"),
                        "game_type", session.get("game_type"), "game_icon", game == null ? "" : game.get("icon"),
                        "user_id", uid, "create_time", session.get("start_time")));
            }
            int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0;
            int perPage = call.has("per_page") ? Integer.parseInt(call.param("per_page")) : 12;
            int from = Math.min(cards.size(), Math.max(0, page * perPage));
            return AppServer.obj("total", cards.size(), "histories", cards.subList(from, Math.min(cards.size(), from + perPage)));
        });

        // the game packages' CDN: a published package's file; an unknown one answers 404
        AppServer.route("GET", "/cdn/games/*", call -> {
            String name = call.args.get(0);
            byte[] file = call.state.gamePackage(name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name);
            if (file == null) {
                throw new AppServer.ApiError(404, 404, "文件不存在");
            }
            return file;
        });

        // LiveTopGames: the catalogue's games
        AppServer.route("GET", "/api/*/live_room_top_games", call -> AppServer.obj("games", call.state.games(null)));

        // the game detail page (GameDetailInfo): the catalogue entry, its detail block, the tabs it shows (the game's
        // detail_tabs, else the detail tab alone) and whether it can be played (online, or by its download); an unknown code answers 1405
        AppServer.route("GET", "/api/*/game_detail/main_page_v2/*", call -> {
            Map<String, Object> game = detailedGame(call);
            List<Object> tabs = new java.util.ArrayList<>();
            Object types = game.containsKey("detail_tabs") ? game.get("detail_tabs") : java.util.Collections.singletonList("detail_info");
            for (Object type : (List<?>) types) {
                tabs.add(AppServer.obj("tab_type", type, "is_default", tabs.isEmpty()));
            }
            return AppServer.obj("game_info", game, "game_detail", gameDetail(game), "show_tabs", tabs,
                    "activity_banners", new java.util.ArrayList<>(), "enable_play", "online".equals(game.get("status")) || "download".equals(game.get("status")));
        });

        // the detail page's match tab (GameDetailMatchResp) and gang tab (GameDetailGangResp, asked by tag_code): the open
        // live rooms of the game (of every game of the tag); the match tab's events from State.gameEvents, those with an
        // activity to reserve as forecasts, the others as matches told in posts; no playbacks, gang types, news or game groups are kept here
        AppServer.route("GET", "/api/*/game_detail/event_info/*", call -> {
            String gameCode = (String) detailedGame(call).get("game_code");
            List<Object> matches = new java.util.ArrayList<>();
            List<Object> forecast = new java.util.ArrayList<>();
            synchronized (call.state) {
                for (Map<String, Object> event : call.state.gameEvents.getOrDefault(gameCode, new java.util.ArrayList<>())) {
                    (event.get("activity_id") != null ? forecast : matches).add(event);
                }
            }
            return AppServer.obj("live_rooms_in_events", LivePaths.page(call, gameCode, null),
                    "community_articles_in_events", matches, "events_forecast", forecast, "events_playback", new java.util.ArrayList<>());
        });
        AppServer.route("GET", "/api/*/game_detail/gang_info/*", call -> {
            List<Map<String, Object>> rooms = new java.util.ArrayList<>();
            for (Map<String, Object> game : call.state.games(null)) {
                if (call.args.get(1).equals(game.get("tag_code"))) {
                    rooms.addAll(LivePaths.page(call, (String) game.get("game_code"), null));
                }
            }
            return AppServer.obj("gang_types", new java.util.ArrayList<>(), "live_rooms", rooms, "news", new java.util.ArrayList<>(),
                    "forecast", new java.util.ArrayList<>(), "groups", new java.util.ArrayList<>());
        });

        // a game's reservation (GameReservationResponse, no tip): the signed-in user reserves a game under reservation
        AppServer.route("POST", "/api/*/user-reservations/*", call -> {
            Map<String, Object> game = call.state.game(call.args.get(1));
            if (game == null || !"under_reservation".equals(game.get("reservation_status"))) {
                throw new AppServer.ApiError(400, 400, "该游戏不在预约中");
            }
            synchronized (call.state) {
                call.state.reservations.computeIfAbsent(call.args.get(1), k -> new java.util.LinkedHashSet<>()).add(call.user().uid);
            }
            return AppServer.obj();
        });

        // the main page's recommendation: a trigger pushes the first of the state's recommendations to the signed-in user
        // (main_page_recommend_info) unless the user turned them off, which a dislike does
        AppServer.route("POST", "/api/*/main_page_recommend_push/trigger", call -> {
            String uid = call.user().uid;
            Map<String, Object> recommend;
            synchronized (call.state) {
                recommend = call.state.mainPageRecommends.isEmpty() || call.state.recommendsDisliked.contains(uid)
                        ? null : call.state.mainPageRecommends.get(0);
            }
            if (recommend != null) {
                PushServer.push(uid, "main_page_recommend_info", recommend);
            }
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/main_page_recommend_push/dislike", call -> {
            synchronized (call.state) {
                call.state.recommendsDisliked.add(call.user().uid);
            }
            return AppServer.obj();
        });

        // the tips a game shows when it opens (TipsData under the asked key "<game_code>_opengame"): the game's
        // frame_tips; {} for a game that has none
        AppServer.route("GET", "/api/*/frame_tips/*", call -> {
            String key = call.args.get(1);
            Map<String, Object> game = call.state.game(key.replaceFirst("_opengame$", ""));
            return game == null || game.get("frame_tips") == null ? AppServer.obj() : AppServer.obj(key, game.get("frame_tips"));
        });

        // the detail tab (GameDetailInfoResp): the game's videos and screenshots as video and image banners, its detail block
        // and its gift packs as welfares (GameDetailWelfare of type gift_pack; a row opens the game's gift pack screen)
        AppServer.route("GET", "/api/*/game_detail/detail_info/*", call -> {
            Map<String, Object> game = detailedGame(call);
            List<Object> banners = new java.util.ArrayList<>();
            for (Object url : game.get("videos") instanceof List ? (List<?>) game.get("videos") : java.util.Collections.emptyList()) {
                banners.add(AppServer.obj("carousel_type", 2, "video_url", url));
            }
            for (Object url : game.get("screenshots") instanceof List ? (List<?>) game.get("screenshots") : java.util.Collections.emptyList()) {
                banners.add(AppServer.obj("carousel_type", 3, "screenshot", url));
            }
            List<Object> welfares = new java.util.ArrayList<>();
            for (State.GiftPack pack : call.state.giftPacks.values()) {
                if (pack.gameCode.equals(game.get("game_code"))) {
                    welfares.add(AppServer.obj("title", pack.name, "button_text", "领取", "type", "gift_pack",
                            "extra", AppServer.obj("gift_pack_id", pack.id)));
                }
            }
            return AppServer.obj("media_banners", banners, "game_detail", gameDetail(game), "game_welfares", welfares);
        });
    }

    private static Map<String, Object> detailedGame(AppServer.Call call) {
        Map<String, Object> game = call.state.game(call.args.get(1));
        if (game == null) {
            throw new AppServer.ApiError(404, 1405, "游戏不存在");
        }
        return game;
    }

    /** GameDetail: name, icon, tags and the introduction fields that the game carries. */
    private static Map<String, Object> gameDetail(Map<String, Object> game) {
        return AppServer.obj("game_name", game.get("name"), "game_icon", game.get("icon"), "tag_list", game.get("tags"),
                "introduction", game.get("introduction"), "developer", game.get("developer"), "publisher", game.get("publisher"));
    }
}
