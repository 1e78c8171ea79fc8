// Stand-in for the app's own server: the resources a game's in-game menu (floating ball) offers,
// as its state was given them (none unless a test adds some).
package appserver;

import java.util.ArrayList;

final class MenuPaths {
    private MenuPaths() {
    }

    static void register() {
        AppServer.route("GET", "/api/v2/ball_res", call -> {
            String game = call.need("game_code");
            synchronized (call.state) {
                return new ArrayList<>(call.state.menuResources.getOrDefault(game, new ArrayList<>()));
            }
        });
    }
}
