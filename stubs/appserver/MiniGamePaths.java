// Stand-in for the app's own server: the paths of the QQ mini games (the signed-in user's mini game
// account), answered from the account held in State.
package appserver;

final class MiniGamePaths {
    private MiniGamePaths() {
    }

    static void register() {
        // QQMiniGameAccountResp: the mini game account of the signed-in user, signed by the session
        AppServer.route("GET", "/api/*/users/@me/qq_game_info", call -> {
            State.Account user = call.user();
            return AppServer.obj("user_id", user.uid, "user_token", call.session().token,
                    "nickname", user.nickname, "avatar", user.avatar);
        });
    }
}
