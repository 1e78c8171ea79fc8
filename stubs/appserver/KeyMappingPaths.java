// Stand-in for the app's own server: the key mappings of the virtual keyboard and gamepad per game.
// A game's default mappings (type 0) are what its state was given; each account's own mappings
// (type 1) are made, changed and deleted through the app, and its choice per input ("keyboard" /
// "gamepad") is kept. PATCH, which the app's client may not manage on this JVM, is also taken as POST.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class KeyMappingPaths {
    private KeyMappingPaths() {
    }

    private static final String BASE = "/api/v2/users/@me/games/*/";

    static void register() {
        AppServer.route("GET", BASE + "key_mappings_new", call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            synchronized (call.state) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> mapping : call.state.defaultKeyMappings.getOrDefault(game, new ArrayList<>())) {
                    list.add(withSelection(user, game, mapping, 0));
                }
                for (Map<String, Object> mapping : user.keyMappings.getOrDefault(game, new ArrayList<>())) {
                    list.add(withSelection(user, game, mapping, 1));
                }
                return list;
            }
        });

        AppServer.route("POST", BASE + "key_mappings", call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            synchronized (call.state) {
                Map<String, Object> mapping = fromBody(call);
                mapping.put("key_mapping_id", "km" + (++call.state.keyMappingSeq));
                user.keyMappings.computeIfAbsent(game, g -> new ArrayList<>()).add(mapping);
                return withSelection(user, game, mapping, 1);
            }
        });

        AppServer.Handler update = call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            synchronized (call.state) {
                Map<String, Object> mapping = own(user, game, call.args.get(1));
                Map<String, Object> changed = fromBody(call);
                changed.remove("key_mapping_id");
                mapping.putAll(changed);
                return withSelection(user, game, mapping, 1);
            }
        };
        AppServer.route("PATCH", BASE + "key_mappings/*", update);
        AppServer.route("POST", BASE + "key_mappings/*", update);

        AppServer.route("DELETE", BASE + "key_mappings/*", call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            synchronized (call.state) {
                user.keyMappings.get(game).remove(own(user, game, call.args.get(1)));
                user.keyMappingSelection.values().remove(game + "/" + call.args.get(1));
                return AppServer.obj();
            }
        });

        AppServer.route("POST", BASE + "key_mapping_select_upsert", call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            String config = "keyboard".equals(call.param("config")) ? "keyboard" : "gamepad";
            String id = call.param("key_mapping_id");
            synchronized (call.state) {
                if (id == null || id.isEmpty()) {
                    user.keyMappingSelection.remove(game + "/" + config);
                } else {
                    user.keyMappingSelection.put(game + "/" + config, game + "/" + id);
                }
            }
            return AppServer.obj();
        });
    }

    /** The account's own mapping [id] of [game]; another id answers 404. */
    private static Map<String, Object> own(State.Account user, String game, String id) {
        for (Map<String, Object> mapping : user.keyMappings.getOrDefault(game, new ArrayList<>())) {
            if (id.equals(mapping.get("key_mapping_id"))) {
                return mapping;
            }
        }
        throw new AppServer.ApiError(404, 404, "方案不存在");
    }

    /** The mapping's fields as the app sent them (its body), without the ones the server sets. */
    private static Map<String, Object> fromBody(AppServer.Call call) {
        Map<String, Object> mapping = new LinkedHashMap<>();
        for (String name : new String[]{"name", "ratio", "plan", "cover", "config", "key_mapping"}) {
            JsonElement value = call.raw(name);
            if (value != null && !value.isJsonNull()) {
                mapping.put(name, value.isJsonPrimitive() ? value.getAsJsonPrimitive() : value);
            }
        }
        if (!mapping.containsKey("key_mapping")) {
            mapping.put("key_mapping", new JsonObject());
        }
        return mapping;
    }

    private static Map<String, Object> withSelection(State.Account user, String game, Map<String, Object> mapping, int type) {
        Map<String, Object> answer = new LinkedHashMap<>(mapping);
        String key = game + "/" + mapping.get("key_mapping_id");
        answer.put("type", type);
        answer.put("keyboard_selected", key.equals(user.keyMappingSelection.get(game + "/keyboard")));
        answer.put("gamepad_selected", key.equals(user.keyMappingSelection.get(game + "/gamepad")));
        return answer;
    }
}
