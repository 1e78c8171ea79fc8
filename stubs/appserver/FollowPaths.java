// Stand-in for the app's own server: follows between accounts (profile card follow, fans list,
// friends = mutual follows). user_rel is the relation as the signed-in user sees the other one:
// 1 I follow them, 2 they follow me, 3 both, 4 none.
//
//   POST   /api/v2/follows {follow_user_id}                           -> {}; the followed user gets a "follow" message
//   DELETE /api/v2/follows {follow_user_id}                           -> {}
//   GET    /api/v2/users/@me/followers?page&per_page                  -> {total, followers: [user]}   (page from 0)
//   GET    /api/v2/search_user_followers/<page>/<per_page>?nickname   -> the same, nicknames containing it
//   GET    /api/v2/users/@me/mutual_followers?page&per_page           -> [user]
//   POST   /api/v2/users/contacts {user_ids, yunxin_ids}              -> {users: [user]}, the known ones
//   POST   /api/v2/users/@me/blocks {block_user_id}                 -> {}; a blocked user can't follow the blocker
//   DELETE /api/v2/users/@me/blocks/<uid>                         -> {}
//   GET    /api/v2/users/@me/blocks/<uid>                         -> {is_blocked}
//   GET    /api/v2/users/<uid>?detailed                           -> the profile card: {user_id, yunxin_account, nickname,
//                                                                     avatar, relation (0 none, 1 following, 2 followed by, 3 both), fans_count, follow_count, blocked}
//   user: {user_id, yunxin_accid, nickname, avatar, avatar_frame_url, nickname_color, user_rel, follow_time}
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FollowPaths {
    private FollowPaths() {
    }

    static void register() {
        AppServer.route("POST", "/api/*/follows", call -> {
            State.Account me = call.user();
            State.Account other = other(call);
            if (other.uid.equals(me.uid)) {
                throw new AppServer.ApiError(400, 400, "不能关注自己");
            }
            if (call.state.blocks(other.uid, me.uid)) {
                throw new AppServer.ApiError(403, 403, "对方已将你拉黑");
            }
            if (!call.state.follows(me.uid, other.uid)) {
                call.state.follow(me.uid, other.uid, System.currentTimeMillis() / 1000);
                call.state.pushMessage(other.uid, "follow", "新粉丝", me.nickname + " 关注了你");
            }
            return AppServer.obj();
        });

        AppServer.route("DELETE", "/api/*/follows", call -> {
            call.state.unfollow(call.user().uid, other(call).uid);
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/users/contacts", call -> {
            List<State.Account> found = new ArrayList<>();
            for (String key : new String[]{"user_ids", "yunxin_ids"}) {
                if (!call.has(key)) continue;
                for (com.google.gson.JsonElement id : call.raw(key).getAsJsonArray()) {
                    String uid = key.equals("yunxin_ids") && id.getAsString().startsWith("yx") ? id.getAsString().substring(2) : id.getAsString();
                    State.Account account = call.state.accountByUid(uid);
                    if (account != null && !found.contains(account)) found.add(account);
                }
            }
            return AppServer.obj("users", users(call, call.user(), found));
        });

        AppServer.route("POST", "/api/*/users/@me/blocks", call -> {
            State.Account other = call.state.accountByUid(call.need("block_user_id"));
            if (other == null) {
                throw new AppServer.ApiError(404, 404, "用户不存在");
            }
            call.state.block(call.user().uid, other.uid, true);
            return AppServer.obj();
        });

        AppServer.route("DELETE", "/api/*/users/@me/blocks/*", call -> {
            call.state.block(call.user().uid, call.args.get(1), false);
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/users/@me/blocks/*", call ->
                AppServer.obj("is_blocked", call.state.blocks(call.user().uid, call.args.get(1))));

        AppServer.route("GET", "/api/*/users/@me/followers", call ->
                followers(call, "", intParam(call, "page", 0), intParam(call, "per_page", 20)));

        AppServer.route("GET", "/api/*/search_user_followers/*/*", call ->
                followers(call, call.param("nickname") == null ? "" : call.param("nickname"),
                        Integer.parseInt(call.args.get(1)), Integer.parseInt(call.args.get(2))));

        AppServer.route("GET", "/api/*/users/*", call -> {
            State.Account me = call.user();
            State.Account other = call.state.accountByUid(call.args.get(1));
            if (other == null) {
                throw new AppServer.ApiError(404, 404, "用户不存在");
            }
            boolean iFollow = call.state.follows(me.uid, other.uid);
            boolean theyFollow = call.state.follows(other.uid, me.uid);
            return AppServer.obj("user_id", other.uid, "yunxin_account", "yx" + other.uid, "nickname", other.nickname,
                    "avatar", other.avatar, "relation", iFollow && theyFollow ? 3 : iFollow ? 1 : theyFollow ? 2 : 0,
                    "fans_count", call.state.followersOf(other.uid).size(), "follow_count", call.state.followCount(other.uid), "blocked", call.state.blocks(me.uid, other.uid));
        });

        AppServer.route("GET", "/api/*/users/@me/mutual_followers", call -> {
            State.Account me = call.user();
            List<State.Account> friends = new ArrayList<>();
            for (State.Account a : call.state.followersOf(me.uid)) {
                if (call.state.follows(me.uid, a.uid)) {
                    friends.add(a);
                }
            }
            return users(call, me, page(friends, intParam(call, "page", 0), intParam(call, "per_page", 20)));
        });
    }

    private static State.Account other(AppServer.Call call) {
        State.Account other = call.state.accountByUid(call.need("follow_user_id"));
        if (other == null) {
            throw new AppServer.ApiError(404, 404, "用户不存在");
        }
        return other;
    }

    private static Object followers(AppServer.Call call, String nickname, int page, int perPage) {
        State.Account me = call.user();
        List<State.Account> found = new ArrayList<>();
        for (State.Account a : call.state.followersOf(me.uid)) {
            if (a.nickname.contains(nickname)) {
                found.add(a);
            }
        }
        return AppServer.obj("total", found.size(), "followers", users(call, me, page(found, page, perPage)));
    }

    private static List<Map<String, Object>> users(AppServer.Call call, State.Account me, List<State.Account> accounts) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (State.Account a : accounts) {
            boolean iFollow = call.state.follows(me.uid, a.uid);
            boolean theyFollow = call.state.follows(a.uid, me.uid);
            users.add(AppServer.obj("user_id", a.uid, "yunxin_accid", "yx" + a.uid, "nickname", a.nickname,
                    "avatar", a.avatar, "avatar_frame_url", "", "nickname_color", "",
                    "user_rel", iFollow && theyFollow ? 3 : iFollow ? 1 : theyFollow ? 2 : 4,
                    "follow_time", call.state.followSince(a.uid, me.uid)));
        }
        return users;
    }

    private static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.min(all.size(), Math.max(0, page) * perPage);
        return all.subList(from, Math.min(all.size(), from + perPage));
    }

    private static int intParam(AppServer.Call call, String name, int def) {
        String value = call.param(name);
        return value == null ? def : Integer.parseInt(value);
    }
}
