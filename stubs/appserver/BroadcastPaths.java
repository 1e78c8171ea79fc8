// Stand-in for the app's own server: the broadcast feed. Posts are kept newest first; the signed-in
// user publishes, edits and deletes their own, comments, replies and likes. Recommend types: 0 personal
// (posts of the users I follow), 1 official (the hot posts), 2 normal and 3 signed out (every post, by
// page); only 2 and 3 page. like_type 0 likes a feed, 1 a comment or reply.
//
//   POST   /api/v2/community/broadcasts {desc, type, content_type, image_list, topic_list, link_list, ...} -> feed
//   POST   /api/v2/community/broadcasts/<id> {the same}                 -> feed (author only)
//   GET    /api/v2/community/broadcasts/<id>                            -> feed
//   DELETE /api/v2/community/broadcasts/<id>                            -> {} (author only)
//   GET    /api/v2/community/recommend_broadcasts?type&page             -> {feeds: [feed], has_more}
//   GET    /api/v2/community/follow_broadcasts?last_id&include_recommend -> [feed], older than last_id
//   GET    /api/v2/community/recommend_topics?page&per_page             -> [{content, title, article_count}]
//   GET    /api/v2/community/topic?topic                                -> {content, title, article_count, user_count}
//   GET    /api/v2/community/related_topics?topic&game_code             -> [topic] posted with that topic or on that game
//   GET    /api/v2/community/broadcast_list?topic&user_id&game_code&filter_type&hot&exclude_ids&start_id&page&per_page
//                                                                       -> [feed], newest first (filter_type -1: all)
//   POST   /api/v2/community/comments {obj_id, content, img_url}        -> {msg, item: comment}
//   POST   /api/v2/community/replies {comment_id, obj_user_id, reply_id, content, img_url} -> {msg, item: reply}
//   POST   /api/v2/community/comment_list/<page>/<size>?obj_id          -> {total, data: [comment]}  (page from 0)
//   POST   /api/v2/community/likes {like_type, obj_id}                  -> {item: {id, user_id, user_info, update_time}}
//   DELETE /api/v2/community/likes {like_type, obj_id}                  -> {}
//   POST   /api/v2/community/like_list/<page>/<size>?like_type&obj_id   -> {total, data: [like]}
//   GET    /api/v2/community/recommend_topic_broadcasts?pos             -> [card] one a topic, rows 3, 6, 9...
//   GET    /api/v2/community/recommend_topic_broadcasts/<topic>         -> card
//   POST   /api/v2/community/share_groups {obj_id, group_tids}          -> {} (signed in)
//   GET|POST /api/v2/community-upload-tokens                            -> {token}, good for one upload (signed in)
//   GET|POST /api/v2/upload-tokens (the app's other uploads: wardrobe, group icon, ...) -> the same
//   POST   /upload/<bucket> (the file's bytes, X-Upload-Token)          -> {url}: <base>/files/<name>, which serves it
//   card: {row, id, title, sub_title, jump_topic, broadcast_list: [feed + game_code]} (at most 6 feeds of the topic)
//   feed: the posted fields plus {id, author, author_info, create_time, edit_time, comment_count, like_count, user_like}
//         and, for a shared sheet (gy_music_sheet_id), gy_music_sheet {id, name}
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BroadcastPaths {
    private static final int PAGE_SIZE = 10;
    /** The fields a post's author sets. */
    private static final String[] POSTED = {"desc", "type", "content_type", "image_list", "image_info_list",
            "topic_list", "link_list", "game_tag_code", "game_tag_name", "video_url", "gy_music_sheet_id",
            "gy_music_sheet_score_id"};

    private BroadcastPaths() {
    }

    static void register() {
        AppServer.route("POST", "/api/*/community/broadcasts", call -> {
            State.Account me = call.user();
            String desc = call.param("desc");
            JsonElement images = call.raw("image_list");
            if ((desc == null || desc.trim().isEmpty()) && (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0)
                    && !call.has("gy_music_sheet_id") && !call.has("gy_music_sheet_score_id")) { // a sheet or a score is the post's content
                throw new AppServer.ApiError(400, 400, "内容不能为空");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject feed = new JsonObject();
            synchronized (call.state) {
                feed.addProperty("id", String.valueOf(call.state.nextFeedId++));
                feed.addProperty("author", me.uid);
                feed.add("author_info", userInfo(me));
                feed.addProperty("create_time", now);
                copyPosted(call, feed, now);
                call.state.feeds.add(0, feed);
                return view(call, feed);
            }
        });

        AppServer.route("POST", "/api/*/community/broadcasts/*", call -> {
            synchronized (call.state) {
                JsonObject feed = ownFeed(call);
                copyPosted(call, feed, System.currentTimeMillis() / 1000);
                return view(call, feed);
            }
        });

        AppServer.route("DELETE", "/api/*/community/broadcasts/*", call -> {
            synchronized (call.state) {
                call.state.feeds.remove(ownFeed(call));
                call.state.comments.remove(call.args.get(1));
                return AppServer.obj();
            }
        });

        AppServer.route("GET", "/api/*/community/broadcasts/*", call -> {
            synchronized (call.state) {
                return view(call, feed(call.state, call.args.get(1)));
            }
        });

        AppServer.route("GET", "/api/*/community/recommend_broadcasts", call -> {
            int type = intParam(call, "type", 2);
            int page = intParam(call, "page", 0);
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    String author = feed.get("author").getAsString();
                    if (type == 0 && call.session() != null && call.state.follows(call.user().uid, author)
                            || type == 1 && feed.has("is_hot") && feed.get("is_hot").getAsBoolean()
                            || type >= 2) {
                        found.add(view(call, feed));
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

        AppServer.route("GET", "/api/*/community/follow_broadcasts", call -> {
            State.Account me = call.user();
            String lastId = call.param("last_id");
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                boolean older = lastId == null || lastId.isEmpty();
                for (JsonObject feed : call.state.feeds) {
                    String author = feed.get("author").getAsString();
                    if (older && (call.state.follows(me.uid, author) || call.flag("include_recommend") && author.equals(me.uid))) {
                        found.add(view(call, feed));
                    }
                    older |= feed.get("id").getAsString().equals(lastId);
                }
            }
            return found.subList(0, Math.min(PAGE_SIZE, found.size()));
        });

        AppServer.route("GET", "/api/*/community/recommend_topics", call -> {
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

        AppServer.route("GET", "/api/*/community/recommend_topic_broadcasts", call -> {
            List<String> topics = new ArrayList<>();
            List<Map<String, Object>> cards = new ArrayList<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    if (feed.has("topic_list") && feed.get("topic_list").isJsonArray()) {
                        feed.getAsJsonArray("topic_list").forEach(t -> {
                            if (!topics.contains(t.getAsString())) topics.add(t.getAsString());
                        });
                    }
                }
                for (String topic : topics) {
                    cards.add(topicCard(call, topic, 3 * (cards.size() + 1)));
                }
            }
            return cards;
        });

        AppServer.route("GET", "/api/*/community/recommend_topic_broadcasts/*", call -> {
            synchronized (call.state) {
                return topicCard(call, call.args.get(1), 0);
            }
        });

        AppServer.route("POST", "/api/*/community/share_groups", call -> {
            call.user();
            call.need("obj_id");
            call.need("group_tids");
            return new JsonObject();
        });

        AppServer.route("GET", "/api/*/community/topic", call -> {
            String topic = call.need("topic");
            int articles = 0;
            java.util.Set<String> users = new java.util.HashSet<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    if (hasTopic(feed, topic)) {
                        articles++;
                        users.add(feed.get("author").getAsString());
                    }
                }
            }
            return AppServer.obj("content", topic, "title", topic, "article_count", articles, "user_count", users.size());
        });

        AppServer.route("GET", "/api/*/community/related_topics", call -> {
            String topic = call.param("topic");
            String gameCode = call.param("game_code");
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (call.state) {
                for (JsonObject feed : call.state.feeds) {
                    if (hasTopic(feed, topic) || gameCode != null && !gameCode.isEmpty() && feed.has("game_tag_code")
                            && gameCode.equals(feed.get("game_tag_code").getAsString()) && feed.has("topic_list")) {
                        feed.getAsJsonArray("topic_list").forEach(t -> counts.merge(t.getAsString(), 1, Integer::sum));
                    }
                }
            }
            counts.remove(topic);
            List<Map<String, Object>> topics = new ArrayList<>();
            counts.forEach((t, count) -> topics.add(AppServer.obj("content", t, "title", t, "article_count", count)));
            return topics;
        });

        AppServer.route("GET", "/api/*/community/broadcast_list", call -> {
            String topic = call.param("topic");
            String userId = call.param("user_id");
            String gameCode = call.param("game_code");
            String startId = call.param("start_id");
            int filterType = intParam(call, "filter_type", -1);
            List<String> exclude = call.has("exclude_ids") ? java.util.Arrays.asList(call.param("exclude_ids").split(",")) : new ArrayList<>();
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                boolean after = startId == null;
                for (JsonObject feed : call.state.feeds) {
                    if (after && (topic == null || hasTopic(feed, topic))
                            && (userId == null || userId.equals(feed.get("author").getAsString()))
                            && (gameCode == null || feed.has("game_tag_code") && gameCode.equals(feed.get("game_tag_code").getAsString()))
                            && (filterType < 0 || feed.has("type") && feed.get("type").getAsInt() == filterType)
                            && (!call.flag("hot") || feed.has("is_hot") && feed.get("is_hot").getAsBoolean())
                            && !exclude.contains(feed.get("id").getAsString())) {
                        found.add(view(call, feed));
                    }
                    after |= feed.get("id").getAsString().equals(startId);
                }
            }
            int perPage = intParam(call, "per_page", PAGE_SIZE);
            int from = Math.min(intParam(call, "page", 0) * perPage, found.size());
            return found.subList(from, Math.min(from + perPage, found.size()));
        });

        AppServer.route("POST", "/api/*/community/comments", call -> {
            State.Account me = call.user();
            synchronized (call.state) {
                JsonObject feed = feed(call.state, call.need("obj_id"));
                JsonObject comment = newComment(call, me);
                comment.add("replies", new JsonArray());
                call.state.comments.computeIfAbsent(feed.get("id").getAsString(), k -> new ArrayList<>()).add(0, comment);
                return AppServer.obj("msg", "评论成功", "item", commentView(call, comment));
            }
        });

        AppServer.route("POST", "/api/*/community/replies", call -> {
            State.Account me = call.user();
            synchronized (call.state) {
                JsonObject comment = comment(call.state, call.need("comment_id"));
                JsonObject reply = newComment(call, me);
                reply.addProperty("obj_id", comment.get("id").getAsString());
                State.Account to = call.state.accountByUid(call.param("obj_user_id"));
                if (to != null) {
                    reply.addProperty("obj_user_id", to.uid);
                    reply.add("comment_user_info", userInfo(to));
                }
                comment.getAsJsonArray("replies").add(reply);
                return AppServer.obj("msg", "回复成功", "item", commentView(call, reply));
            }
        });

        AppServer.route("POST", "/api/*/community/comment_list/*/*", call -> {
            int page = Integer.parseInt(call.args.get(1));
            int size = Integer.parseInt(call.args.get(2));
            List<JsonObject> found = new ArrayList<>();
            synchronized (call.state) {
                for (JsonObject comment : call.state.comments.getOrDefault(call.need("obj_id"), new ArrayList<>())) {
                    found.add(commentView(call, comment));
                }
            }
            int from = Math.min(page * size, found.size());
            return AppServer.obj("total", found.size(), "data", found.subList(from, Math.min(from + size, found.size())));
        });

        AppServer.route("POST", "/api/*/community/likes", call -> {
            State.Account me = call.user();
            long now = System.currentTimeMillis() / 1000;
            synchronized (call.state) {
                String objId = call.need("obj_id");
                if (intParam(call, "like_type", 0) == 0) {
                    feed(call.state, objId);
                } else {
                    comment(call.state, objId);
                }
                call.state.likes.computeIfAbsent(likeKey(call), k -> new LinkedHashMap<>()).putIfAbsent(me.uid, now);
                return AppServer.obj("item", AppServer.obj("id", likeKey(call) + ":" + me.uid, "user_id", me.uid, "user_info", userInfo(me), "update_time", now));
            }
        });

        AppServer.route("DELETE", "/api/*/community/likes", call -> {
            State.Account me = call.user();
            synchronized (call.state) {
                Map<String, Long> likers = call.state.likes.get(likeKey(call));
                if (likers != null) {
                    likers.remove(me.uid);
                }
                return AppServer.obj();
            }
        });

        AppServer.route("POST", "/api/*/community/like_list/*/*", call -> {
            int page = Integer.parseInt(call.args.get(1));
            int size = Integer.parseInt(call.args.get(2));
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (call.state) {
                call.state.likes.getOrDefault(likeKey(call), new LinkedHashMap<>()).forEach((uid, since) ->
                        found.add(0, AppServer.obj("id", likeKey(call) + ":" + uid, "user_id", uid, "user_info", userInfo(call.state.accountByUid(uid)), "update_time", since)));
            }
            int from = Math.min(page * size, found.size());
            return AppServer.obj("total", found.size(), "data", found.subList(from, Math.min(from + size, found.size())));
        });

        // an image upload (a post's, a comment's, a group's icon): a one-time token for the signed-in user, the file posted to this
        // server with it (X-Upload-Token), answered with the URL it is served back at
        AppServer.Handler uploadToken = call -> {
            String token = call.state.randomHex(32);
            synchronized (call.state) {
                call.state.uploadTokens.put(token, call.user().uid);
            }
            return AppServer.obj("token", token);
        };
        AppServer.route("GET", "/api/*/community-upload-tokens", uploadToken);
        AppServer.route("POST", "/api/*/community-upload-tokens", uploadToken);
        AppServer.route("GET", "/api/*/upload-tokens", uploadToken);
        AppServer.route("POST", "/api/*/upload-tokens", uploadToken);
        AppServer.route("POST", "/upload/*", call -> {
            String name;
            synchronized (call.state) {
                String uid = call.state.uploadTokens.remove(String.valueOf(call.header("X-Upload-Token")));
                if (uid == null || call.body.length == 0) {
                    throw new AppServer.ApiError(403, 403, "上传凭证无效");
                }
                name = call.args.get(0) + "-" + uid + "-" + call.state.randomHex(8);
                call.state.uploads.put(name, call.body);
            }
            return AppServer.obj("url", System.getProperty(AppServer.BASE_URL_PROPERTY) + "/files/" + name);
        });
        AppServer.route("GET", "/files/*", call -> {
            byte[] file;
            synchronized (call.state) {
                file = call.state.uploads.get(call.args.get(0));
            }
            if (file == null) {
                throw new AppServer.ApiError(404, 404, "文件不存在");
            }
            return file;
        });
    }

    private static void copyPosted(AppServer.Call call, JsonObject feed, long now) {
        for (String name : POSTED) {
            if (call.has(name)) {
                JsonElement value = call.raw(name);
                // numbers come back as the app's JSON wrote them (1.0); the feed keeps whole ones
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    value = new JsonPrimitive(value.getAsNumber().longValue());
                }
                feed.add(name, value);
            }
        }
        feed.addProperty("edit_time", now);
    }

    /** A feed as the caller sees it: with its counts and whether the caller likes it. */
    static JsonObject view(AppServer.Call call, JsonObject feed) {
        JsonObject view = feed.deepCopy();
        String id = feed.get("id").getAsString();
        Map<String, Long> likers = call.state.likes.getOrDefault("0:" + id, new LinkedHashMap<>());
        int comments = 0;
        for (JsonObject comment : call.state.comments.getOrDefault(id, new ArrayList<>())) {
            comments += 1 + comment.getAsJsonArray("replies").size();
        }
        view.addProperty("comment_count", comments);
        view.addProperty("like_count", likers.size());
        view.addProperty("user_like", call.session() != null && likers.containsKey(call.user().uid));
        if (feed.has("gy_music_sheet_id")) { // a shared sheet: its name, as the post shows it
            SheetMusicPaths.Sheets sheets = SheetMusicPaths.of(call.state);
            synchronized (sheets) {
                Map<String, Object> sheet = sheets.sheets.get(feed.get("gy_music_sheet_id").getAsString());
                if (sheet != null) {
                    JsonObject shared = new JsonObject();
                    shared.addProperty("id", String.valueOf(sheet.get("id")));
                    shared.addProperty("name", String.valueOf(sheet.get("name")));
                    view.add("gy_music_sheet", shared);
                }
            }
        }
        return view;
    }

    private static JsonObject commentView(AppServer.Call call, JsonObject comment) {
        JsonObject view = comment.deepCopy();
        Map<String, Long> likers = call.state.likes.getOrDefault("1:" + comment.get("id").getAsString(), new LinkedHashMap<>());
        view.addProperty("like_count", likers.size());
        view.addProperty("user_like", call.session() != null && likers.containsKey(call.user().uid));
        if (view.has("replies")) {
            JsonArray replies = new JsonArray();
            comment.getAsJsonArray("replies").forEach(r -> replies.add(commentView(call, r.getAsJsonObject())));
            view.add("replies", replies);
        }
        return view;
    }

    private static Map<String, Object> topicCard(AppServer.Call call, String topic, int row) {
        JsonArray feeds = new JsonArray();
        for (JsonObject feed : call.state.feeds) {
            if (hasTopic(feed, topic) && feeds.size() < 6) {
                JsonObject item = view(call, feed);
                if (feed.has("game_tag_code")) item.add("game_code", feed.get("game_tag_code"));
                feeds.add(item);
            }
        }
        return AppServer.obj("row", row, "id", topic, "title", topic, "sub_title", feeds.size() + "篇动态",
                "jump_topic", topic, "broadcast_list", feeds);
    }

    private static boolean hasTopic(JsonObject feed, String topic) {
        if (topic == null || !feed.has("topic_list") || !feed.get("topic_list").isJsonArray()) {
            return false;
        }
        for (JsonElement t : feed.getAsJsonArray("topic_list")) {
            if (t.getAsString().equals(topic)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject newComment(AppServer.Call call, State.Account me) {
        String content = call.param("content");
        String imgUrl = call.param("img_url");
        if ((content == null || content.trim().isEmpty()) && (imgUrl == null || imgUrl.isEmpty())) {
            throw new AppServer.ApiError(400, 400, "内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + call.state.nextFeedId++);
        comment.addProperty("user_id", me.uid);
        comment.add("user_info", userInfo(me));
        comment.addProperty("content", content == null ? "" : content);
        comment.addProperty("img_url", imgUrl);
        comment.addProperty("update_time", System.currentTimeMillis() / 1000);
        return comment;
    }

    private static JsonObject userInfo(State.Account account) {
        JsonObject info = new JsonObject();
        if (account != null) {
            info.addProperty("nickname", account.nickname);
            info.addProperty("avatar", account.avatar);
        }
        return info;
    }

    private static String likeKey(AppServer.Call call) {
        return intParam(call, "like_type", 0) + ":" + call.need("obj_id");
    }

    private static JsonObject ownFeed(AppServer.Call call) {
        JsonObject feed = feed(call.state, call.args.get(1));
        if (!call.user().uid.equals(feed.get("author").getAsString())) {
            throw new AppServer.ApiError(403, 403, "只能修改自己的动态");
        }
        return feed;
    }

    private static JsonObject feed(State state, String id) {
        for (JsonObject feed : state.feeds) {
            if (feed.get("id").getAsString().equals(id)) {
                return feed;
            }
        }
        throw new AppServer.ApiError(404, 404, "动态不存在");
    }

    /** A comment, or a reply, of any feed. */
    private static JsonObject comment(State state, String id) {
        for (List<JsonObject> list : state.comments.values()) {
            for (JsonObject comment : list) {
                if (comment.get("id").getAsString().equals(id)) {
                    return comment;
                }
                for (JsonElement reply : comment.getAsJsonArray("replies")) {
                    if (reply.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return reply.getAsJsonObject();
                    }
                }
            }
        }
        throw new AppServer.ApiError(404, 404, "评论不存在");
    }

    private static int intParam(AppServer.Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }
}
