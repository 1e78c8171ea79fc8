// Stand-in for the app's own server (the HTTP API that SimpleHttp calls through ApiUrls). It listens
// on 127.0.0.1 only, on a free port, keeps its state in memory (State) and answers each path with
// data made from that state and the request, in the shape the app's callers parse: the answer's
// object itself on success, {"errcode", "errmsgcn"} with an HTTP error status on failure. Under
// /api/v2/ with a signed-in session, bodies both ways go through the session's codec, as the app's
// MessageCodec does. Each part adds its paths as one small handler: route(method, pattern, handler)
// in a *Paths class listed in ROUTES; "*" in a pattern matches one path segment.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AppServer {

    /** The setting that the app's ApiUrls reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "cloudgame.server";

    /** Each part's paths; a part adds its class here. */
    private static final Runnable[] ROUTES = {StartPaths::register, AccountPaths::register, FollowPaths::register, MessagePaths::register, GroupPaths::register, GamePaths::register,
            BroadcastPaths::register, PresentPaths::register, WelfarePaths::register, PlayPaths::register, LaunchPaths::register, LivePaths::register,
            MiniGamePaths::register, GuidePaths::register, BannerPaths::register,
            AdPaths::register, WardrobePaths::register, RecordPaths::register, KeyMappingPaths::register, MenuPaths::register, WelfareCenterPaths::register,
            LogPaths::register, NotifyPaths::register,
            SheetMusicPaths::register, CreativeWorkshopPaths::register, SearchPaths::register};

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer with an HTTP error status and the app's error body. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        Object data;

        public ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        /** An error whose answer also carries data (what the caller may do next). */
        public ApiError(int status, int code, String msg, Object data) {
            this(status, code, msg);
            this.data = data;
        }
    }

    /** One request: its path segments matched by "*", its query and JSON body as one set of params. */
    public static final class Call {
        public final String method;
        public final String path;
        public final List<String> args;
        public final State state;
        final JsonObject params;
        final State.Session session;
        /** The body as sent, and the request's headers (a file upload's bytes and token). */
        public final byte[] body;
        final com.sun.net.httpserver.Headers headers;

        Call(String method, String path, List<String> args, State state, JsonObject params, State.Session session,
                byte[] body, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.args = args;
            this.state = state;
            this.params = params;
            this.session = session;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public boolean has(String name) {
            return params.has(name) && !params.get(name).isJsonNull();
        }

        public JsonElement raw(String name) {
            return params.get(name);
        }

        /** The param as text, or null. */
        public String param(String name) {
            if (!has(name)) {
                return null;
            }
            JsonElement e = params.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The param as text; a missing or empty one answers 400. */
        public String need(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, 400, "缺少参数 " + name);
            }
            return value;
        }

        public boolean flag(String name) {
            String value = param(name);
            return "true".equals(value) || "1".equals(value);
        }

        /** The signed-in account; without a session this answers 401. */
        public State.Account user() {
            if (session == null) {
                throw new ApiError(401, 401, "请先登录");
            }
            return session.account;
        }

        public State.Session session() {
            return session;
        }
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }

        List<String> match(String method, String[] segments) {
            if (!this.method.equals(method) || segments.length != pattern.length) {
                return null;
            }
            List<String> args = new ArrayList<>();
            for (int i = 0; i < pattern.length; i++) {
                if ("*".equals(pattern[i])) {
                    args.add(segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return null;
                }
            }
            return args;
        }
    }

    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static State state;
    private static String baseUrl;

    private AppServer() {
    }

    public static void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** A JSON object from name/value pairs, in order; null values are left out. */
    public static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    /**
     * Starts the server with a fresh state (once; later calls return the same URL), points the app's
     * base-URL setting at it and returns that URL.
     */
    public static synchronized String start() throws java.io.IOException {
        if (server != null) {
            return baseUrl;
        }
        if (routes.isEmpty()) {
            for (Runnable register : ROUTES) {
                register.run();
            }
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.createContext("/", AppServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        }));
        state = new State();
        s.start();
        server = s;
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        PushServer.open();
        GameGateway.open();
        return baseUrl;
    }

    public static synchronized void stop() {
        PushServer.close();
        GameGateway.close();
        if (server != null) {
            server.stop(0);
            server = null;
            state = null;
        }
    }

    public static synchronized State state() {
        return state;
    }

    private static void serve(HttpExchange exchange) {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        State.Session session = null;
        int status = 200;
        Object answer;
        try {
            State st = state();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (st != null && auth != null && auth.startsWith("Bearer ")) {
                session = st.session(auth.substring(7).trim());
            }
            byte[] raw = readBody(exchange.getRequestBody());
            // a file's bytes (an upload) are not JSON
            String body = "application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                    ? "" : new String(raw, StandardCharsets.UTF_8);
            if (session != null && path.startsWith("/api/v2/")) {
                body = decode(session.encrypt, body);
            }
            JsonObject params = new JsonObject();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                // the request line comes as Latin-1 chars; a client that sends a keyword's UTF-8 bytes unescaped
                // (the JDK's HttpURLConnection) is read as UTF-8
                query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                new JsonPrimitive(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
                    }
                }
            }
            if (!body.trim().isEmpty()) {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                }
            }
            String[] segments = path.substring(1).split("/", -1);
            for (int i = 0; i < segments.length; i++) {
                segments[i] = URLDecoder.decode(segments[i], "UTF-8");
            }
            answer = null;
            Handler handler = null;
            List<String> args = null;
            for (Route route : routes) {
                args = route.match(method, segments);
                if (args != null) {
                    handler = route.handler;
                    break;
                }
            }
            if (handler == null || st == null) {
                throw new ApiError(404, 404, "接口不存在 " + method + " " + path);
            }
            answer = handler.handle(new Call(method, path, args, st, params, session, raw, exchange.getRequestHeaders()));
            if (answer == null) {
                answer = new JsonObject();
            }
        } catch (ApiError e) {
            status = e.status;
            answer = e.data == null ? obj("errcode", e.code, "errmsgcn", e.getMessage())
                    : obj("errcode", e.code, "errmsgcn", e.getMessage(), "data", e.data);
        } catch (Exception e) {
            status = 500;
            answer = obj("errcode", 500, "errmsgcn", "服务器错误 " + e);
        }
        if (answer instanceof byte[]) { // a file (the game packages' CDN, uploads), sent as it is
            sendFile(exchange, status, (byte[]) answer);
            return;
        }
        String text = gson.toJson(answer);
        if (session != null && path.startsWith("/api/v2/")) {
            text = encode(session.encrypt, text);
        }
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception ignored) {
            // the caller went away
        } finally {
            exchange.close();
        }
    }

    private static void sendFile(HttpExchange exchange, int status, byte[] bytes) {
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception ignored) {
            // the caller went away
        } finally {
            exchange.close();
        }
    }

    private static byte[] readBody(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The session codec: AES (ECB, PKCS5) under the first 16 bytes of SHA-256 of the key, as Base64. */
    private static Cipher cipher(String key, int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }

    static String encode(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text that is not such a cipher text (a body sent before the codec was set) passes as it is. */
    static String decode(String key, String text) {
        if (text.isEmpty()) {
            return text;
        }
        try {
            return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
