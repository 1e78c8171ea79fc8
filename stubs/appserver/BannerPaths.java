// Stand-in for the app's own server: the banner paths (a page's banners, resource icons), answered from
// the banners published to this server's state.
package appserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BannerPaths {
    /** Each state's banners: banner or icon type -> BannerInfo's fields, in publishing order. */
    private static final Map<State, Map<String, List<Map<String, Object>>>> published = new WeakHashMap<>();

    private BannerPaths() {
    }

    /** Publishes a banner under a type; the returned fields may be filled in further (title, channels). */
    public static synchronized Map<String, Object> putBanner(State state, String type, String id, String actionType) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", id);
        banner.put("type", type);
        banner.put("status", "running");
        banner.put("action_type", actionType);
        banner.put("image", "http://127.0.0.1/banners/" + id + ".png");
        published.computeIfAbsent(state, k -> new HashMap<>()).computeIfAbsent(type, k -> new ArrayList<>()).add(banner);
        return banner;
    }

    private static synchronized List<Map<String, Object>> banners(State state, String type) {
        return new ArrayList<>(published.getOrDefault(state, new HashMap<>()).getOrDefault(type, new ArrayList<>()));
    }

    static void register() {
        // the banners of banner_type, as BannerService parses them
        AppServer.route("GET", "/api/*/banners", call -> AppServer.obj("banners", banners(call.state, call.need("banner_type"))));

        // the resource icons of type, listed under "icons"
        AppServer.route("GET", "/api/*/resource_icons", call -> AppServer.obj("icons", banners(call.state, call.need("type"))));
    }
}
