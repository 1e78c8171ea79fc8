// Stand-in for the app's own server: the guide paths and the abuse reports. The start-up popup's
// pages and the user guide pages are those kept in State; a seen user guide page is recorded per
// user and, unless the app asks for all (needFilter=false), is not handed out again. A report needs
// a description and is kept with its sender.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GuidePaths {
    private GuidePaths() {
    }

    static void register() {
        // {"guide_list": [...]}
        AppServer.route("GET", "/api/*/popups", call -> {
            synchronized (call.state) {
                return AppServer.obj("guide_list", new ArrayList<>(call.state.popups));
            }
        });

        // {"items": [...]} of one guide type, without the ones this user has seen when needFilter
        AppServer.route("GET", "/api/*/user_guide", call -> {
            String type = call.need("guide_type");
            boolean filter = !"false".equals(call.param("needFilter"));
            String uid = call.session() != null ? call.session().account.uid : "";
            List<Object> items = new ArrayList<>();
            synchronized (call.state) {
                List<String> seen = call.state.guideViews.get(uid);
                for (Map<String, Object> item : call.state.userGuides.getOrDefault(type, new ArrayList<>())) {
                    if (!filter || seen == null || !seen.contains(String.valueOf(item.get("id")))) {
                        items.add(item);
                    }
                }
            }
            return AppServer.obj("items", items);
        });

        // records the seen pages (obj_ids) of the signed-in user
        AppServer.route("POST", "/api/v2/community/views", call -> {
            String uid = call.user().uid;
            List<String> ids = new ArrayList<>();
            call.raw("obj_ids").getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            synchronized (call.state) {
                call.state.guideViews.computeIfAbsent(uid, key -> new ArrayList<>()).addAll(ids);
            }
            return AppServer.obj();
        });

        // a report of a user or an object: description, contact, tags, target_user_id, target_obj_id
        AppServer.route("POST", "/api/v2/feedbacks", call -> {
            Map<String, Object> report = new java.util.LinkedHashMap<>();
            report.put("uid", call.user().uid);
            report.put("description", call.need("description"));
            report.put("contact", call.param("contact"));
            report.put("tags", call.param("tags"));
            report.put("target_user_id", call.param("target_user_id"));
            report.put("target_obj_id", call.param("target_obj_id"));
            synchronized (call.state) {
                call.state.feedbacks.add(report);
            }
            return AppServer.obj();
        });
    }
}
