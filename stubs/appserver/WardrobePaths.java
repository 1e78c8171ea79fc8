// Stand-in for the app's own server: the wardrobe (image creations, the user's images, favourites,
// decorations, recommendations and sharing). No image generator runs here: a creation is done at
// once, its result image named after it under the server's pages (served as a plain placeholder
// picture), and the result is also pushed as "painting_result_info" to the user's push sockets, as
// the real service pushes it when done.
// Asked for the last creation in a status that none has, it answers a null body (no creation).
// A decoration wished for (the decorations page's wish form) is kept with the user's wardrobe.
// Decorations and recommendations come from the "wardrobe_decorations" and "wardrobe_recommend"
// settings of the code (JSON arrays). A share is counted, and its reward is the platforms listed
// in the "wardrobe_share" setting "platforms_with_award" (a JSON array).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class WardrobePaths {
    private WardrobePaths() {
    }

    /** Each state's wardrobe data: uid + "/" + code -> the user's creations and favourites. */
    private static final Map<State, Map<String, Wardrobe>> data = new WeakHashMap<>();

    static final class Wardrobe {
        final List<Map<String, Object>> creations = new ArrayList<>();
        final Map<String, Map<String, Object>> favorites = new LinkedHashMap<>();
        final Map<String, String> sharings = new LinkedHashMap<>();
        final List<Map<String, Object>> wishes = new ArrayList<>();
        int nextId = 1;
    }

    private static Wardrobe wardrobe(AppServer.Call call) {
        String key = call.user().uid + "/" + call.args.get(1);
        synchronized (data) {
            return data.computeIfAbsent(call.state, s -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new Wardrobe());
        }
    }

    /** The wishes the state's users sent to the wardrobe of code, in the order they came. */
    public static List<Map<String, Object>> wishes(State state, String code) {
        List<Map<String, Object>> wishes = new ArrayList<>();
        synchronized (data) {
            data.getOrDefault(state, Map.of()).forEach((key, w) -> {
                if (key.endsWith("/" + code)) {
                    synchronized (w) {
                        wishes.addAll(w.wishes);
                    }
                }
            });
        }
        return wishes;
    }

    private static Object setting(AppServer.Call call, String group) {
        String value = call.state.setting(group, call.args.get(1));
        return value == null ? new JsonArray() : JsonParser.parseString(value);
    }

    static void register() {
        AppServer.route("GET", "/api/*/wardrobes/*", call -> {
            Wardrobe w = wardrobe(call);
            String image = "";
            synchronized (w) {
                for (Map<String, Object> c : w.creations) {
                    if (Integer.valueOf(1).equals(c.get("status"))) image = (String) c.get("result_image");
                }
            }
            String background = call.state.setting("wardrobe_background", call.args.get(1));
            return AppServer.obj("background", background == null ? "" : background, "image", image);
        });
        AppServer.route("POST", "/api/*/wardrobes/*/creations", call -> {
            Wardrobe w = wardrobe(call);
            Map<String, Object> creation = new LinkedHashMap<>();
            synchronized (w) {
                String id = "c" + w.nextId++;
                creation.put("id", id);
                creation.put("type", Integer.parseInt(call.need("type")));
                creation.put("status", 1);
                creation.put("origin_img", call.param("origin_img") == null ? "" : call.param("origin_img"));
                creation.put("origin_words", call.param("origin_words") == null ? "" : call.param("origin_words"));
                creation.put("result_image", baseUrl() + "/h5/wardrobe/" + call.args.get(1) + "/" + id + ".png");
                w.creations.add(creation);
            }
            PushServer.push(call.user().uid, "painting_result_info", creation);
            return creation;
        });
        AppServer.route("DELETE", "/api/*/wardrobes/*/creations", call -> {
            Wardrobe w = wardrobe(call);
            synchronized (w) {
                w.creations.removeIf(c -> Integer.valueOf(0).equals(c.get("status")));
            }
            return AppServer.obj();
        });
        AppServer.route("GET", "/api/*/wardrobes/*/creations/last", call -> {
            Wardrobe w = wardrobe(call);
            int status = Integer.parseInt(call.need("status"));
            synchronized (w) {
                for (int i = w.creations.size() - 1; i >= 0; i--) {
                    if (Integer.valueOf(status).equals(w.creations.get(i).get("status"))) return w.creations.get(i);
                }
            }
            return JsonNull.INSTANCE;
        });
        AppServer.route("DELETE", "/api/*/wardrobes/*/images", call -> {
            Wardrobe w = wardrobe(call);
            String url = call.need("image_url");
            synchronized (w) {
                w.creations.removeIf(c -> url.equals(c.get("result_image")));
            }
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/wardrobes/*/favorites", call -> {
            Wardrobe w = wardrobe(call);
            String url = call.need("image_url");
            synchronized (w) {
                String id = "f" + w.nextId++;
                w.favorites.put(id, AppServer.obj("id", id, "wardrobe_code", call.args.get(1), "image_url", url));
            }
            return AppServer.obj();
        });
        AppServer.route("GET", "/api/*/wardrobes/*/favorites", call -> {
            Wardrobe w = wardrobe(call);
            int page = Integer.parseInt(call.need("page"));
            int size = Integer.parseInt(call.need("page_size"));
            synchronized (w) {
                List<Map<String, Object>> all = new ArrayList<>(w.favorites.values());
                List<Map<String, Object>> part = page * size >= all.size() ? new ArrayList<>()
                        : all.subList(page * size, Math.min(all.size(), (page + 1) * size));
                return AppServer.obj("favorites", part);
            }
        });
        AppServer.route("DELETE", "/api/*/wardrobes/*/favorites/*", call -> {
            Wardrobe w = wardrobe(call);
            synchronized (w) {
                if (w.favorites.remove(call.args.get(2)) == null) throw new AppServer.ApiError(404, 404, "收藏不存在");
            }
            return AppServer.obj();
        });
        // a creation's result image (its result_image): a plain placeholder picture
        AppServer.route("GET", "/h5/wardrobe/*/*", call -> BannerPaths.picture());
        AppServer.route("GET", "/api/*/wardrobes/*/decorations", call -> AppServer.obj("types", setting(call, "wardrobe_decoration_types"),
                "decorations", setting(call, "wardrobe_decorations")));
        AppServer.route("POST", "/api/*/wardrobes/*/decorations", call -> {
            Wardrobe w = wardrobe(call);
            synchronized (w) {
                w.wishes.add(AppServer.obj("image_id", call.param("image_id") == null ? "" : call.param("image_id"),
                        "decoration_id", call.need("decoration_id"), "decoration", call.need("decoration")));
            }
            return AppServer.obj();
        });
        AppServer.route("GET", "/api/*/wardrobes/*/recommend_images", call -> AppServer.obj("recommend_images", setting(call, "wardrobe_recommend")));
        AppServer.route("GET", "/api/*/wardrobes/*/sharing_configs", call -> {
            String platforms = call.state.setting("wardrobe_share", "platforms_with_award");
            JsonElement list = platforms == null ? new JsonArray() : JsonParser.parseString(platforms);
            return AppServer.obj("platforms_with_award", list);
        });
        AppServer.route("POST", "/api/*/wardrobes/*/sharings", call -> {
            Wardrobe w = wardrobe(call);
            synchronized (w) {
                String id = "s" + w.nextId++;
                w.sharings.put(id, call.need("img_url"));
                return AppServer.obj("id", id);
            }
        });
        AppServer.route("PATCH", "/api/*/wardrobes/*/sharings/*", call -> {
            Wardrobe w = wardrobe(call);
            synchronized (w) {
                if (!w.sharings.containsKey(call.args.get(2))) throw new AppServer.ApiError(404, 404, "分享不存在");
            }
            String platforms = call.state.setting("wardrobe_share", "platforms_with_award");
            boolean award = platforms != null && platforms.contains("\"" + call.need("platform") + "\"");
            return AppServer.obj("msg", award ? "分享成功，奖励已发放" : "分享成功");
        });
        AppServer.route("GET", "/api/*/wardrobes/*/download_times", call -> {
            wardrobe(call);
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/wardrobes/*/download_times", call -> {
            wardrobe(call);
            return AppServer.obj();
        });
    }

    private static String baseUrl() {
        return System.getProperty(AppServer.BASE_URL_PROPERTY, "");
    }
}
