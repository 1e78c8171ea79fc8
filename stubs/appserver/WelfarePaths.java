// Stand-in for the app's own server: the welfare tab's daily sign-in, invite awards, growth tasks,
// growth levels, live sign tasks and reserved activities (reserving, notices), and the star programme's tasks, exchange rules and history. A
// calendar of State.SIGN_DAYS days, each giving growth; a user signs once a day, the next day of
// the calendar. No account is a VIP, so no VIP awards are offered. A day's awards (putSignAward) show on its
// calendar entry and its sign record. Invites, growth tasks, activities, star tasks, exchange rules and past
// exchanges come from State.
package appserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class WelfarePaths {
    private WelfarePaths() {
    }

    private static final Map<State, Map<Integer, List<Object>>> signAwards = new WeakHashMap<>();

    /** Adds an award (a SignAward type such as "pc_game_free", and its title) to the day of the sign-in calendar. */
    public static synchronized void putSignAward(State state, int day, String type, String title) {
        awards(state, day).add(AppServer.obj("type", type, "name", title, "title", title, "number", "1", "icon", ""));
    }

    private static synchronized List<Object> awards(State state, int day) {
        return signAwards.computeIfAbsent(state, s -> new HashMap<>()).computeIfAbsent(day, d -> new ArrayList<>());
    }

    private static final List<Object> STAR_AWARDS = java.util.Arrays.asList(
            AppServer.obj("icon", "", "text", "专属星标"), AppServer.obj("icon", "", "text", "星币兑换时长"),
            AppServer.obj("icon", "", "text", "星币兑换现金"));

    private static State.Superstar superstar(AppServer.Call call) {
        State.Superstar star = call.state.superstars.get(call.user().uid);
        if (star == null) {
            throw new AppServer.ApiError(403, 403, "尚未加入星光计划");
        }
        return star;
    }

    private static int intParam(AppServer.Call call, String name) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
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

        // the star programme: join, the member's season and coins, the tasks, and exchanging coins for
        // free time (the packs' costs within the coins) or for cash (at least the threshold; all
        // coins, one yuan per 10, awaiting audit). Not joined: the awards and tips of joining.
        AppServer.route("GET", "/api/*/superstar/info", call -> {
            State.Account me = call.user();
            State.Superstar star = call.state.superstars.get(me.uid);
            if (star == null) {
                return AppServer.obj("is_superstar", false, "awards", STAR_AWARDS,
                        "join_tip", java.util.Arrays.asList("完成任务赚取星币", "星币可兑换时长或现金"),
                        "activity_rule_url", call.state.starRuleImage);
            }
            return AppServer.obj("is_superstar", true, "season_started", true, "season", call.state.starSeason,
                    "is_first_season", false, "count_down", call.state.starSeasonSecondsLeft,
                    "available_star_coins", star.availableCoins, "current_star_coins", star.currentCoins,
                    "exchange_tip", "满 " + call.state.cashThreshold + " 星币可兑换现金",
                    "transfer_status", call.state.lastCashStatus(me), "disabled_apply", false,
                    "activity_rule_url", call.state.starRuleImage);
        });
        AppServer.route("POST", "/api/*/superstar/apply", call -> {
            call.state.superstars.putIfAbsent(call.user().uid, new State.Superstar());
            return AppServer.obj("awards", STAR_AWARDS);
        });
        // the programme's tasks with the member's steps done; a task of steps all done reads done
        AppServer.route("GET", "/api/*/superstar/task_info", call -> {
            String uid = call.user().uid;
            List<Object> tasks = new ArrayList<>();
            synchronized (call.state) {
                for (State.StarTask task : call.state.starTasks) {
                    int done = task.progress.getOrDefault(uid, 0);
                    List<Object> steps = new ArrayList<>();
                    task.steps.forEach(step -> steps.add(AppServer.obj("step_text", step)));
                    tasks.add(AppServer.obj("title", task.title, "text", task.text,
                            "button_text", !steps.isEmpty() && done >= steps.size() ? "已完成" : "去完成", "steps", steps,
                            "progress", done, "progress_text", steps.isEmpty() ? "" : done + "/" + steps.size(),
                            "task_type", task.taskType, "task_link", task.taskLink));
                }
            }
            return AppServer.obj("black_flag", false, "tasks", tasks);
        });
        AppServer.route("GET", "/api/*/superstar/transfer_info", call -> {
            State.Superstar star = superstar(call);
            return AppServer.obj("coin_count", star.availableCoins, "cash_threshold", call.state.cashThreshold,
                    "cash_threshold_warn", "兑换后将不足 " + call.state.cashThreshold + " 星币，无法兑换现金",
                    "exchange_tip", "星币可兑换时长", "pc_opts", call.state.pcTimeOpts,
                    "mobile_opts", call.state.mobileTimeOpts, "available_transfer_amount", star.availableCoins * 10,
                    "tax_rate", 20, "alipay_account", star.alipayAccount, "alipay_real_name", star.alipayRealName);
        });
        AppServer.route("POST", "/api/*/superstar/apply_free_time", call -> {
            State.Superstar star = superstar(call);
            int costs = intParam(call, "pc_costs") + intParam(call, "mobile_costs");
            if (costs <= 0 || costs > star.availableCoins) {
                throw new AppServer.ApiError(400, 400, "星币不足");
            }
            int pcMinutes = intParam(call, "pc_free_time");
            if (pcMinutes > 0) {
                call.state.pcFreeTime.computeIfAbsent(call.user().uid, k -> new ArrayList<>())
                        .add(AppServer.obj("name", "星币兑换", "expire_date", "", "time_left", pcMinutes * 60));
            }
            // the balance changes last: a reader that sees it sees the time too
            star.availableCoins -= costs;
            call.state.addTransfer(call.user(), "兑换时长", costs, "success");
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/superstar/apply_transfer", call -> {
            State.Superstar star = superstar(call);
            if (call.param("alipay_account") != null) {
                star.alipayAccount = call.param("alipay_account");
            }
            if (call.param("alipay_real_name") != null) {
                star.alipayRealName = call.param("alipay_real_name");
            }
            if (call.param("current_star_coin") != null) {
                if (star.alipayAccount == null || star.availableCoins < call.state.cashThreshold) {
                    throw new AppServer.ApiError(400, 400, "未达到提现门槛");
                }
                call.state.addTransfer(call.user(), "兑换现金", star.availableCoins, "await_audit");
                star.availableCoins = 0;
            }
            return AppServer.obj();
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

        // the growth levels, each with the growth value it starts at
        AppServer.route("GET", "/api/*/growth/levels", call -> {
            List<Object> levels = new ArrayList<>();
            for (int i = 0; i < call.state.growthLevelStarts.size(); i++) {
                levels.add(AppServer.obj("level", i + 1, "min_growth_value", call.state.growthLevelStarts.get(i)));
            }
            return AppServer.obj("reward_list", levels);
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
        // an activity's reservation: its info with whether this user reserved it, and reserving it
        AppServer.route("GET", "/api/*/activities/*/reservation", call -> {
            State.Activity a = activity(call);
            return AppServer.obj("activity_id", a.id, "title", a.title, "activity_url", a.url,
                    "reserved", a.reservedBy.contains(call.user().uid), "reservation_count", a.reservedBy.size());
        });
        AppServer.route("POST", "/api/*/activities/*/reservation", call -> {
            activity(call).reservedBy.add(call.user().uid);
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/sign_info", call -> {
            List<Object> days = new ArrayList<>();
            for (int i = 1; i <= State.SIGN_DAYS; i++) {
                days.add(AppServer.obj("index", i, "growth_value", 10 * i, "awards", awards(call.state, i)));
            }
            return AppServer.obj("is_vip", false, "is_potential", false, "sign_awards", days);
        });

        AppServer.route("GET", "/api/*/sign_records", call -> records(call.state, call.state.signTimes(call.user())));

        // the answer is the new record only
        AppServer.route("POST", "/api/*/sign", call -> {
            State.Account user = call.user();
            if (!call.state.sign(user, System.currentTimeMillis() / 1000)) {
                throw new AppServer.ApiError(400, 400, "今天已经签到过了");
            }
            List<Object> all = records(call.state, call.state.signTimes(user));
            return all.subList(all.size() - 1, all.size());
        });

        // the live sign tasks with the user's progress; a done task's award is taken once
        AppServer.route("GET", "/api/*/sign_live_tasks", call -> {
            String uid = call.user().uid;
            List<Object> tasks = new ArrayList<>();
            synchronized (call.state) {
                for (State.SignLiveTask task : call.state.signLiveTasks.values()) {
                    boolean done = task.doneBy.contains(uid);
                    boolean rewarded = task.rewardedBy.contains(uid);
                    tasks.add(AppServer.obj("task_name", task.name, "task_msg", task.msg, "award_msg", task.award,
                            "can_issue_reward", done, "has_reward", rewarded, "btn_text", rewarded ? "已领取" : done ? "领取" : "未完成"));
                }
            }
            return tasks;
        });
        AppServer.route("POST", "/api/*/sign_live_tasks/award", call -> {
            String uid = call.user().uid;
            synchronized (call.state) {
                State.SignLiveTask task = call.state.signLiveTasks.get(call.need("task_name"));
                if (task == null || !task.doneBy.contains(uid) || !task.rewardedBy.add(uid)) {
                    throw new AppServer.ApiError(400, 400, "任务未完成或奖励已领取");
                }
            }
            return AppServer.obj();
        });
    }

    private static State.Activity activity(AppServer.Call call) {
        State.Activity activity = call.state.activities.get(call.args.get(1));
        if (activity == null) {
            throw new AppServer.ApiError(404, 404, "活动不存在");
        }
        return activity;
    }

    private static List<Object> records(State state, List<Long> times) {
        List<Object> records = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            records.add(AppServer.obj("index", i + 1, "sign_time", times.get(i), "awards", awards(state, i + 1)));
        }
        return records;
    }
}
