// Stand-in for the app's own server: the banner paths (a page's banners, resource icons, a page's side
// pendant), answered from the banners and pendants published to this server's state, and their pictures
// (each a plain placeholder image, served from this server).
package appserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class BannerPaths {
    /** Each state's banners: banner or icon type -> BannerInfo's fields, in publishing order. */
    private static final Map<State, Map<String, List<Map<String, Object>>>> published = new WeakHashMap<>();

    /** Each state's side pendants: "type/page_id" -> Pendant's fields. */
    private static final Map<State, Map<String, Map<String, Object>>> pendants = new WeakHashMap<>();

    private BannerPaths() {
    }

    /** Publishes a banner under a type; the returned fields may be filled in further (title, channels). */
    public static synchronized Map<String, Object> putBanner(State state, String type, String id, String actionType) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", id);
        banner.put("type", type);
        banner.put("status", "running");
        banner.put("action_type", actionType);
        banner.put("image", System.getProperty(AppServer.BASE_URL_PROPERTY) + "/banners/" + id + ".png");
        published.computeIfAbsent(state, k -> new HashMap<>()).computeIfAbsent(type, k -> new ArrayList<>()).add(banner);
        return banner;
    }

    /** Publishes the side pendant of a pendant type on a page; the returned fields may be filled in further. */
    public static synchronized Map<String, Object> putPendant(State state, String type, String pageId, String id) {
        Map<String, Object> pendant = new LinkedHashMap<>();
        pendant.put("id", id);
        pendant.put("type", type);
        pendant.put("image", System.getProperty(AppServer.BASE_URL_PROPERTY) + "/pendants/" + id + ".png");
        pendants.computeIfAbsent(state, k -> new HashMap<>()).put(type + "/" + pageId, pendant);
        return pendant;
    }

    private static synchronized Map<String, Object> pendant(State state, String type, String pageId) {
        return pendants.getOrDefault(state, new HashMap<>()).get(type + "/" + pageId);
    }

    private static synchronized List<Map<String, Object>> pendants(State state, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : pendants.getOrDefault(state, new HashMap<>()).entrySet()) {
            if (entry.getKey().startsWith(type + "/")) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    private static synchronized List<Map<String, Object>> banners(State state, String type) {
        return new ArrayList<>(published.getOrDefault(state, new HashMap<>()).getOrDefault(type, new ArrayList<>()));
    }

    /** A banner's or pendant's picture: a plain solid placeholder, 96x48 px. */
    static byte[] picture() throws java.io.IOException {
        BufferedImage image = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xF0A030));
        graphics.fillRect(0, 0, 96, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void register() {
        // the pictures of the banners and pendants published here
        AppServer.route("GET", "/banners/*", call -> picture());
        AppServer.route("GET", "/pendants/*", call -> picture());

        // the banners of banner_type, as BannerService parses them
        AppServer.route("GET", "/api/*/banners", call -> AppServer.obj("banners", banners(call.state, call.need("banner_type"))));

        // the live room's banners (published under "live_room"), a plain list
        AppServer.route("GET", "/api/*/live_room_banners", call -> banners(call.state, "live_room"));

        // the resource icons of type, listed under "icons"
        AppServer.route("GET", "/api/*/resource_icons", call -> AppServer.obj("icons", banners(call.state, call.need("type"))));

        // every side pendant published under pendant_type (PendantList)
        AppServer.route("GET", "/api/*/pendant_list", call -> AppServer.obj("pendants", pendants(call.state, call.need("pendant_type"))));

        // the side pendant of pendant_type on page_id; none answers 404
        AppServer.route("GET", "/api/*/pendants", call -> {
            Map<String, Object> pendant = pendant(call.state, call.need("pendant_type"), call.param("page_id"));
            if (pendant == null) {
                throw new AppServer.ApiError(404, 404, "没有挂件");
            }
            return pendant;
        });
    }
}
