// Stand-in for the app's own server: groups. A group is an IM team of the IM stand-in (ImServer) plus what the
// app server keeps beside it (join verification, who waits for approval). Accounts are "yx<uid>" in the IM.
//
//   POST /api/v2/group {tname, icon, intro, group_join_need_verify, tags...} -> {tid}: the user's new group (and IM
//                                                        team); tags: tag_type, primary_tag_id, primary_tag,
//                                                        primary_tag_icon, secondary_tags, kept as given
//   GET  /api/v2/group?tid                            -> group info {tid, tname, icon, intro, announcement,
//                                                        update_announcement_accid/_time, owner, group_member_cnt, group_member_limit, group_join_need_verify,
//                                                        user_in_group, is_delete, is_black, tags...}
//   PATCH /api/v2/group {tid, tname, icon, intro, announcement, group_join_need_verify, tags...} -> {}; the owner
//                                                        or a manager changes the settings given; a new announcement
//                                                        keeps who set it and when, and its IM team is told (UpdateTeam)
//   DELETE /api/v2/group {tid}                        -> {}; the owner dismisses the group (and its team)
//   POST /api/v2/group/leave {tid}                    -> {}; a member other than the owner leaves it
//   POST /api/v2/group/add_manager, remove_manager {tid, uids: [accid]} -> {}; the owner makes members managers
//                                                        (three at most) or takes that back, in its IM team too; group
//                                                        info lists them as group_manager [{user_id, yunxin_accid}]
//   POST /api/v2/group/kick_user {tid, uids: [accid]}  -> {}; the owner or a manager takes members (not the owner)
//                                                        out of the group and its team
//   POST /api/v2/group/invite_users {tid, uids: [accid]} -> {}; the owner or a manager invites accounts (not
//                                                        members or blacklisted ones): each gets an invitation notice
//                                                        (notice_type: 1, the fields of a join-request notice)
//   POST /api/v2/group/user_process_invite_apply {tid, invitor_id, notice_uuid, result: 1 accept, 2 refuse} -> {};
//                                                        the invited user answers an invitation, once; accepting
//                                                        joins the group and its team
//   GET  /api/v2/group/get_user_group_limit_by_level  -> {group_member_limit}: the members a group of the user's
//                                                        may have at the user's level (State.groupMemberLimitByLevel)
//   POST /api/v2/group_tag_primary, group_tag_secondary?parent_id, get_group_tag_secondary_by_game_id?game_id
//                                                     -> [{id, tag_name}]: the tags a new group may take (State.groupTags)
//   GET  /api/v2/group/user_group_list/{page}/{size}  -> {data: [group info], total}: the groups the user is in
//   POST /api/v2/group/get_group_by_tids {tids}        -> [group info] of the tids that are groups
//   GET  /api/v2/group/get_user_manager_groups        -> [group info] of the groups the user owns or manages
//   POST /api/v2/group/user_complaint {conversation_id, accid, msgid, timetag, msg_type, msg_info, reason, contact}
//                                                     -> {}; a report of a chat message, kept with its reporter
//   GET  /api/v{1,2}/group/hot_group_recommend_list/{page}/{size} -> {data: [{tid, tname, group_member_num,
//                                                        group_member_limit, is_in_group, is_delete}]}, most members first
//   GET  /api/v{1,2}/group/tag_cluster_list/{page}/{size} -> {data: [{cluster_id, name}]}: the groups' primary tags
//                                                        (id, name), in the order of the hot list
//   GET  /api/v{1,2}/group/cluster_group_recommend_list/{page}/{size}?cluster_id -> {data: [as the hot list]}: the
//                                                        groups whose primary tag is the cluster, most members first
//   GET  /api/v2/group/get_user_group_status?tid      -> {group_status: 0 ok, 3 no such group;
//                                                        user_group_relation: 1 not a member, 2 member; is_mute}
//   POST /api/v2/group/user_apply_join_group {tid}    -> {}; joins at once, or waits for approval when the group
//                                                        verifies joins (the owner gets a join-request notice, an IM
//                                                        custom notification {notice_type: 0, tid, notice_uuid,
//                                                        invited_id/_name, operator_id/_name/_icon, notice_msg,
//                                                        notice_time}); a member asking again gets code 2029
//   POST /api/v2/group/manager_process_join_apply {tid, invited_id, notice_uuid, result: 1 pass, 2 refuse}
//                                                     -> {}; the owner answers a waiting request, once
//   GET  /api/v2/group/member_identity?tid            -> {identity: 0 not (yet) a member, 1 member, 3 owner}
//   GET  /api/v2/group/get_group_member_list/{page}/{size}?tid -> {data: [member]}, the owner first
//   GET  /api/v2/group/search_group_member?tid&nickname -> [member] whose nickname holds the text
//   GET  /api/v2/group/ban_chat?tid&page&per_page      -> {mute_member_list: [member]}
//   POST /api/v2/group/ban_chat {tid, user_ids, is_ban_chat} -> {}; the owner mutes or unmutes members
//   GET  /api/v2/group/pull_black?tid&page&per_page    -> {blacklist: [member]}
//   POST /api/v2/group/pull_black {tid, user_ids, is_pull_black} -> {}; the owner blacklists members (they
//                                                        leave the group and its team) or lets them back
// A member is {user_id, nickname, avatar, relation: 1 member, 2 manager, 3 owner, is_mute}; others than the owner get 403.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class GroupPaths {
    static final int MEMBER_LIMIT = 500;
    /** The server's code for "already in the group". */
    static final int CODE_IN_GROUP = 2029;

    private static final class Group {
        final String tid;
        String name;
        String icon = "";
        String intro = "";
        String announcement = "";
        /** Who last changed the announcement (an IM accid) and when (ms); "" and 0 before. */
        String announcementBy = "";
        long announcementTime;
        /** The tag fields (TAG_FIELDS) as the group was last given them. */
        final Map<String, JsonElement> tags = new HashMap<>();
        final String owner;
        boolean needVerify;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> applicants = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        final Set<String> managers = new LinkedHashSet<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        /** Invitations waiting for an answer: notice_uuid -> the invited uid. */
        final Map<String, String> invitations = new HashMap<>();

        Group(String tid, String name, String owner, boolean needVerify) {
            this.tid = tid;
            this.name = name;
            this.owner = owner;
            this.needVerify = needVerify;
            members.add(owner);
        }
    }

    private static final String[] TAG_FIELDS = {"tag_type", "primary_tag_id", "primary_tag", "primary_tag_icon", "secondary_tags"};

    /** Each server state's chat message complaints, in arrival order. */
    private static final Map<State, List<Map<String, Object>>> complaints = new WeakHashMap<>();

    /** Each server state's groups by tid. */
    private static final Map<State, Map<String, Group>> groups = new WeakHashMap<>();

    private GroupPaths() {
    }

    /** A new group (and its IM team) owned by the account; its tid, or null when the IM has no such account. */
    public static synchronized String createGroup(State state, String ownerUid, String name, boolean needVerify) {
        String tid = ImServer.createTeam(accid(ownerUid), name, Collections.emptyList());
        if (tid != null) {
            groupsOf(state).put(tid, new Group(tid, name, ownerUid, needVerify));
        }
        return tid;
    }

    static void register() {
        AppServer.route("POST", "/api/*/group", call -> {
            String tid = createGroup(call.state, call.user().uid, call.need("tname"), call.flag("group_join_need_verify"));
            if (tid == null) {
                throw new AppServer.ApiError(400, 400, "创建群聊失败");
            }
            synchronized (GroupPaths.class) {
                Group g = groupsOf(call.state).get(tid);
                g.icon = call.has("icon") ? call.param("icon") : g.icon;
                g.intro = call.has("intro") ? call.param("intro") : g.intro;
                keepTags(call, g);
            }
            return AppServer.obj("tid", tid);
        });

        AppServer.route("GET", "/api/*/group", call -> {
            Group g = group(call);
            if (g == null) {
                throw new AppServer.ApiError(404, 404, "群组不存在");
            }
            return info(g, call.user().uid);
        });

        AppServer.route("PATCH", "/api/*/group", call -> {
            Group g = managedBy(call);
            synchronized (GroupPaths.class) {
                g.name = call.has("tname") ? call.need("tname") : g.name;
                g.icon = call.has("icon") ? call.param("icon") : g.icon;
                g.intro = call.has("intro") ? call.param("intro") : g.intro;
                g.needVerify = call.has("group_join_need_verify") ? call.flag("group_join_need_verify") : g.needVerify;
                keepTags(call, g);
                if (call.has("announcement")) {
                    g.announcement = call.param("announcement");
                    g.announcementBy = accid(call.user().uid);
                    g.announcementTime = System.currentTimeMillis();
                    ImServer.updateTeam(g.tid, g.announcementBy, Collections.singletonMap(TeamFieldEnum.Announcement, g.announcement));
                }
            }
            return AppServer.obj();
        });

        AppServer.route("DELETE", "/api/*/group", call -> {
            synchronized (GroupPaths.class) {
                Group g = ownedBy(call);
                groupsOf(call.state).remove(g.tid);
                ImServer.dismissTeam(g.tid, accid(g.owner));
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/leave", call -> {
            String me = call.user().uid;
            synchronized (GroupPaths.class) {
                Group g = existing(call);
                if (me.equals(g.owner) || !g.members.remove(me)) {
                    throw new AppServer.ApiError(400, 400, "不能退出该群");
                }
                g.muted.remove(me);
                g.managers.remove(me);
                ImServer.leaveTeam(g.tid, accid(me));
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/user_complaint", call -> {
            Map<String, Object> complaint = AppServer.obj("from", call.user().uid,
                    "conversation_id", call.need("conversation_id"), "accid", call.need("accid"),
                    "msgid", call.need("msgid"), "timetag", call.param("timetag"), "msg_type", call.param("msg_type"),
                    "msg_info", call.param("msg_info"), "reason", call.need("reason"), "contact", call.param("contact"));
            synchronized (GroupPaths.class) {
                complaints.computeIfAbsent(call.state, k -> new ArrayList<>()).add(complaint);
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/group/hot_group_recommend_list/*/*", call ->
                AppServer.obj("data", page(hot(call, null), Integer.parseInt(call.args.get(1)), Integer.parseInt(call.args.get(2)))));

        AppServer.route("GET", "/api/*/group/tag_cluster_list/*/*", call -> {
            Map<Object, Object> clusters = new LinkedHashMap<>();
            for (Object item : hot(call, null)) {
                Object id = ((Map<?, ?>) item).get("primary_tag_id");
                if (id != null && !((JsonElement) id).getAsString().isEmpty()) {
                    clusters.putIfAbsent(id, AppServer.obj("cluster_id", id, "name", ((Map<?, ?>) item).get("primary_tag")));
                }
            }
            return AppServer.obj("data", page(new ArrayList<>(clusters.values()), Integer.parseInt(call.args.get(1)),
                    Integer.parseInt(call.args.get(2))));
        });

        AppServer.route("GET", "/api/*/group/cluster_group_recommend_list/*/*", call -> {
            List<Object> found = new ArrayList<>();
            for (Object item : hot(call, null)) {
                Object id = ((Map<?, ?>) item).get("primary_tag_id");
                if (id != null && ((JsonElement) id).getAsString().equals(call.need("cluster_id"))) {
                    found.add(item);
                }
            }
            return AppServer.obj("data", page(found, Integer.parseInt(call.args.get(1)), Integer.parseInt(call.args.get(2))));
        });

        AppServer.route("POST", "/api/*/group/get_group_by_tids", call -> {
            String me = call.user().uid;
            List<Object> found = new ArrayList<>();
            synchronized (GroupPaths.class) {
                for (JsonElement tid : call.raw("tids").getAsJsonArray()) {
                    Group g = groupsOf(call.state).get(tid.getAsString());
                    if (g != null) {
                        found.add(info(g, me));
                    }
                }
            }
            return found;
        });

        AppServer.route("GET", "/api/*/group/user_group_list/*/*", call -> {
            String me = call.user().uid;
            List<Object> mine = new ArrayList<>();
            synchronized (GroupPaths.class) {
                for (Group g : groupsOf(call.state).values()) {
                    if (g.members.contains(me)) {
                        mine.add(info(g, me));
                    }
                }
            }
            return AppServer.obj("data", page(mine, Integer.parseInt(call.args.get(1)), Integer.parseInt(call.args.get(2))),
                    "total", mine.size());
        });

        AppServer.route("GET", "/api/*/group/get_user_manager_groups", call -> {
            String me = call.user().uid;
            List<Object> managed = new ArrayList<>();
            synchronized (GroupPaths.class) {
                for (Group g : groupsOf(call.state).values()) {
                    if (g.owner.equals(me) || g.managers.contains(me)) {
                        managed.add(info(g, me));
                    }
                }
            }
            return managed;
        });

        AppServer.route("GET", "/api/*/group/get_user_group_status", call -> {
            Group g = group(call);
            boolean member = g != null && g.members.contains(call.user().uid);
            return AppServer.obj("group_status", g == null ? 3 : 0, "user_group_relation", member ? 2 : 1,
                    "is_mute", false);
        });

        AppServer.route("POST", "/api/*/group/user_apply_join_group", call -> {
            String me = call.user().uid;
            synchronized (GroupPaths.class) {
                Group g = group(call);
                if (g == null) {
                    throw new AppServer.ApiError(404, 404, "群组不存在");
                }
                if (g.members.contains(me)) {
                    throw new AppServer.ApiError(400, CODE_IN_GROUP, "你已在群中");
                }
                if (g.needVerify) {
                    g.applicants.add(me);
                    State.Account a = call.user();
                    Map<String, Object> notice = AppServer.obj("notice_type", 0, "tid", g.tid,
                            "notice_uuid", UUID.randomUUID().toString(), "invitor_id", "", "invited_id", me,
                            "invited_name", a.nickname, "operator_id", me, "operator_name", a.nickname,
                            "operator_icon", a.avatar, "notice_msg", "申请加入群聊", "notice_time", System.currentTimeMillis());
                    ImServer.sendCustomNotification("system", accid(g.owner), new Gson().toJson(notice));
                } else {
                    ImServer.addMembers(g.tid, accid(g.owner), Collections.singletonList(accid(me)),
                            NotificationType.PassTeamApply);
                    g.members.add(me);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/group/member_identity", call -> {
            Group g = group(call);
            String me = call.user().uid;
            int identity = g == null || !g.members.contains(me) ? 0 : g.owner.equals(me) ? 3 : 1;
            return AppServer.obj("identity", identity);
        });
        memberPaths();
    }

    private static void memberPaths() {
        AppServer.route("POST", "/api/*/group/manager_process_join_apply", call -> {
            Group g = ownedBy(call);
            String applicant = call.need("invited_id");
            synchronized (GroupPaths.class) {
                if (!g.applicants.remove(applicant)) {
                    throw new AppServer.ApiError(400, 400, "申请已处理");
                }
                if ("1".equals(call.need("result"))) {
                    ImServer.addMembers(g.tid, accid(g.owner), Collections.singletonList(accid(applicant)),
                            NotificationType.PassTeamApply);
                    g.members.add(applicant);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/group/get_group_member_list/*/*", call -> {
            Group g = existing(call);
            int page = Integer.parseInt(call.args.get(1));
            int size = Integer.parseInt(call.args.get(2));
            return AppServer.obj("data", page(members(call.state, g, g.members), page, size));
        });

        AppServer.route("GET", "/api/*/group/search_group_member", call -> {
            Group g = existing(call);
            String text = call.need("nickname");
            List<Object> found = new ArrayList<>();
            for (Object m : members(call.state, g, g.members)) {
                if (String.valueOf(((Map<?, ?>) m).get("nickname")).contains(text)) {
                    found.add(m);
                }
            }
            return found;
        });

        AppServer.route("GET", "/api/*/group/ban_chat", call -> {
            Group g = existing(call);
            return AppServer.obj("mute_member_list", page(members(call.state, g, g.muted),
                    Integer.parseInt(call.need("page")), Integer.parseInt(call.need("per_page"))));
        });

        AppServer.route("POST", "/api/*/group/ban_chat", call -> {
            Group g = ownedBy(call);
            synchronized (GroupPaths.class) {
                for (String uid : userIds(call)) {
                    if (call.flag("is_ban_chat") && g.members.contains(uid) && !uid.equals(g.owner)) {
                        g.muted.add(uid);
                    } else if (!call.flag("is_ban_chat")) {
                        g.muted.remove(uid);
                    }
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/add_manager", call -> {
            Group g = ownedBy(call);
            synchronized (GroupPaths.class) {
                List<String> added = new ArrayList<>();
                for (String uid : uidsOfAccids(call)) {
                    if (g.members.contains(uid) && !uid.equals(g.owner) && g.managers.size() < 3 && g.managers.add(uid)) {
                        added.add(accid(uid));
                    }
                }
                if (!added.isEmpty()) {
                    ImServer.setManagers(g.tid, accid(g.owner), added, true);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/remove_manager", call -> {
            Group g = ownedBy(call);
            synchronized (GroupPaths.class) {
                List<String> removed = new ArrayList<>();
                for (String uid : uidsOfAccids(call)) {
                    if (g.managers.remove(uid)) {
                        removed.add(accid(uid));
                    }
                }
                if (!removed.isEmpty()) {
                    ImServer.setManagers(g.tid, accid(g.owner), removed, false);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/kick_user", call -> {
            Group g = managedBy(call);
            String me = call.user().uid;
            synchronized (GroupPaths.class) {
                for (String uid : uidsOfAccids(call)) {
                    if (!uid.equals(g.owner) && g.members.remove(uid)) {
                        g.managers.remove(uid);
                        g.muted.remove(uid);
                        ImServer.removeMembers(g.tid, accid(me), Collections.singletonList(accid(uid)));
                    }
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/invite_users", call -> {
            Group g = managedBy(call);
            State.Account me = call.user();
            synchronized (GroupPaths.class) {
                for (String uid : uidsOfAccids(call)) {
                    State.Account invited = call.state.accountByUid(uid);
                    if (invited != null && !g.blacklist.contains(uid) && !g.members.contains(uid)) {
                        String uuid = UUID.randomUUID().toString();
                        g.invitations.put(uuid, uid);
                        Map<String, Object> notice = AppServer.obj("notice_type", 1, "tid", g.tid, "notice_uuid", uuid,
                                "invitor_id", me.uid, "invitor_name", me.nickname, "invited_id", uid,
                                "invited_name", invited.nickname, "operator_id", me.uid, "operator_name", me.nickname,
                                "operator_icon", me.avatar, "notice_msg", "邀请你加入群聊：" + g.name,
                                "notice_time", System.currentTimeMillis());
                        ImServer.sendCustomNotification("system", accid(uid), new Gson().toJson(notice));
                    }
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group/user_process_invite_apply", call -> {
            Group g = existing(call);
            String me = call.user().uid;
            synchronized (GroupPaths.class) {
                if (!me.equals(g.invitations.get(call.need("notice_uuid")))) {
                    throw new AppServer.ApiError(400, 400, "邀请已处理");
                }
                g.invitations.remove(call.need("notice_uuid"));
                if ("1".equals(call.need("result")) && !g.blacklist.contains(me) && g.members.add(me)) {
                    g.applicants.remove(me);
                    ImServer.addMembers(g.tid, accid(me), Collections.singletonList(accid(me)), NotificationType.AcceptInvite);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/group_tag_primary", call -> tags(call.state, ""));
        AppServer.route("POST", "/api/*/group_tag_secondary", call -> tags(call.state, call.need("parent_id")));
        AppServer.route("POST", "/api/*/get_group_tag_secondary_by_game_id", call -> tags(call.state, call.need("game_id")));

        AppServer.route("GET", "/api/*/group/get_user_group_limit_by_level", call ->
                AppServer.obj("group_member_limit", call.state.groupMemberLimit(call.user())));

        AppServer.route("GET", "/api/*/group/pull_black", call -> {
            Group g = existing(call);
            return AppServer.obj("blacklist", page(members(call.state, g, g.blacklist),
                    Integer.parseInt(call.need("page")), Integer.parseInt(call.need("per_page"))));
        });

        AppServer.route("POST", "/api/*/group/pull_black", call -> {
            Group g = ownedBy(call);
            synchronized (GroupPaths.class) {
                for (String uid : userIds(call)) {
                    if (uid.equals(g.owner)) {
                        continue;
                    }
                    if (call.flag("is_pull_black")) {
                        g.blacklist.add(uid);
                        g.muted.remove(uid);
                        g.managers.remove(uid);
                        if (g.members.remove(uid)) {
                            ImServer.removeMembers(g.tid, accid(g.owner), Collections.singletonList(accid(uid)));
                        }
                    } else {
                        g.blacklist.remove(uid);
                    }
                }
            }
            return AppServer.obj();
        });
    }

    /** The groups, most members first, whose name holds keyword (all when null; the search's groups, SearchPaths). */
    static List<Object> hot(AppServer.Call call, String keyword) {
        String me = call.session() == null ? null : call.session().account.uid;
        List<Group> all;
        synchronized (GroupPaths.class) {
            all = new ArrayList<>(groupsOf(call.state).values());
        }
        all.sort((a, b) -> b.members.size() - a.members.size());
        List<Object> hot = new ArrayList<>();
        for (Group g : all) {
            if (keyword == null || g.name.contains(keyword)) {
                Map<String, Object> item = AppServer.obj("tid", g.tid, "tname", g.name, "group_member_num", g.members.size(),
                        "group_member_limit", MEMBER_LIMIT, "is_in_group", g.members.contains(me), "is_delete", false);
                item.putAll(g.tags);
                hot.add(item);
            }
        }
        return hot;
    }

    private static List<Object> tags(State state, String parent) {
        List<Object> found = new ArrayList<>();
        synchronized (state) {
            for (String[] tag : state.groupTags) {
                if (tag[2].equals(parent)) {
                    found.add(AppServer.obj("id", tag[0], "tag_name", tag[1]));
                }
            }
        }
        return found;
    }

    private static Map<String, Object> info(Group g, String me) {
        Map<String, Object> info = AppServer.obj("id", g.tid, "tid", g.tid, "tname", g.name, "icon", g.icon, "intro", g.intro,
                "announcement", g.announcement, "update_announcement_accid", g.announcementBy,
                "update_announcement_time", g.announcementTime, "owner", accid(g.owner),
                "group_member_cnt", g.members.size(), "group_member_limit", MEMBER_LIMIT,
                "group_join_need_verify", g.needVerify, "user_in_group", g.members.contains(me),
                "is_delete", false, "is_black", false, "group_manager", managers(g));
        info.putAll(g.tags);
        return info;
    }

    private static void keepTags(AppServer.Call call, Group g) {
        for (String field : TAG_FIELDS) {
            if (call.has(field)) {
                g.tags.put(field, call.raw(field));
            }
        }
    }

    private static List<Object> managers(Group g) {
        List<Object> list = new ArrayList<>();
        for (String uid : g.managers) {
            list.add(AppServer.obj("user_id", uid, "yunxin_accid", accid(uid)));
        }
        return list;
    }

    /** The accounts of the "uids" param, which are IM accids. */
    private static List<String> uidsOfAccids(AppServer.Call call) {
        List<String> ids = new ArrayList<>();
        call.raw("uids").getAsJsonArray().forEach(e -> ids.add(e.getAsString().substring(2)));
        return ids;
    }

    private static Group existing(AppServer.Call call) {
        Group g = group(call);
        if (g == null) {
            throw new AppServer.ApiError(404, 404, "群组不存在");
        }
        return g;
    }

    private static Group ownedBy(AppServer.Call call) {
        Group g = existing(call);
        if (!g.owner.equals(call.user().uid)) {
            throw new AppServer.ApiError(403, 403, "没有权限");
        }
        return g;
    }

    /** The group of the call, which its owner or one of its managers is making. */
    private static Group managedBy(AppServer.Call call) {
        Group g = existing(call);
        String me = call.user().uid;
        synchronized (GroupPaths.class) {
            if (!g.owner.equals(me) && !g.managers.contains(me)) {
                throw new AppServer.ApiError(403, 403, "没有权限");
            }
        }
        return g;
    }

    private static List<String> userIds(AppServer.Call call) {
        List<String> ids = new ArrayList<>();
        call.raw("user_ids").getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private static synchronized List<Object> members(State state, Group g, Collection<String> uids) {
        List<Object> list = new ArrayList<>();
        for (String uid : uids) {
            State.Account a = state.accountByUid(uid);
            list.add(AppServer.obj("user_id", uid, "nickname", a == null ? "" : a.nickname,
                    "avatar", a == null ? "" : a.avatar, "relation", uid.equals(g.owner) ? 3 : g.managers.contains(uid) ? 2 : 1,
                    "is_mute", g.muted.contains(uid)));
        }
        return list;
    }

    private static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String accid(String uid) {
        return "yx" + uid;
    }

    private static synchronized Map<String, Group> groupsOf(State state) {
        return groups.computeIfAbsent(state, s -> new HashMap<>());
    }

    private static synchronized Group group(AppServer.Call call) {
        return groupsOf(call.state).get(call.need("tid"));
    }
}
