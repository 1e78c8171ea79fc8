// Stand-in for the app's own server: user log pulls. The app asks for a pull (upload_log); the server
// then sends the signed-in user's sockets an "upload_log" push for the last day, with a one-time token,
// and the app posts each log file with that token (app_log).
package appserver;

import java.util.UUID;

final class LogPaths {
    private LogPaths() {
    }

    static void register() {
        AppServer.route("POST", "/api/v2/upload_log", call -> {
            State.Account user = call.user();
            long now = System.currentTimeMillis() / 1000;
            String token;
            synchronized (call.state) {
                token = user.logToken = UUID.randomUUID().toString();
            }
            PushServer.push(user.uid, "upload_log", AppServer.obj("user_id", user.uid, "start_time", now - 86400,
                    "end_time", now, "network", 0, "token", token));
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/v2/app_log", call -> {
            String uid = call.need("user_id");
            String token = call.need("token");
            State.Account user = call.state.accountByUid(uid);
            synchronized (call.state) {
                if (user == null || !token.equals(user.logToken)) {
                    throw new AppServer.ApiError(403, 403, "token 无效");
                }
                user.uploadedLogs.put(call.need("file_name"), call.param("content"));
            }
            return AppServer.obj();
        });
    }
}
