// Stand-in for the app's own server: the paths of the user's game sessions (the games playing, and
// ending one), answered from the sessions held in State. No game server runs here, so a session
// exists only where State was given one.
package appserver;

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
    }
}
