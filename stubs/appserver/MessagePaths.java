// Stand-in for the app's own server: the message centre. Messages come from what happens on the
// server (a new follower gets a "follow" message); system messages are the server's own
// (State.pushMessage with "system_msg"). Pages are newest first, before_id is the last id seen.
//
//   GET    /api/v2/push_msgs?count&before_id             -> {messages: [{id, title, content, jump_link, update_time, status}]}
//   GET|POST /api/v2/system_msg_push_msgs?count&before_id -> {messages: [{id, push_msg_id, title, content, create_time,
//                                                           update_time, status, user_id}], no_read_num}
//   GET    /api/v2/push_msgs/unread                       -> {unread_count}
//   GET    /api/v2/push_msg?msg_id                        -> {id, title, content, jump_link, update_time, status}; 404 unknown
//   POST   /api/v2/push_msgs {id_arr?}                    -> {}: those messages read, all without id_arr
//   DELETE /api/v2/push_msgs/<id>                          -> {}
//   GET|POST /api/v2/comment_push_msgs?count&before_id     -> {messages: [{id, comment_id, comment_type (0 comment, 1 reply),
//                                                           comment_content, comment_img_url, comment_time, comment_user,
//                                                           obj_id, obj_content, obj_img_url, source_id}], no_read_num}:
//                                                           others' comments and replies on the user's broadcast posts
//   GET|POST /api/v2/like_push_msgs?count&before_id        -> {messages: [{id, like_id, like_time, like_user, obj_type,
//                                                           obj_id, obj_content, obj_img_url, source_id}], no_read_num}:
//                                                           others' likes of the user's posts
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessagePaths {
    private MessagePaths() {
    }

    static void register() {
        AppServer.route("GET", "/api/*/push_msgs", call ->
                AppServer.obj("messages", page(call, call.state.pushMessages(call.user().uid, false))));

        for (String method : new String[]{"GET", "POST"}) {
            AppServer.route(method, "/api/*/system_msg_push_msgs", call -> {
                State.Account me = call.user();
                List<State.PushMessage> all = call.state.pushMessages(me.uid, true);
                int unread = 0;
                for (State.PushMessage m : all) {
                    unread += m.status == 0 ? 1 : 0;
                }
                return AppServer.obj("messages", page(call, all), "no_read_num", unread);
            });

            AppServer.route(method, "/api/*/comment_push_msgs", call -> {
                List<Map<String, Object>> all = new ArrayList<>();
                synchronized (call.state) {
                    for (JsonObject feed : call.state.feeds) {
                        if (!feed.get("author").getAsString().equals(call.user().uid)) {
                            continue;
                        }
                        for (JsonObject comment : call.state.comments.getOrDefault(feed.get("id").getAsString(), new ArrayList<>())) {
                            addComment(call, all, feed, comment, 0);
                            for (JsonElement reply : comment.getAsJsonArray("replies")) {
                                addComment(call, all, feed, reply.getAsJsonObject(), 1);
                            }
                        }
                    }
                }
                all.sort((a, b) -> Long.compare((Long) b.get("comment_time"), (Long) a.get("comment_time")));
                return AppServer.obj("messages", pageOf(call, all), "no_read_num", 0);
            });

            AppServer.route(method, "/api/*/like_push_msgs", call -> {
                List<Map<String, Object>> all = new ArrayList<>();
                synchronized (call.state) {
                    for (JsonObject feed : call.state.feeds) {
                        String id = feed.get("id").getAsString();
                        if (!feed.get("author").getAsString().equals(call.user().uid)) {
                            continue;
                        }
                        call.state.likes.getOrDefault("0:" + id, new LinkedHashMap<>()).forEach((uid, since) -> {
                            if (!uid.equals(call.user().uid)) {
                                all.add(AppServer.obj("id", "0:" + id + ":" + uid, "like_id", "0:" + id + ":" + uid,
                                        "like_time", since, "like_user", user(call.state.accountByUid(uid)), "obj_type", 0,
                                        "obj_id", id, "obj_content", text(feed, "desc"), "obj_img_url", "", "source_id", id));
                            }
                        });
                    }
                }
                all.sort((a, b) -> Long.compare((Long) b.get("like_time"), (Long) a.get("like_time")));
                return AppServer.obj("messages", pageOf(call, all), "no_read_num", 0);
            });
        }

        AppServer.route("GET", "/api/*/push_msg", call -> {
            String id = call.need("msg_id");
            for (boolean system : new boolean[]{true, false}) {
                for (State.PushMessage m : call.state.pushMessages(call.user().uid, system)) {
                    if (m.id.equals(id)) {
                        return AppServer.obj("id", m.id, "title", m.title, "content", m.content, "jump_link", "",
                                "update_time", m.createTime, "status", m.status);
                    }
                }
            }
            throw new AppServer.ApiError(404, 404, "消息不存在");
        });

        AppServer.route("GET", "/api/*/push_msgs/unread", call ->
                AppServer.obj("unread_count", call.state.unreadCount(call.user().uid)));

        AppServer.route("POST", "/api/*/push_msgs", call -> {
            List<String> ids = null;
            if (call.has("id_arr")) {
                ids = new ArrayList<>();
                for (JsonElement id : call.raw("id_arr").getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
            }
            call.state.readPushMessages(call.user().uid, ids);
            return AppServer.obj();
        });

        AppServer.route("DELETE", "/api/*/push_msgs/*", call -> {
            call.state.deletePushMessage(call.user().uid, call.args.get(1));
            return AppServer.obj();
        });
    }

    private static void addComment(AppServer.Call call, List<Map<String, Object>> out, JsonObject feed, JsonObject comment, int type) {
        String uid = comment.get("user_id").getAsString();
        if (!uid.equals(call.user().uid)) {
            out.add(AppServer.obj("id", text(comment, "id"), "comment_id", text(comment, "id"), "comment_type", type,
                    "comment_content", text(comment, "content"), "comment_img_url", text(comment, "img_url"),
                    "comment_time", comment.get("update_time").getAsLong(), "comment_user", user(call.state.accountByUid(uid)),
                    "obj_id", text(feed, "id"), "obj_content", text(feed, "desc"), "obj_img_url", "", "source_id", text(feed, "id")));
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Map<String, Object> user(State.Account account) {
        return account == null ? AppServer.obj() : AppServer.obj("user_id", account.uid, "nickname", account.nickname, "avatar", account.avatar);
    }

    /** count items after the one whose id is before_id (from the first without it). */
    private static List<Map<String, Object>> pageOf(AppServer.Call call, List<Map<String, Object>> all) {
        int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
        String beforeId = call.param("before_id");
        int from = 0;
        for (int i = 0; beforeId != null && !beforeId.isEmpty() && i < all.size(); i++) {
            from = beforeId.equals(all.get(i).get("id")) ? i + 1 : from;
        }
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size())));
    }

    private static List<Map<String, Object>> page(AppServer.Call call, List<State.PushMessage> all) {
        int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
        String beforeId = call.param("before_id");
        List<Map<String, Object>> page = new ArrayList<>();
        boolean started = beforeId == null || beforeId.isEmpty();
        for (State.PushMessage m : all) {
            if (started && page.size() < count) {
                page.add(AppServer.obj("id", m.id, "push_msg_id", m.id, "title", m.title, "content", m.content,
                        "jump_link", "", "create_time", m.createTime, "update_time", m.createTime,
                        "status", m.status, "user_id", call.user().uid));
            }
            started |= m.id.equals(beforeId);
        }
        return page;
    }
}
