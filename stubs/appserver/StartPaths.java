// Stand-in for the app's own server: the paths of the start chain. Customize settings (one value,
// or whole groups) answer from the settings held in State; the version check offers the newest
// published release for the asking package and channel, else the asking version itself; the game
// home page's tabs, notices and text banners are those held in State.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class StartPaths {
    private StartPaths() {
    }

    static void register() {
        // {"val": value}; a key without a value answers {} (CustomizeSettings reads "" or null)
        AppServer.route("GET", "/api/*/customize-settings/*/*", call ->
                AppServer.obj("val", call.state.setting(call.args.get(1), call.args.get(2))));

        // {"groups": [...]} -> {group: {key: value}} for every asked group, empty if it has none
        AppServer.route("POST", "/api/*/group-customize-settings", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            for (JsonElement group : groups(call)) {
                answer.put(group.getAsString(), call.state.settingGroup(group.getAsString()));
            }
            return answer;
        });

        // UpgradeResponse: has_upgrade when a newer release is published
        AppServer.route("GET", "/api/*/versions/@current", call -> {
            int asking = Integer.parseInt(call.need("version_code"));
            String packageName = call.need("package_name");
            String channel = call.param("ncg_channel");
            State.Release release = call.state.newestRelease(packageName, channel);
            if (release == null || release.versionCode <= asking) {
                return AppServer.obj("has_upgrade", false, "version", asking, "version_code", asking,
                        "package_name", packageName, "channel", channel);
            }
            return AppServer.obj("has_upgrade", true, "force_update", release.forceUpdate,
                    "version", release.versionCode, "version_code", release.versionCode,
                    "version_name", release.versionName, "package_name", packageName, "channel", channel,
                    "tips", release.tips);
        });

        // the game home page's tabs (GameTabList), its notice lines (GameNoticeList) and its text banner items (TxtResourceList)
        AppServer.route("GET", "/api/*/home_page_tabs", call -> AppServer.obj("tabs", new ArrayList<>(call.state.homeTabs)));
        AppServer.route("GET", "/api/*/notices/list", call -> AppServer.obj("notices", new ArrayList<>(call.state.homeNotices)));
        AppServer.route("GET", "/api/*/text_res_position_items", call -> AppServer.obj("items", new ArrayList<>(call.state.homeTextItems)));

        // no test-flight builds are published here
        AppServer.route("POST", "/api/*/versions/testflight", call -> {
            throw new AppServer.ApiError(404, 404, "没有内测版本");
        });
    }

    private static JsonArray groups(AppServer.Call call) {
        JsonElement groups = call.raw("groups");
        if (groups == null || !groups.isJsonArray()) {
            throw new AppServer.ApiError(400, 400, "缺少参数 groups");
        }
        return groups.getAsJsonArray();
    }
}
