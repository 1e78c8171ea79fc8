// Stand-in for the game's signalling gateway (the web socket a play screen's session keeps open): a
// Java-WebSocket server on 127.0.0.1 and a free port, started with AppServer; tickets name it as
// their socket_url. No game runs here. A socket first sends {"op": "auth", "data": {"user_id",
// "token", "game_code", ...}} in plain text; a session of that account in the AppServer state
// answers a result (with the id of the auth) and then offers a video stream - an SDP offer with no
// media behind it - anything else an error 1006 and the socket closes. Later messages both ways go
// through the session's codec, as the app's MessageCodec does: the player's answer and inputs are
// kept per game code (answer(), inputs()), and the account's push sockets are told its sessions (a
// game runs once its player is in); a quality switch is answered with its result (blu-ray is
// refused: no account is a member). A player's socket that goes while the player lets the game run
// on in the background hangs the game up (State.Account.haltGame) until the player signs in again.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameGateway extends LocalSocketServer {
    /** A stream offer as a media server sends it: video only, nothing to send back. */
    static final String OFFER_SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\na=sendonly\r\na=ice-ufrag:gw01\r\n";

    private static GameGateway server;
    private static final Gson gson = new Gson();
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> inputs = new ConcurrentHashMap<>();

    /** What a socket signed in for. */
    private static final class Player {
        final State.Session session;
        final String gameCode;

        Player(State.Session session, String gameCode) {
            this.session = session;
            this.gameCode = gameCode;
        }
    }

    static synchronized void open() {
        if (server != null) {
            return;
        }
        GameGateway s = new GameGateway();
        s.startAndWait("game gateway");
        server = s;
    }

    static synchronized void close() {
        if (server != null) {
            server.stopQuietly();
            server = null;
        }
        answers.clear();
        inputs.clear();
    }

    /** The socket URL tickets hand out. */
    public static synchronized String url() {
        return server == null ? "" : "ws://127.0.0.1:" + server.getPort() + "/gateway";
    }

    /** The SDP answer the player of the game sent, or null. */
    public static String answer(String gameCode) {
        return answers.get(gameCode);
    }

    /** The input commands the player of the game sent, in order. */
    public static List<String> inputs(String gameCode) {
        return new ArrayList<>(inputs.getOrDefault(gameCode, List.of()));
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
        Player player = conn.getAttachment();
        JsonObject msg;
        try {
            msg = JsonParser.parseString(player == null ? text : AppServer.decode(player.session.encrypt, text)).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String id = msg.has("id") ? msg.get("id").getAsString() : "";
        String op = msg.has("op") ? msg.get("op").getAsString() : "";
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        if (player == null) {
            State state = AppServer.state();
            State.Session found = state == null || !"auth".equals(op) || !data.has("token") ? null
                    : state.session(data.get("token").getAsString());
            if (found == null || !data.has("user_id") || !found.account.uid.equals(data.get("user_id").getAsString())
                    || !data.has("game_code")) {
                send(conn, null, AppServer.obj("id", id, "op", "error", "data", AppServer.obj("code", 1006, "msg", "登录已失效")));
                conn.close();
                return;
            }
            player = new Player(found, data.get("game_code").getAsString());
            conn.setAttachment(player);
            synchronized (state) {
                found.account.haltGame = null; // the player is back: a hang-up ends
                state.pushSessions(found.account.uid); // the game runs with its player
            }
            send(conn, found, AppServer.obj("id", id, "op", "result",
                    "data", AppServer.obj("container", "local", "encoder", "none", "host", "127.0.0.1")));
            send(conn, found, AppServer.obj("op", "offer", "data", AppServer.obj("sdp", OFFER_SDP, "option", AppServer.obj())));
            return;
        }
        if ("answer".equals(op) && data.has("sdp")) {
            answers.put(player.gameCode, data.get("sdp").getAsString());
        } else if ("input".equals(op) && data.has("cmd")) {
            inputs.computeIfAbsent(player.gameCode, k -> new CopyOnWriteArrayList<>()).add(data.get("cmd").getAsString());
        } else if ("game_set_quality".equals(op) && data.has("quality")) {
            String quality = data.get("quality").getAsString();
            send(conn, player.session, List.of("high", "middle", "low").contains(quality)
                    ? AppServer.obj("id", id, "op", "result", "data", AppServer.obj("quality", quality))
                    : AppServer.obj("id", id, "op", "error", "data", AppServer.obj("code", 1010, "msg", "该画质不可用")));
        }
    }

    /**
     * The player's socket went: a game whose player allowed it to run on in the background (the menu's
     * allow_halt_backend setting) and whose session still runs hangs up from now.
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Player player = conn.getAttachment();
        State state = AppServer.state();
        if (player == null || state == null) {
            return;
        }
        synchronized (state) {
            State.Account account = player.session.account;
            Object allowed = account.commonSettings.getOrDefault(player.gameCode, Map.of()).get("allow_halt_backend");
            if (allowed instanceof JsonElement && ((JsonElement) allowed).getAsBoolean()
                    && state.sessions(account.uid).stream().anyMatch(s -> player.gameCode.equals(s.get("game_code")))) {
                account.haltGame = player.gameCode;
                account.haltBegin = System.currentTimeMillis() / 1000;
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
