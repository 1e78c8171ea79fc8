// Stand-in for the app's own server: the creative workshop's tools, page by page. The tools come
// from the "creative_workshop" setting "tools" of the code (a JSON array of {link, icon,
// corner_mark, name, simple_introduction, introduction}).
//   GET /api/v2/creative_workshop/tools?page&per_page -> {items: [tool]}  (page from 0)
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class CreativeWorkshopPaths {
    private CreativeWorkshopPaths() {
    }

    static void register() {
        AppServer.route("GET", "/api/*/creative_workshop/tools", call -> {
            String value = call.state.setting("creative_workshop", "tools");
            JsonArray tools = value == null ? new JsonArray() : JsonParser.parseString(value).getAsJsonArray();
            int perPage = intParam(call, "per_page", 10);
            int from = Math.min(intParam(call, "page", 0) * perPage, tools.size());
            List<JsonElement> items = new ArrayList<>();
            for (int i = from; i < Math.min(from + perPage, tools.size()); i++) {
                items.add(tools.get(i));
            }
            return AppServer.obj("items", items);
        });
    }

    private static int intParam(AppServer.Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
