// Stand-in for the app's push long connection (the web socket that PushClientImpl keeps open): a
// Java-WebSocket server on 127.0.0.1 and a free port, started with AppServer, which sets the system
// property cloudgame.push that ApiUrls.pushUrl reads. A socket first sends {"op": "auth", "data":
// {"user_id", "token"}} in plain text; a session of the AppServer state answers a result (req_op
// "auth"), anything else an error 1006 and the socket closes. Later messages both ways go through
// the session's codec, as the app's MessageCodec does. Requests ({"id", "op"}) get a result with
// their id: get_status carries the account's running game from the state, enqueue the account's
// place in the state's queue (its ranking, from 1), followed by that queue_status. push() sends a
// server-side message to every socket of an account.
package appserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushServer extends LocalSocketServer {

    /** The setting that the app's ApiUrls reads the push socket's URL from. */
    public static final String PUSH_URL_PROPERTY = "cloudgame.push";

    private static PushServer server;
    private static final Gson gson = new Gson();

    static synchronized void open() {
        if (server != null) {
            return;
        }
        PushServer s = new PushServer();
        s.startAndWait("push server");
        server = s;
        System.setProperty(PUSH_URL_PROPERTY, "ws://127.0.0.1:" + s.getPort() + "/push");
    }

    static synchronized void close() {
        if (server != null) {
            server.stopQuietly();
            server = null;
            System.clearProperty(PUSH_URL_PROPERTY);
        }
    }

    /** Sends {"op": op, "data": data} to every signed-in socket of the account uid; how many got it. */
    public static int push(String uid, String op, Object data) {
        PushServer s;
        synchronized (PushServer.class) {
            s = server;
        }
        int sent = 0;
        for (WebSocket conn : s == null ? List.<WebSocket>of() : s.getConnections()) {
            State.Session session = conn.getAttachment();
            if (session != null && session.account.uid.equals(uid) && conn.isOpen()) {
                s.send(conn, session, AppServer.obj("op", op, "data", data));
                sent++;
            }
        }
        return sent;
    }

    private void send(WebSocket conn, State.Session session, Object message) {
        String text = gson.toJson(message);
        conn.send(session == null ? text : AppServer.encode(session.encrypt, text));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        State.Session session = conn.getAttachment();
        JsonObject msg;
        try {
            msg = JsonParser.parseString(session == null ? text : AppServer.decode(session.encrypt, text)).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String id = msg.has("id") ? msg.get("id").getAsString() : "";
        String op = msg.has("op") ? msg.get("op").getAsString() : "";
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        if (session == null) {
            State state = AppServer.state();
            State.Session found = state == null || !"auth".equals(op) || !data.has("token") ? null
                    : state.session(data.get("token").getAsString());
            if (found == null || !data.has("user_id") || !found.account.uid.equals(data.get("user_id").getAsString())) {
                send(conn, null, AppServer.obj("id", id, "op", "error", "data", AppServer.obj("code", 1006, "msg", "登录已失效")));
                conn.close();
                return;
            }
            conn.setAttachment(found);
            send(conn, found, result(id, "auth", new LinkedHashMap<>()));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if ("get_status".equals(op)) {
            for (Map<String, Object> game : AppServer.state().sessions(session.account.uid)) {
                if ("running".equals(game.get("status")) || "starting".equals(game.get("status"))) {
                    answer.put("playing", game);
                    break;
                }
            }
        }
        if ("enqueue".equals(op) && data.has("game_code")) { // the queue the account is now in
            String code = data.get("game_code").getAsString();
            Map<String, Object> game = AppServer.state().game(code);
            answer.put("queuing", AppServer.obj("game_code", code, "region", data.has("region") ? data.get("region").getAsString() : "",
                    "game_name", game == null ? "" : game.get("name"), "game_type", game == null ? "" : game.get("game_type"),
                    "ranking", AppServer.state().enqueue(session.account.uid, code)));
        }
        send(conn, session, result(id, op, answer));
        if (answer.containsKey("queuing")) { // then the queue's status, as each change of it is told
            send(conn, session, AppServer.obj("op", "queue_status", "data", answer.get("queuing")));
        }
    }

    private static Map<String, Object> result(String id, String reqOp, Map<String, Object> data) {
        data.put("req_op", reqOp);
        data.put("code", 0);
        data.put("msg", "");
        return AppServer.obj("id", id, "op", "result", "data", data);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
