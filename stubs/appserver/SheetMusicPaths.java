// Stand-in for the app's own server: the sheet music paths (the square's sheet lists, a sheet, likes
// and collects, drafts and publishing, scores of performances and their history, news, the games a
// sheet code is played in, a sheet code's conf), answered from sheets kept per server state.
package appserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SheetMusicPaths {
    private SheetMusicPaths() {
    }

    /** The sheets of one server state: id -> the sheet's fields, who liked and collected it, the scores. */
    static final class Sheets {
        final Map<String, Map<String, Object>> sheets = new LinkedHashMap<>();
        final Map<String, List<String>> likes = new LinkedHashMap<>();
        final Map<String, List<String>> collects = new LinkedHashMap<>();
        final List<Map<String, Object>> scores = new ArrayList<>();
        /** News of the sheet tool: the informations list as the app reads it. */
        final List<Map<String, Object>> news = new ArrayList<>();
        int nextId = 1;
    }

    private static final Map<State, Sheets> all = new WeakHashMap<>();

    static synchronized Sheets of(State state) {
        return all.computeIfAbsent(state, s -> new Sheets());
    }

    /** A published sheet by another user, as the square lists it; its id. */
    public static String publish(State state, String creatorUid, String name, String score) {
        Sheets s = of(state);
        synchronized (s) {
            String id = String.valueOf(s.nextId++);
            s.sheets.put(id, sheet(id, creatorUid, name, score, 1));
            return id;
        }
    }

    private static Map<String, Object> sheet(String id, String creatorUid, String name, String score, int status) {
        Map<String, Object> sheet = new LinkedHashMap<>();
        sheet.put("id", id);
        sheet.put("creator_uid", creatorUid);
        sheet.put("name", name);
        sheet.put("score", score);
        sheet.put("status", status);
        sheet.put("bpm", 120);
        sheet.put("beat_size", 4);
        sheet.put("score_enabled", true); // a performance of any sheet may be scored
        sheet.put("create_time", System.currentTimeMillis() / 1000);
        return sheet;
    }

    /** The sheet as the user sees it: with the like count and the user's like and collect. */
    static Map<String, Object> view(Sheets s, Map<String, Object> sheet, String uid) {
        Map<String, Object> out = new LinkedHashMap<>(sheet);
        List<String> likes = s.likes.getOrDefault(String.valueOf(sheet.get("id")), new ArrayList<>());
        List<String> collects = s.collects.getOrDefault(String.valueOf(sheet.get("id")), new ArrayList<>());
        out.put("like_count", likes.size());
        out.put("is_liked", likes.contains(uid));
        out.put("collect_count", collects.size());
        out.put("is_collected", collects.contains(uid));
        return out;
    }

    private static Map<String, Object> need(Sheets s, String id) {
        Map<String, Object> sheet = s.sheets.get(id);
        if (sheet == null) {
            throw new AppServer.ApiError(404, 404, "乐谱不存在");
        }
        return sheet;
    }

    private static int intParam(AppServer.Call call, String name, int def) {
        return call.has(name) ? Integer.parseInt(call.param(name)) : def;
    }

    static void register() {
        // SheetMusicPage: one page (from 0) of a square tab: "user" the user's own sheets (drafts too),
        // "user_like" the liked ones, "search" the published ones whose name holds the keyword,
        // "user_followed" and "recommend" every published sheet
        AppServer.route("GET", "/api/v2/music-sheets", call -> {
            String uid = call.user().uid;
            String type = call.param("type");
            Sheets s = of(call.state);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (Map<String, Object> sheet : s.sheets.values()) {
                    String id = String.valueOf(sheet.get("id"));
                    boolean mine = uid.equals(sheet.get("creator_uid"));
                    boolean published = Integer.valueOf(1).equals(sheet.get("status"));
                    if ("user".equals(type) ? mine
                            : "user_like".equals(type) ? s.likes.getOrDefault(id, new ArrayList<>()).contains(uid)
                            : "search".equals(type) ? published && String.valueOf(sheet.get("name")).contains(call.need("keyword"))
                            : published) {
                        list.add(view(s, sheet, uid));
                    }
                }
            }
            int page = intParam(call, "page", 0);
            int size = intParam(call, "page_size", 10);
            int from = Math.min(list.size(), page * size);
            return AppServer.obj("list", list.subList(from, Math.min(list.size(), from + size)));
        });

        AppServer.route("GET", "/api/v2/music-sheets/*", call -> {
            Sheets s = of(call.state);
            synchronized (s) {
                return view(s, need(s, call.args.get(0)), call.user().uid);
            }
        });

        AppServer.route("DELETE", "/api/v2/music-sheets/*", call -> {
            Sheets s = of(call.state);
            synchronized (s) {
                if (!call.user().uid.equals(need(s, call.args.get(0)).get("creator_uid"))) {
                    throw new AppServer.ApiError(403, 403, "只能删除自己的乐谱");
                }
                s.sheets.remove(call.args.get(0));
            }
            return AppServer.obj();
        });

        for (String what : new String[]{"like", "collect"}) {
            AppServer.Handler add = call -> mark(call, what, true);
            AppServer.Handler remove = call -> mark(call, what, false);
            AppServer.route("POST", "/api/v2/music-sheets/*/" + what, add);
            AppServer.route("DELETE", "/api/v2/music-sheets/*/" + what, remove);
        }

        // A draft of the user's (a new one without an id): the sheet
        AppServer.route("POST", "/api/v2/music-sheets/drafts", call -> save(call, 0));
        // Publishes (publish 1) or keeps as a draft a sheet with its name and description: the sheet
        AppServer.route("POST", "/api/v2/music-sheets", call -> save(call, "1".equals(call.param("publish")) ? 1 : 0));

        // The score (0-100) of a performance of a sheet: {music_id, score_id}
        AppServer.route("POST", "/api/v2/music-sheets/*/scores", call -> {
            Sheets s = of(call.state);
            synchronized (s) {
                Map<String, Object> sheet = need(s, call.args.get(0));
                Map<String, Object> score = new LinkedHashMap<>();
                score.put("id", String.valueOf(s.scores.size() + 1));
                score.put("uid", call.user().uid);
                score.put("music", sheet);
                score.put("score", Double.parseDouble(call.need("score")));
                s.scores.add(0, score);
                return AppServer.obj("music_id", sheet.get("id"), "score_id", score.get("id"));
            }
        });

        // The user's scores, newest first: {"list": [ScoreHistoryItem]}
        AppServer.route("GET", "/api/v2/music-sheet-scores", call -> {
            String uid = call.user().uid;
            Sheets s = of(call.state);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (Map<String, Object> score : s.scores) {
                    if (uid.equals(score.get("uid"))) {
                        list.add(score);
                    }
                }
            }
            int page = intParam(call, "page", 0);
            int size = intParam(call, "page_size", 10);
            int from = Math.min(list.size(), page * size);
            return AppServer.obj("list", list.subList(from, Math.min(list.size(), from + size)));
        });

        AppServer.route("GET", "/api/v2/music-sheet-informations", call -> {
            Sheets s = of(call.state);
            synchronized (s) {
                return AppServer.obj("informations", new ArrayList<>(s.news));
            }
        });

        // The games a sheet code is played in: the catalogue's games
        AppServer.route("GET", "/api/v2/music-sheet-games", call -> call.state.games(null));

        // How a sheet code's sheets behave: "nsh" counts likes per game (like type 2) and shows big cards
        AppServer.route("GET", "/api/v2/music-sheet-conf", call -> "nsh".equals(call.param("music_sheet_code"))
                ? AppServer.obj("type", AppServer.obj("like_type", 2, "view_type", 2))
                : AppServer.obj("type", AppServer.obj("like_type", 3, "view_type", 1)));

        AppServer.route("POST", "/api/v2/music-sheet-plays", call -> AppServer.obj());
        AppServer.route("POST", "/api/v2/music-sheets/sync", call -> AppServer.obj());
    }

    private static Object mark(AppServer.Call call, String what, boolean on) {
        String uid = call.user().uid;
        Sheets s = of(call.state);
        synchronized (s) {
            need(s, call.args.get(0));
            List<String> users = ("like".equals(what) ? s.likes : s.collects)
                    .computeIfAbsent(call.args.get(0), k -> new ArrayList<>());
            users.remove(uid);
            if (on) {
                users.add(uid);
            }
        }
        return AppServer.obj();
    }

    private static Object save(AppServer.Call call, int status) {
        String uid = call.user().uid;
        Sheets s = of(call.state);
        synchronized (s) {
            String id = call.param("id");
            Map<String, Object> sheet;
            if (id == null || id.isEmpty()) {
                id = String.valueOf(s.nextId++);
                sheet = sheet(id, uid, call.param("name"), call.param("score"), status);
                s.sheets.put(id, sheet);
            } else {
                sheet = need(s, id);
                if (!uid.equals(sheet.get("creator_uid"))) {
                    throw new AppServer.ApiError(403, 403, "只能修改自己的乐谱");
                }
                sheet.put("status", status);
            }
            for (String key : new String[]{"name", "score", "bpm", "beat_size", "level", "description", "cover", "option_id"}) {
                if (call.has(key)) {
                    sheet.put(key, call.param(key));
                }
            }
            return view(s, sheet, uid);
        }
    }
}
