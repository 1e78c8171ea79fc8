// Stand-in for the app's own server: the paths a game start calls (the start checks, the network
// test, the ticket) and the cloud PC tab. No game server runs here: the one media server is this
// server itself (its ping and speed-test paths), a ticket names this machine, and giving it starts
// the account's session of the game in State, and its socket_url is the game signalling
// gateway (GameGateway). Every account is unpaid: no cloud PC rented, no queue
// reward, no auto-pay sign-up, no VIP offer, no free-time grant beyond what the account holds.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LaunchPaths {
    /** What one speed-test download carries: 256 KiB of text. */
    private static final String PAD = new String(new char[256 * 1024]).replace('\0', '0');

    private LaunchPaths() {
    }

    private static String base() {
        return System.getProperty(AppServer.BASE_URL_PROPERTY);
    }

    /** The bits per second each picture quality needs. */
    private static Map<String, Object> needs(int scale) {
        return AppServer.obj("low", scale << 20, "middle", (4 * scale) << 20, "high", (8 * scale) << 20, "bluray", (20 * scale) << 20);
    }

    static void register() {
        // The media servers that can run a game: this machine, in region "local" or in the region
        // State gives the game (gameRegions, e.g. "hmy-..." for a game on the Haima cloud)
        AppServer.route("GET", "/api/*/media-servers", call -> {
            call.user();
            String region = call.state.gameRegions.getOrDefault(call.need("game_code"), "local");
            return List.of(AppServer.obj("name", "本机", "region", region, "ping_url", base() + "/ping",
                    "speed_url", base() + "/speed-test", "latency_required", 1000, "latency_recommended", 500,
                    "bandwidth_required", 0, "bandwidth_recommended", 0, "valid", true));
        });
        AppServer.route("GET", "/ping", call -> AppServer.obj());
        AppServer.route("GET", "/speed-test", call -> AppServer.obj("data", PAD));

        // The speed test of a game type: where to measure, and what each quality needs
        AppServer.route("GET", "/api/*/speed_url", call -> {
            Map<String, Object> answer = AppServer.obj("speed_url", base() + "/speed-test", "speed_test_expire", 600,
                    "quality_required", "low", "quality_1080", needs(2), "quality_1081", needs(3));
            answer.putAll(needs(1));
            return answer;
        });

        // The ticket to play a game in the first region asked for; the account's session of it starts,
        // or, with every seat of the media server taken, error 1209 (queue in that region)
        AppServer.route("POST", "/api/*/tickets", call -> {
            State.Account user = call.user();
            String code = call.need("game_code");
            Map<String, Object> game = call.state.game(code);
            if (game == null) {
                throw new AppServer.ApiError(404, 404, "游戏不存在");
            }
            List<String> regions = new ArrayList<>();
            if (call.has("regions") && call.raw("regions").isJsonArray()) {
                call.raw("regions").getAsJsonArray().forEach(e -> regions.add(e.getAsString()));
            }
            if (regions.isEmpty()) {
                throw new AppServer.ApiError(400, 400, "缺少参数 regions");
            }
            if (call.state.full()) { // every seat taken: the answer names the region to queue in
                List<String> queueIn = List.of(regions.get(0));
                throw new AppServer.ApiError(400, 1209, "服务器已满，需要排队", AppServer.obj("regions", queueIn, "queue_out_regions", queueIn));
            }
            call.state.putSession(user.uid, code, "running");
            String token = call.state.randomHex(32);
            return AppServer.obj("game_code", code, "game_type", game.get("game_type"), "game_name", game.get("name"),
                    "region", regions.get(0), "region_name", "本机", "host", "127.0.0.1", "ip", "127.0.0.1",
                    "port", Integer.parseInt(base().substring(base().lastIndexOf(':') + 1)), "ticket", token,
                    "ticket_id", call.state.randomHex(16), "token", token, "quality", "high",
                    "socket_url", GameGateway.url(),
                    "width", call.has("width") ? Integer.parseInt(call.param("width")) : 0,
                    "height", call.has("height") ? Integer.parseInt(call.param("height")) : 0);
        });

        // The cloud PC tab: the catalogue's cloud PC games (type cloud_pc or cloud_pc_*), one device card each
        AppServer.route("GET", "/api/*/cloud-devices", call -> {
            call.user();
            List<Object> devices = new ArrayList<>();
            for (Map<String, Object> game : call.state.games(null)) {
                String type = String.valueOf(game.get("game_type"));
                if (type.equals("cloud_pc") || type.startsWith("cloud_pc_")) {
                    devices.add(AppServer.obj("game_code", game.get("game_code"), "game_info", game));
                }
            }
            return AppServer.obj("cloud_devices", devices);
        });

        // What the start checks ask about an unpaid account
        AppServer.route("GET", "/api/*/game_time_remain", call -> {
            call.user();
            return AppServer.obj("daily_free", false);
        });
        AppServer.route("GET", "/api/*/start_game_vip_guide_info", call -> AppServer.obj("need_popup", false));
        AppServer.route("GET", "/api/*/users/@me/auto-pay", call -> AppServer.obj("need_sign", false));
        AppServer.route("GET", "/api/*/queue-popup", call -> AppServer.obj());

        // The start dialog's pay buttons (an unpaid account is offered none here) and the game's own
        // app to download, at start and on quit, once its package is published
        AppServer.route("POST", "/api/*/start_game_popup/game_code/*", call -> AppServer.obj("button_list", new ArrayList<>()));
        AppServer.route("POST", "/api/*/game_download_config/*", call -> {
            Map<String, Object> game = call.state.game(call.args.get(1));
            Object info = game == null ? null : game.get("game_download_info");
            if (!(info instanceof Map)) {
                return AppServer.obj();
            }
            Map<?, ?> download = (Map<?, ?>) info;
            return AppServer.obj("config_info", AppServer.obj("download_url", download.get("url"), "package_name", download.get("pkgname")));
        });

        // The quit page: no quit picture; other games of the catalogue to try next (asked by POST; the Mine tab's
        // guess-you-like row asks the same by GET)
        AppServer.route("POST", "/api/*/games/*/run_page_popup", call -> AppServer.obj());
        AppServer.Handler recommendations = call -> {
            String code = call.has("game_code") ? call.param("game_code") : "";
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> game : call.state.games(null)) {
                if (list.size() < 4 && !code.equals(game.get("game_code"))) {
                    list.add(AppServer.obj("game_code", game.get("game_code"), "game", game,
                            "game_detail", AppServer.obj("game_name", game.get("name"), "game_icon", game.get("icon")),
                            "game_material_web", AppServer.obj("icon", game.get("icon"))));
                }
            }
            return list;
        };
        AppServer.route("POST", "/api/*/game_exit_recommendations", recommendations);
        AppServer.route("GET", "/api/*/game_exit_recommendations", recommendations);

        // While queuing: nothing offered to pass the time, no other region to switch to (this
        // machine is the only one), no VIP right to jump the queue
        AppServer.route("GET", "/api/*/queue/behavior", call -> {
            call.user();
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/queue/switch", call -> {
            call.user();
            return AppServer.obj("successful", false, "regions", new ArrayList<>());
        });
        AppServer.route("POST", "/api/*/vip_queue_rights", call -> {
            call.user();
            throw new AppServer.ApiError(403, 403, "暂无插队权益");
        });
    }
}
