// Stand-in for the app's own server: the search screen's paths (the hot searches, and one page of the
// results of one search type), answered from what State and the other paths hold: the game catalogue,
// the open live rooms, the groups, the accounts, the broadcast feed, the published sheets and the
// activities. No shared storage is kept here, so that type finds nothing.
package appserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SearchPaths {
    private static final int HOT_COUNT = 10;

    private SearchPaths() {
    }

    static void register() {
        // HotSearchResponse: the first games of the catalogue, with their tags
        AppServer.route("GET", "/api/*/search/hot", call -> {
            List<Object> hot = new ArrayList<>();
            for (Map<String, Object> game : call.state.games(null)) {
                if (hot.size() < HOT_COUNT) {
                    hot.add(AppServer.obj("game_code", game.get("game_code"), "game_name", game.get("name"),
                            "game_tags", game.get("tags") instanceof List ? game.get("tags") : new ArrayList<>()));
                }
            }
            return AppServer.obj("total", hot.size(), "hot_searches", hot);
        });

        // SearchResultResponse: page (from 0, size a page) of what search_type finds for keyword, under the
        // type's name; games, rooms, groups and sheets by name, users by nickname or id, feeds by text,
        // activities by title
        AppServer.route("GET", "/api/*/search", call -> {
            String keyword = call.need("keyword");
            String type = call.need("search_type");
            int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0;
            int size = call.has("size") ? Integer.parseInt(call.param("size")) : 10;
            switch (type) {
                case "game": {
                    List<Object> games = new ArrayList<>();
                    for (Map<String, Object> game : call.state.games(null)) {
                        if (String.valueOf(game.get("name")).contains(keyword)) {
                            games.add(game);
                        }
                    }
                    List<Object> shown = page(games, page, size);
                    return AppServer.obj(type, AppServer.obj("display_games", shown, "games", shown));
                }
                case "room":
                    return AppServer.obj(type, AppServer.obj("rooms", LivePaths.page(call, null, keyword)));
                case "group":
                    return AppServer.obj(type, AppServer.obj("groups", page(GroupPaths.hot(call, keyword), page, size)));
                case "user": {
                    List<Object> users = new ArrayList<>();
                    for (State.Account a : call.state.accounts()) {
                        if (a.nickname.contains(keyword) || a.uid.equals(keyword)) {
                            users.add(AppServer.obj("user_id", a.uid, "yunxin_account", "yx" + a.uid,
                                    "nickname", a.nickname, "avatar", a.avatar,
                                    "relation", call.session() != null && call.state.follows(call.user().uid, a.uid) ? 1 : 0));
                        }
                    }
                    return AppServer.obj(type, AppServer.obj("users", page(users, page, size)));
                }
                case "broadcast": {
                    List<Object> feeds = new ArrayList<>();
                    synchronized (call.state) {
                        for (JsonObject feed : call.state.feeds) {
                            if (feed.has("desc") && feed.get("desc").getAsString().contains(keyword)) {
                                feeds.add(BroadcastPaths.view(call, feed));
                            }
                        }
                    }
                    return AppServer.obj(type, AppServer.obj("broadcasts", page(feeds, page, size)));
                }
                case "gy_music_sheet": {
                    List<Object> musics = new ArrayList<>();
                    SheetMusicPaths.Sheets sheets = SheetMusicPaths.of(call.state);
                    synchronized (sheets) {
                        for (Map<String, Object> sheet : sheets.sheets.values()) {
                            if (Integer.valueOf(1).equals(sheet.get("status")) && String.valueOf(sheet.get("name")).contains(keyword)) {
                                musics.add(SheetMusicPaths.view(sheets, sheet, call.session() == null ? null : call.user().uid));
                            }
                        }
                    }
                    return AppServer.obj(type, AppServer.obj("musics", page(musics, page, size)));
                }
                case "activities": {
                    List<Object> found = new ArrayList<>();
                    synchronized (call.state) {
                        for (State.Activity activity : call.state.activities.values()) {
                            if (activity.title.contains(keyword)) {
                                found.add(AppServer.obj("id", activity.id, "title", activity.title, "action_link", activity.url));
                            }
                        }
                    }
                    return AppServer.obj(type, AppServer.obj("text_style", page(found, page, size)));
                }
                case "share_storage":
                    return AppServer.obj(type, AppServer.obj("files", new ArrayList<>()));
                default:
                    throw new AppServer.ApiError(400, 400, "未知的搜索类型 " + type);
            }
        });
    }

    private static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, page) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
