// Stand-in for the app's own server: the resources a game's in-game menu (floating ball) offers,
// as its state was given them (none unless a test adds some), and each account's in-game settings
// per game (what the menu's switches and sliders change; unchanged ones are left to the app).
package appserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class MenuPaths {
    private MenuPaths() {
    }

    /** What an account that changed nothing gets: the app's own starting values. */
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("vibration_switch", true);
        DEFAULTS.put("pc_mouse_sensitivity", 1.0);
        DEFAULTS.put("pc_key_transparency", 50);
        DEFAULTS.put("key_mode", 0);
        DEFAULTS.put("mouse_mode", 0);
        DEFAULTS.put("show_network", false);
    }

    static void register() {
        AppServer.route("GET", "/api/v2/ball_res", call -> {
            String game = call.need("game_code");
            synchronized (call.state) {
                return new ArrayList<>(call.state.menuResources.getOrDefault(game, new ArrayList<>()));
            }
        });

        AppServer.route("GET", "/api/v2/users/@me/games/*/common_settingV2", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                Map<String, Object> answer = new LinkedHashMap<>(DEFAULTS);
                answer.putAll(user.commonSettings.getOrDefault(call.args.get(0), new HashMap<>()));
                // the game's own terms: whether it may be hung up (a catalogue game's "can_hang_up")
                Map<String, Object> game = call.state.game(call.args.get(0));
                answer.put("game", AppServer.obj("can_hang_up", game != null && Boolean.TRUE.equals(game.get("can_hang_up"))));
                return answer;
            }
        });

        AppServer.route("POST", "/api/v2/users/@me/games/*/common_setting", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                Map<String, Object> settings = user.commonSettings.computeIfAbsent(call.args.get(0), g -> new LinkedHashMap<>());
                for (Map.Entry<String, JsonElement> setting : call.params.entrySet()) {
                    settings.put(setting.getKey(), setting.getValue());
                }
                return new LinkedHashMap<>(settings);
            }
        });
    }
}
