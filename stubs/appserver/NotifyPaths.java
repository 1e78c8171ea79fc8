// Stand-in for the app's own server: what the play screens' notices ask for, the tip shown while a
// game loads slowly and the hang-up time (keeping a session running while the player is away), as
// its state was given them (no tip and no hang-up time unless a test sets them), and what became of
// a PC game left running in the background.
package appserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class NotifyPaths {
    private NotifyPaths() {
    }

    static void register() {
        // Code 0: no tip to show
        AppServer.route("GET", "/api/v2/loading_prompts", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (call.state) {
                answer.put("code", call.state.loadingPrompt == null ? 0 : 1);
                answer.put("prompt", call.state.loadingPrompt == null ? "" : call.state.loadingPrompt);
            }
            return answer;
        });

        // The hang-up time the user has left for a game (the app asks by POST, with no hang-up time)
        AppServer.Handler leftTime = call -> {
            call.need("game_code");
            State.Account user = call.user();
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (call.state) {
                answer.put("left_time", user.hangUpLeftSeconds);
                answer.put("game_hang_up_time", user.hangUpMinutes);
            }
            return answer;
        };
        AppServer.route("GET", "/api/v2/game-hang-up", leftTime);

        // Starts a hang-up (operate_type 1) of hang_up_time minutes, within the time left
        AppServer.route("POST", "/api/v2/game-hang-up", call -> {
            if (call.param("hang_up_time") == null) {
                return leftTime.handle(call);
            }
            State.Account user = call.user();
            int minutes = Integer.parseInt(call.need("hang_up_time"));
            synchronized (call.state) {
                if (!"1".equals(call.param("operate_type")) || minutes <= 0 || minutes * 60 > user.hangUpLeftSeconds) {
                    throw new AppServer.ApiError(400, 400, "挂机时长不足");
                }
                user.hangUpMinutes = minutes;
            }
            return AppServer.obj();
        });

        // The account's PC game hung up in the background (GameGateway): halting while within the
        // hang-up time the account has left, else closed when that ran out (code 3: its session
        // ends); times in epoch seconds. None: playing
        AppServer.route("GET", "/api/v2/users/@me/pc-halt-info", call -> {
            State.Account user = call.user();
            long now = System.currentTimeMillis() / 1000;
            synchronized (call.state) {
                if (user.haltGame == null) {
                    return AppServer.obj("status", "playing");
                }
                long end = user.haltBegin + user.hangUpLeftSeconds;
                if (now <= end) {
                    return AppServer.obj("status", "halting", "halt_begin_time", user.haltBegin, "halt_end_time", now);
                }
                call.state.endSession(user.uid, user.haltGame);
                return AppServer.obj("status", "closed", "closed_code", 3, "halt_begin_time", user.haltBegin, "halt_end_time", end);
            }
        });
    }
}
