// Stand-in for the app's own server: the paths of the user's game sessions (the games playing,
// ending one, a Haima session's start parameters, and what quitting one recommends), answered from
// the sessions held in State.
// No game server runs here, so a session exists only where State was given one.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlayPaths {
    private PlayPaths() {
    }

    static void register() {
        // The signed-in user's sessions, as a list of GameSessionInfo
        AppServer.route("GET", "/api/*/users/@me/games-playing", call -> call.state.sessions(call.user().uid));

        // Ends the user's session of one game; one not playing answers 404
        AppServer.route("DELETE", "/api/*/users/@me/games-playing/*", call -> {
            if (!call.state.endSession(call.user().uid, call.args.get(1))) {
                throw new AppServer.ApiError(404, 404, "游戏未在运行");
            }
            return AppServer.obj();
        });

        // The Haima cloud's start parameters of the account's running session (none running answers
        // 404); no Haima cloud runs behind them, the SDK stand-in reports the cloud unavailable
        AppServer.route("POST", "/api/*/hmy-params", call -> {
            State.Session session = call.session();
            State.Account user = call.user();
            for (java.util.Map<String, Object> game : call.state.sessions(user.uid)) {
                if ("running".equals(game.get("status"))) {
                    return AppServer.obj("hmy_start_param", AppServer.obj("access_key_id", "local", "channel_id", "local",
                            "pkg_name", game.get("game_code"), "app_channel", "local", "c_token", call.state.randomHex(32),
                            "proto_data", "", "archived", false, "playing_time", 3600,
                            "user_id", user.uid, "user_token", session.token));
                }
            }
            throw new AppServer.ApiError(404, 404, "游戏未在运行");
        });

        // What quitting a game recommends: up to size open live rooms of the game (newest first) and
        // the topics of the posts on it; no group is kept for a game here
        AppServer.route("POST", "/api/v2/live_rooms_recommend_by_game_code", call -> {
            String gameCode = call.need("game_code");
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    JsonElement game = feed.get("game_tag_code");
                    if (game != null && game.isJsonPrimitive() && gameCode.equals(game.getAsString())
                            && feed.has("topic_list") && feed.get("topic_list").isJsonArray()) {
                        feed.getAsJsonArray("topic_list").forEach(t -> counts.merge(t.getAsString(), 1, Integer::sum));
                    }
                }
            }
            List<Object> topics = new ArrayList<>();
            counts.forEach((topic, count) -> topics.add(AppServer.obj("content", topic, "title", topic, "article_count", count)));
            return AppServer.obj("live_rooms", LivePaths.page(call, gameCode, null), "topics", topics);
        });
    }
}
