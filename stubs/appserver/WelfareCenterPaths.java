// Stand-in for the app's own server: the in-game welfare centre (its tabs, the game's hot
// activities, the account's coupons). Tabs follow the state: an activity tab when the game has hot
// activities, a gift pack tab when it has gift packs, a coupon tab when the account holds coupons.
// Every account is unpaid, so no purchase bonus, VIP or free play is ever offered.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WelfareCenterPaths {
    private WelfareCenterPaths() {
    }

    static void register() {
        // {"unread_activity_count", "levitating_ball_activities"}: unread are those not shown to the account before
        AppServer.route("GET", "/api/v2/welfare_center/*/info", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                List<Map<String, Object>> activities = call.state.hotActivities.getOrDefault(call.args.get(0), new ArrayList<>());
                int unread = 0;
                for (Map<String, Object> activity : activities) {
                    if (user.seenHotActivities.add(String.valueOf(activity.get("link")))) {
                        unread++;
                    }
                }
                return AppServer.obj("unread_activity_count", unread, "levitating_ball_activities", new ArrayList<>(activities));
            }
        });

        AppServer.route("GET", "/api/v2/welfare_center/*/tabs", call -> {
            State.Account user = call.user();
            String game = call.args.get(0);
            List<Object> tabs = new ArrayList<>();
            synchronized (call.state) {
                if (!call.state.hotActivities.getOrDefault(game, new ArrayList<>()).isEmpty()) {
                    tabs.add(tab("热门活动", "activity", tabs.isEmpty()));
                }
                if (call.state.giftPacks.values().stream().anyMatch(pack -> pack.gameCode.equals(game))) {
                    tabs.add(tab("游戏礼包", "giftpack", tabs.isEmpty()));
                }
                if (!user.coupons.isEmpty()) {
                    tabs.add(tab("优惠券", "coupon", tabs.isEmpty()));
                }
            }
            return AppServer.obj("tabs", tabs);
        });

        // purchase bonuses come with a recharge, which an unpaid stand-in never offers
        AppServer.route("GET", "/api/v2/purchase_giving/list", call -> AppServer.obj("purchase_givings", new ArrayList<>()));

        AppServer.route("GET", "/api/v2/welfare_center_coupons", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                return new ArrayList<>(user.coupons);
            }
        });
    }

    private static Map<String, Object> tab(String name, String type, boolean isDefault) {
        return AppServer.obj("tab_name", name, "tab_type", type, "is_default", isDefault);
    }
}
