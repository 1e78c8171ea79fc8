// Stand-in for the app's own server: the welfare tab's daily sign-in, invite awards, growth tasks
// and reserved activities' notices, and the star programme's exchange rules and history. A
// calendar of State.SIGN_DAYS days, each giving growth; a user signs once a day, the next day of
// the calendar. No account is a VIP, so no VIP awards are offered. Invites, growth tasks,
// activities, exchange rules and past exchanges come from State.
package appserver;

import java.util.ArrayList;
import java.util.List;

final class WelfarePaths {
    private WelfarePaths() {
    }

    static void register() {
        // star coin exchanges: the rules, and the user's history newest first, a page of `size` at `page`
        AppServer.route("POST", "/api/*/superstar/transfer_rules", call -> AppServer.obj("rules", call.state.transferRules));
        AppServer.route("POST", "/api/*/superstar/transfer_history", call -> {
            List<java.util.Map<String, Object>> all = new ArrayList<>(call.state.transfers.getOrDefault(call.user().uid, new ArrayList<>()));
            java.util.Collections.reverse(all);
            int size = Integer.parseInt(call.need("size"));
            int from = Math.min(all.size(), Integer.parseInt(call.need("page")) * size);
            return AppServer.obj("records", all.subList(from, Math.min(all.size(), from + size)));
        });

        // invites: the count, and growth as the award, 10 for each new user invited
        AppServer.route("GET", "/api/*/invite/count", call -> AppServer.obj("count", call.state.inviteCount(call.user())));
        // the user's invite code: its uid, which a new user's invite link carries
        AppServer.route("GET", "/api/*/invite/code", call -> AppServer.obj("code", call.user().uid));
        AppServer.route("GET", "/api/*/invite/awards", call -> {
            int growth = 10 * call.state.inviteCount(call.user());
            return java.util.Collections.singletonList(AppServer.obj("title", "成长值", "number", "+" + growth, "amount", growth));
        });

        AppServer.route("GET", "/api/*/growth/tasks", call -> {
            call.user();
            List<Object> tasks = new ArrayList<>();
            call.state.growthTasks.forEach((key, path) -> tasks.add(AppServer.obj("task_key", key, "path", path)));
            return tasks;
        });

        // the first activity the user reserved and has not closed the notice of; {} when none
        AppServer.route("GET", "/api/*/reserved_activities/notice", call -> {
            String uid = call.user().uid;
            for (State.Activity a : call.state.activities.values()) {
                if (a.reservedBy.contains(uid) && !a.shownTo.contains(uid)) {
                    return AppServer.obj("activity_id", a.id, "title", a.title, "activity_url", a.url,
                            "reserved", true, "notice_valid", true, "notice_msg", a.title);
                }
            }
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/reserved_activities/*/shown", call -> {
            activity(call).shownTo.add(call.user().uid);
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/reserved_activities/*/notice_shown", call -> {
            activity(call).noticeShows.merge(call.user().uid, 1, Integer::sum);
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/sign_info", call -> {
            List<Object> days = new ArrayList<>();
            for (int i = 1; i <= State.SIGN_DAYS; i++) {
                days.add(AppServer.obj("index", i, "growth_value", 10 * i));
            }
            return AppServer.obj("is_vip", false, "is_potential", false, "sign_awards", days);
        });

        AppServer.route("GET", "/api/*/sign_records", call -> records(call.state.signTimes(call.user())));

        // the answer is the new record only
        AppServer.route("POST", "/api/*/sign", call -> {
            State.Account user = call.user();
            if (!call.state.sign(user, System.currentTimeMillis() / 1000)) {
                throw new AppServer.ApiError(400, 400, "今天已经签到过了");
            }
            List<Object> all = records(call.state.signTimes(user));
            return all.subList(all.size() - 1, all.size());
        });
    }

    private static State.Activity activity(AppServer.Call call) {
        State.Activity activity = call.state.activities.get(call.args.get(1));
        if (activity == null) {
            throw new AppServer.ApiError(404, 404, "活动不存在");
        }
        return activity;
    }

    private static List<Object> records(List<Long> times) {
        List<Object> records = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            records.add(AppServer.obj("index", i + 1, "sign_time", times.get(i)));
        }
        return records;
    }
}
