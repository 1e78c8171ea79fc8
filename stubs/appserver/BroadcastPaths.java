// Stand-in for the app's own server: the broadcast feed. Posts are kept newest first; the signed-in
// user publishes and edits their own. Recommend types: 0 personal (posts of the users I follow),
// 1 official (the hot posts), 2 normal and 3 signed out (every post, by page); only 2 and 3 page.
//
//   POST /api/v2/broadcast/feeds {desc, type, content_type, image_list, topic_list, link_list, ...} -> feed
//   POST /api/v2/broadcast/feeds/<id> {the same}                      -> feed (author only)
//   GET  /api/v2/broadcast/feeds/<id>                                 -> feed
//   GET  /api/v2/broadcast/recommend_feeds?type&page                  -> {feeds: [feed], has_more}
//   GET  /api/v2/broadcast/follow_feeds?last_id&include_recommend     -> [feed], older than last_id
//   GET  /api/v2/broadcast/recommend_topics?page&per_page             -> [{content, title, article_count}]
//   feed: the posted fields plus {id, author, author_info, create_time, edit_time, comment_count, like_count}
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BroadcastPaths {
    private static final int PAGE_SIZE = 10;
    /** The fields a post's author sets. */
    private static final String[] POSTED = {"desc", "type", "content_type", "image_list", "image_info_list",
            "topic_list", "link_list", "game_tag_code", "game_tag_name", "video_url", "gy_music_sheet_id"};

    private BroadcastPaths() {
    }

    static void register() {
        AppServer.route("POST", "/api/*/broadcast/feeds", call -> {
            State.Account me = call.user();
            String desc = call.param("desc");
            JsonElement images = call.raw("image_list");
            if ((desc == null || desc.trim().isEmpty()) && (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0)) {
                throw new AppServer.ApiError(400, 400, "内容不能为空");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject feed = new JsonObject();
            synchronized (call.state) {
                feed.addProperty("id", String.valueOf(call.state.nextFeedId++));
                feed.addProperty("author", me.uid);
                JsonObject author = new JsonObject();
                author.addProperty("nickname", me.nickname);
                author.addProperty("avatar", me.avatar);
                feed.add("author_info", author);
                feed.addProperty("create_time", now);
                feed.addProperty("comment_count", 0);
                feed.addProperty("like_count", 0);
                copyPosted(call, feed, now);
                call.state.feeds.add(0, feed);
            }
            return feed;
        });

        AppServer.route("POST", "/api/*/broadcast/feeds/*", call -> {
            State.Account me = call.user();
            synchronized (call.state) {
                JsonObject feed = feed(call.state, call.args.get(1));
                if (!me.uid.equals(feed.get("author").getAsString())) {
                    throw new AppServer.ApiError(403, 403, "只能编辑自己的动态");
                }
                copyPosted(call, feed, System.currentTimeMillis() / 1000);
                return feed;
            }
        });

        AppServer.route("GET", "/api/*/broadcast/feeds/*", call -> {
            synchronized (call.state) {
                return feed(call.state, call.args.get(1));
            }
        });

        AppServer.route("GET", "/api/*/broadcast/recommend_feeds", call -> {
            int type = intParam(call, "type", 2);
            int page = intParam(call, "page", 0);
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    String author = feed.get("author").getAsString();
                    if (type == 0 && call.session() != null && call.state.follows(call.user().uid, author)
                            || type == 1 && feed.has("is_hot") && feed.get("is_hot").getAsBoolean()
                            || type >= 2) {
                        found.add(feed);
                    }
                }
            }
            if (type < 2) {
                return AppServer.obj("feeds", found, "has_more", false);
            }
            int from = Math.min(page * PAGE_SIZE, found.size());
            int to = Math.min(from + PAGE_SIZE, found.size());
            return AppServer.obj("feeds", found.subList(from, to), "has_more", to < found.size());
        });

        AppServer.route("GET", "/api/*/broadcast/follow_feeds", call -> {
            State.Account me = call.user();
            String lastId = call.param("last_id");
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                boolean older = lastId == null || lastId.isEmpty();
                for (JsonObject feed : call.state.feeds) {
                    String author = feed.get("author").getAsString();
                    if (older && (call.state.follows(me.uid, author) || call.flag("include_recommend") && author.equals(me.uid))) {
                        found.add(feed);
                    }
                    older |= feed.get("id").getAsString().equals(lastId);
                }
            }
            return found.subList(0, Math.min(PAGE_SIZE, found.size()));
        });

        AppServer.route("GET", "/api/*/broadcast/recommend_topics", call -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    if (feed.has("topic_list") && feed.get("topic_list").isJsonArray()) {
                        feed.getAsJsonArray("topic_list").forEach(t -> counts.merge(t.getAsString(), 1, Integer::sum));
                    }
                }
            }
            List<Map<String, Object>> topics = new ArrayList<>();
            counts.forEach((topic, count) -> topics.add(AppServer.obj("content", topic, "title", topic, "article_count", count)));
            int perPage = intParam(call, "per_page", 18);
            int from = Math.min(intParam(call, "page", 0) * perPage, topics.size());
            return topics.subList(from, Math.min(from + perPage, topics.size()));
        });
    }

    private static void copyPosted(AppServer.Call call, JsonObject feed, long now) {
        for (String name : POSTED) {
            if (call.has(name)) {
                JsonElement value = call.raw(name);
                // numbers come back as the app's JSON wrote them (1.0); the feed keeps whole ones
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    value = new com.google.gson.JsonPrimitive(value.getAsNumber().longValue());
                }
                feed.add(name, value);
            }
        }
        feed.addProperty("edit_time", now);
    }

    private static JsonObject feed(State state, String id) {
        for (JsonObject feed : state.feeds) {
            if (feed.get("id").getAsString().equals(id)) {
                return feed;
            }
        }
        throw new AppServer.ApiError(404, 404, "动态不存在");
    }

    private static int intParam(AppServer.Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }
}
