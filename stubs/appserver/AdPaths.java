// Stand-in for the app's own server: the ad scenes. No ad platform serves ads here, so no scene
// displays one and no reward is ever earned: a scene's reward limit comes from the "ads_reward"
// setting of that scene (0 when unset), the user's times stay 0.
package appserver;

final class AdPaths {
    private AdPaths() {
    }

    static void register() {
        AppServer.Handler adsInfo = call -> {
            String scene = call.need("scene_value");
            String limit = call.state.setting("ads_reward", scene);
            return AppServer.obj("scene_value", scene, "ads_type", "reward_video", "display", false,
                    "limit_times", limit == null ? 0 : Integer.parseInt(limit), "user_times", 0, "device_times", 0);
        };
        AppServer.route("POST", "/api/*/ads/reward_times", adsInfo);
        AppServer.route("GET", "/api/*/ads/get_info", adsInfo);
        AppServer.route("GET", "/api/*/ads/get_embed_ad", call -> AppServer.obj("scene_value", call.need("scene_value"), "ads_type", "feed"));
        AppServer.route("POST", "/api/*/ads/open_game_ads_display", call -> AppServer.obj("display", false));
        // the opening content shown at the app's start: the one held in State, {} when none is set
        AppServer.route("GET", "/api/*/splash_displays", call -> call.state.openingContent == null ? AppServer.obj() : call.state.openingContent);
    }
}
