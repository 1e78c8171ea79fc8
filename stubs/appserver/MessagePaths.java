// Stand-in for the app's own server: the message centre. Messages come from what happens on the
// server (a new follower gets a "follow" message); system messages are the server's own
// (State.pushMessage with "system_msg"). Pages are newest first, before_id is the last id seen.
//
//   GET    /api/v2/push_msgs?count&before_id             -> {messages: [{id, title, content, jump_link, update_time, status}]}
//   GET|POST /api/v2/system_msg_push_msgs?count&before_id -> {messages: [{id, push_msg_id, title, content, create_time,
//                                                           update_time, status, user_id}], no_read_num}
//   GET    /api/v2/push_msgs/unread                       -> {unread_count}
//   POST   /api/v2/push_msgs {id_arr?}                    -> {}: those messages read, all without id_arr
//   DELETE /api/v2/push_msgs/<id>                          -> {}
package appserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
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
        }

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
