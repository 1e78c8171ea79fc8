// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory IM behind the stand-in: accounts, their sessions and conversation lists, teams and chat rooms,
 * shared by everything in the process; and the one IM client of the process (NIMClient): the account logged in
 * and the observers. The services call it for the logged-in account. The app's server stand-in and tests call
 * its public methods as the IM's server side: register accounts, send for any account, change teams. Each call
 * is answered at once on the caller's thread; an event goes to the observers, on the main thread, when it
 * concerns the logged-in account. Message times come from one clock that never gives the same time twice.
 */
public final class ImServer {
    public static final int CODE_OK = 200;
    /** Login with an unknown account or a wrong token. */
    public static final int CODE_AUTH = 302;
    /** No account logged in, or the account may not do this (a team change for the owner or a manager). */
    public static final int CODE_FORBIDDEN = 403;
    /** Unknown account, team or room, or an attachment that can't be read. */
    public static final int CODE_NOT_FOUND = 404;
    /** The account is not in the team or has not entered the room. */
    public static final int CODE_NOT_MEMBER = 804;

    public static final String EVENT_STATUS = "status";
    public static final String EVENT_RECEIVE = "receive";
    public static final String EVENT_MSG_STATUS = "msgStatus";
    public static final String EVENT_RECENT = "recent";
    public static final String EVENT_RECENT_DELETED = "recentDeleted";
    public static final String EVENT_CUSTOM_NOTIFICATION = "customNotification";
    public static final String EVENT_REVOKE = "revoke";
    public static final String EVENT_TEAM_UPDATE = "teamUpdate";
    public static final String EVENT_TEAM_REMOVE = "teamRemove";
    public static final String EVENT_MEMBER_UPDATE = "memberUpdate";
    public static final String EVENT_MEMBER_REMOVE = "memberRemove";
    public static final String EVENT_ROOM_RECEIVE = "roomReceive";
    public static final String EVENT_ROOM_MSG_STATUS = "roomMsgStatus";

    private static final class Account {
        final String token;
        final String nick;
        final Map<String, List<IMMessage>> sessions = new HashMap<>();
        final Map<String, RecentContact> recents = new HashMap<>();
        final List<CustomNotification> pending = new ArrayList<>();

        Account(String token, String nick) {
            this.token = token;
            this.nick = nick;
        }
    }

    private static final class TeamState {
        final Team team;
        final Map<String, TeamMember> members = new LinkedHashMap<>();

        TeamState(Team team) {
            this.team = team;
        }
    }

    private static final class Room {
        final Map<String, String> entered = new HashMap<>();
        final List<ChatRoomMessage> messages = new ArrayList<>();
    }

    private static final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, TeamState> teams = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static Context context;
    private static MsgAttachmentParser parser;
    private static String current;
    private static String chattingKey;
    private static long lastTime;
    private static long lastServerId;
    private static int lastTeamId;

    private ImServer() {
    }

    /** Forgets all accounts, messages, teams, rooms and observers, and logs out. */
    public static synchronized void reset() {
        observers.clear();
        accounts.clear();
        teams.clear();
        rooms.clear();
        parser = null;
        current = null;
        chattingKey = null;
    }

    static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    /** Where attachments are saved: below the app's cache dir once NIMClient.config has run. */
    public static synchronized File attachmentDir() {
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "nim");
        dir.mkdirs();
        return dir;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    private static long nextTime() {
        lastTime = Math.max(now(), lastTime + 1);
        return lastTime;
    }

    // ---- accounts and the client's login ----

    /**
     * Makes an IM account that can log in with this token; nick is shown as the sender of its messages.
     * The same account with another token is another user of a new app server state: it starts afresh.
     */
    public static synchronized void registerAccount(String account, String token, String nick) {
        Account known = accounts.get(account);
        if (known == null || !known.token.equals(token)) {
            accounts.put(account, new Account(token, nick));
        }
    }

    public static synchronized String currentAccount() {
        return current;
    }

    public static synchronized int login(String account, String token) {
        Account a = accounts.get(account);
        if (a == null || token == null || !token.equals(a.token)) {
            return CODE_AUTH;
        }
        current = account;
        chattingKey = null;
        dispatch(EVENT_STATUS, StatusCode.LOGINED);
        for (CustomNotification n : new ArrayList<>(a.pending)) {
            dispatch(EVENT_CUSTOM_NOTIFICATION, n);
        }
        a.pending.clear();
        return CODE_OK;
    }

    public static synchronized void logout() {
        if (current == null) {
            return;
        }
        for (Room room : rooms.values()) {
            room.entered.remove(current);
        }
        current = null;
        chattingKey = null;
        dispatch(EVENT_STATUS, StatusCode.UNLOGIN);
    }

    // ---- observers ----

    public static synchronized void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Tells the event's observers on the main thread: at once when called there, else posted to it. */
    @SuppressWarnings("unchecked")
    private static void dispatch(String event, Object data) {
        List<Observer<?>> list = observers.get(event);
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Observer<?>> targets = new ArrayList<>(list);
        Runnable tell = () -> {
            for (Observer<?> observer : targets) {
                ((Observer<Object>) observer).onEvent(data);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main.isCurrentThread()) {
            tell.run();
        } else {
            new Handler(main).post(tell);
        }
    }

    /** Tells the observers, if the account is the one logged in. */
    public static synchronized void emit(String account, String event, Object data) {
        emitTo(Collections.singleton(account), event, data);
    }

    private static void emitTo(Collection<String> accounts, String event, Object data) {
        if (current != null && accounts.contains(current)) {
            dispatch(event, data);
        }
    }

    // ---- messages ----

    private static String key(SessionTypeEnum type, String sessionId) {
        return type.getValue() + "/" + sessionId;
    }

    public static synchronized void registerParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    /**
     * Sends a P2P or team message from an account: it gets its time, serverId and status success, stays with the
     * sender (whose msg status observers hear of it) and goes as a copy to each receiver. A message that is sent
     * again after a failure moves to the end of its session. On failure (unknown sender or receiver, a team the
     * sender is not in) the message is kept with status fail and the code is returned.
     */
    public static synchronized int sendMessage(String from, IMMessage msg) {
        Account sender = from == null ? null : accounts.get(from);
        List<String> receivers = new ArrayList<>();
        int code = CODE_OK;
        if (sender == null) {
            code = from == null ? CODE_FORBIDDEN : CODE_NOT_FOUND;
        } else if (msg.getSessionType() == SessionTypeEnum.P2P) {
            receivers.add(msg.getSessionId());
            code = accounts.containsKey(msg.getSessionId()) ? CODE_OK : CODE_NOT_FOUND;
        } else if (msg.getSessionType() == SessionTypeEnum.Team) {
            TeamState t = teams.get(msg.getSessionId());
            code = t == null ? CODE_NOT_FOUND : t.members.containsKey(from) ? CODE_OK : CODE_NOT_MEMBER;
            if (t != null) {
                receivers.addAll(t.members.keySet());
            }
        } else {
            code = CODE_NOT_FOUND;
        }
        if (sender == null) {
            msg.setStatus(MsgStatusEnum.fail);
            return code;
        }
        List<IMMessage> own = sender.sessions.get(key(msg.getSessionType(), msg.getSessionId()));
        if (own != null) {
            own.remove(msg);
        }
        msg.setFromAccount(from);
        msg.setFromNick(sender.nick);
        msg.setDirect(MsgDirectionEnum.Out);
        msg.setTime(nextTime());
        msg.setStatus(code == CODE_OK ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (code == CODE_OK) {
            msg.setServerId(++lastServerId);
        }
        store(from, msg, false);
        emit(from, EVENT_MSG_STATUS, msg);
        if (code == CODE_OK) {
            String sessionId = msg.getSessionType() == SessionTypeEnum.P2P ? from : msg.getSessionId();
            for (String receiver : receivers) {
                if (!receiver.equals(from)) {
                    deliver(receiver, msg, sessionId, true);
                }
            }
        }
        return code;
    }

    /** The receiver's copy: a file to fetch, a custom attachment parsed again from its text. */
    private static <M extends IMMessage> M received(M copy) {
        copy.setAttachStatus(AttachStatusEnum.def);
        if (copy.getAttachment() instanceof FileAttachment) {
            copy.setAttachment(((FileAttachment) copy.getAttachment()).remoteCopy());
        } else if (copy.getMsgType() == MsgTypeEnum.custom && parser != null && copy.getAttachStr() != null) {
            copy.setAttachment(parser.parse(copy.getAttachStr()));
        }
        return copy;
    }

    private static void deliver(String owner, IMMessage msg, String sessionId, boolean countUnread) {
        IMMessage copy = received(msg.copy());
        copy.setSessionId(sessionId);
        copy.setDirect(MsgDirectionEnum.In);
        store(owner, copy, countUnread && msg.getMsgType() != MsgTypeEnum.notification);
        emit(owner, EVENT_RECEIVE, Collections.singletonList(copy));
    }

    private static void store(String owner, IMMessage msg, boolean countUnread) {
        Account a = accounts.get(owner);
        String k = key(msg.getSessionType(), msg.getSessionId());
        List<IMMessage> list = a.sessions.get(k);
        if (list == null) {
            list = new ArrayList<>();
            a.sessions.put(k, list);
        }
        list.add(msg);
        RecentContact recent = a.recents.get(k);
        if (recent == null) {
            recent = new RecentContact(msg.getSessionId(), msg.getSessionType());
            a.recents.put(k, recent);
        }
        recent.setLastMessage(msg);
        if (countUnread && !(owner.equals(current) && k.equals(chattingKey))) {
            recent.setUnreadCount(recent.getUnreadCount() + 1);
        }
        emit(owner, EVENT_RECENT, Collections.singletonList(new RecentContact(recent)));
    }

    /**
     * One page of a time-ordered list, oldest first: up to limit (all when limit <= 0) items beyond the anchor
     * time in the direction, not reaching toTime. An anchor time of 0 for QUERY_OLD means from the newest; a
     * toTime <= 0 (or Long.MAX_VALUE for QUERY_NEW) means no bound.
     */
    private static <M extends IMMessage> List<M> page(List<M> all, long anchorTime, long toTime, int limit,
                                                      QueryDirectionEnum direction, MsgTypeEnum[] types) {
        List<M> page = new ArrayList<>();
        List<MsgTypeEnum> wanted = types == null ? null : Arrays.asList(types);
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        for (int i = 0; i < all.size() && (limit <= 0 || page.size() < limit); i++) {
            M m = all.get(old ? all.size() - 1 - i : i);
            long t = m.getTime();
            if (old ? anchorTime > 0 && t >= anchorTime : t <= anchorTime) {
                continue;
            }
            if (toTime > 0 && (old ? t <= toTime : t >= toTime)) {
                break;
            }
            if (wanted == null || wanted.contains(m.getMsgType())) {
                page.add(m);
            }
        }
        if (old) {
            Collections.reverse(page);
        }
        return page;
    }

    /** History of a session of the logged-in account (see page); null when no one is logged in. */
    public static synchronized List<IMMessage> history(String sessionId, SessionTypeEnum type, long anchorTime,
                                                       long toTime, int limit, QueryDirectionEnum direction,
                                                       MsgTypeEnum[] types) {
        if (current == null) {
            return null;
        }
        List<IMMessage> all = accounts.get(current).sessions.get(key(type, sessionId));
        return page(all == null ? Collections.<IMMessage>emptyList() : all, anchorTime, toTime, limit, direction,
                types);
    }

    public static synchronized List<IMMessage> messagesByUuid(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        if (current == null) {
            return found;
        }
        for (String uuid : uuids) {
            for (List<IMMessage> session : accounts.get(current).sessions.values()) {
                for (IMMessage m : session) {
                    if (m.getUuid().equals(uuid)) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    // ---- the conversation list of the logged-in account ----

    private static RecentContact recentOf(String contactId, SessionTypeEnum type) {
        return current == null ? null : accounts.get(current).recents.get(key(type, contactId));
    }

    public static synchronized RecentContact recentContact(String contactId, SessionTypeEnum type) {
        RecentContact recent = recentOf(contactId, type);
        return recent == null ? null : new RecentContact(recent);
    }

    /** Newest first; null when no one is logged in. */
    public static synchronized List<RecentContact> recentContacts() {
        if (current == null) {
            return null;
        }
        List<RecentContact> list = new ArrayList<>();
        for (RecentContact recent : accounts.get(current).recents.values()) {
            list.add(new RecentContact(recent));
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /** Keeps the extension the app set on a copy. */
    public static synchronized void updateRecent(RecentContact contact) {
        RecentContact recent = recentOf(contact.getContactId(), contact.getSessionType());
        if (recent != null) {
            recent.setExtension(contact.getExtension() == null ? null : new HashMap<>(contact.getExtension()));
        }
    }

    public static synchronized void deleteRecent(String contactId, SessionTypeEnum type) {
        if (current == null) {
            return;
        }
        RecentContact recent = accounts.get(current).recents.remove(key(type, contactId));
        if (recent != null) {
            dispatch(EVENT_RECENT_DELETED, recent);
        }
    }

    public static synchronized void clearHistory(String contactId, SessionTypeEnum type) {
        if (current != null) {
            accounts.get(current).sessions.remove(key(type, contactId));
        }
    }

    /** Zeroes the unread count of one session, or of all when contactId is null. */
    public static synchronized void clearUnread(String contactId, SessionTypeEnum type) {
        if (current == null) {
            return;
        }
        List<RecentContact> changed = new ArrayList<>();
        for (Map.Entry<String, RecentContact> e : accounts.get(current).recents.entrySet()) {
            if ((contactId == null || e.getKey().equals(key(type, contactId))) && e.getValue().getUnreadCount() > 0) {
                e.getValue().setUnreadCount(0);
                changed.add(new RecentContact(e.getValue()));
            }
        }
        if (!changed.isEmpty()) {
            dispatch(EVENT_RECENT, changed);
        }
    }

    /** The session the user has open: its incoming messages count as read. null or type None: none. */
    public static synchronized void setChatting(String contactId, SessionTypeEnum type) {
        chattingKey = contactId == null || type == null || type == SessionTypeEnum.None ? null : key(type, contactId);
    }

    public static synchronized int totalUnread() {
        int total = 0;
        if (current != null) {
            for (RecentContact recent : accounts.get(current).recents.values()) {
                total += recent.getUnreadCount();
            }
        }
        return total;
    }

    /** A notice with JSON content to one account, kept for it until it logs in. */
    public static synchronized int sendCustomNotification(String from, String to, String content) {
        Account a = accounts.get(to);
        if (a == null) {
            return CODE_NOT_FOUND;
        }
        CustomNotification notification = new CustomNotification(from, content, nextTime());
        if (to.equals(current)) {
            dispatch(EVENT_CUSTOM_NOTIFICATION, notification);
        } else {
            a.pending.add(notification);
        }
        return CODE_OK;
    }

    // ---- teams: the server side changes them, each change told by a notification message ----

    /** A new team owned by owner with the other accounts as members; its id, or null for an unknown account. */
    public static synchronized String createTeam(String owner, String name, List<String> members) {
        if (!accounts.containsKey(owner) || !accounts.keySet().containsAll(members)) {
            return null;
        }
        TeamState t = new TeamState(new Team(String.valueOf(++lastTeamId), name));
        teams.put(t.team.getId(), t);
        t.members.put(owner, new TeamMember(t.team.getId(), owner, TeamMemberType.Owner));
        for (String account : members) {
            if (!t.members.containsKey(account)) {
                t.members.put(account, new TeamMember(t.team.getId(), account, TeamMemberType.Normal));
            }
        }
        emitTo(t.members.keySet(), EVENT_TEAM_UPDATE, Collections.singletonList(t.team));
        return t.team.getId();
    }

    /** CODE_OK when the account is owner (or, unless ownerOnly, a manager) of the team. */
    private static int role(TeamState t, String account, boolean ownerOnly) {
        TeamMember m = t == null ? null : t.members.get(account);
        if (m == null) {
            return t == null ? CODE_NOT_FOUND : CODE_NOT_MEMBER;
        }
        boolean allowed = m.getType() == TeamMemberType.Owner || !ownerOnly && m.getType() == TeamMemberType.Manager;
        return allowed ? CODE_OK : CODE_FORBIDDEN;
    }

    /** A notification message from the operator in the team's session, to each of the accounts. */
    private static void teamNotice(TeamState t, String operator, NotificationAttachment attachment,
                                   Collection<String> to) {
        IMMessage msg = new IMMessage(t.team.getId(), SessionTypeEnum.Team, MsgTypeEnum.notification);
        msg.setAttachment(attachment);
        msg.setFromAccount(operator);
        msg.setFromNick(accounts.containsKey(operator) ? accounts.get(operator).nick : null);
        msg.setTime(nextTime());
        msg.setServerId(++lastServerId);
        msg.setStatus(MsgStatusEnum.success);
        for (String account : new ArrayList<>(to)) {
            if (account.equals(operator)) {
                store(account, msg, false);
                emit(account, EVENT_RECEIVE, Collections.singletonList(msg));
            } else {
                deliver(account, msg, t.team.getId(), false);
            }
        }
    }

    /**
     * Accounts join: how is InviteMember or PassTeamApply (operator: the owner or a manager) or AcceptInvite
     * (operator: the account that accepts).
     */
    public static synchronized int addMembers(String tid, String operator, List<String> joining,
                                              NotificationType how) {
        TeamState t = teams.get(tid);
        int code = how != NotificationType.AcceptInvite ? role(t, operator, false) : t == null ? CODE_NOT_FOUND
                : CODE_OK;
        if (code != CODE_OK || !accounts.keySet().containsAll(joining)) {
            return code != CODE_OK ? code : CODE_NOT_FOUND;
        }
        List<TeamMember> added = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String account : joining) {
            if (!t.members.containsKey(account)) {
                TeamMember m = new TeamMember(tid, account, TeamMemberType.Normal);
                t.members.put(account, m);
                added.add(m);
                ids.add(account);
            }
        }
        if (!added.isEmpty()) {
            teamNotice(t, operator, new MemberChangeAttachment(how, ids), t.members.keySet());
            emitTo(t.members.keySet(), EVENT_MEMBER_UPDATE, added);
            emitTo(ids, EVENT_TEAM_UPDATE, Collections.singletonList(t.team));
        }
        return CODE_OK;
    }

    /** The owner or a manager kicks members; a manager can't kick the owner or another manager. */
    public static synchronized int removeMembers(String tid, String operator, List<String> kicked) {
        TeamState t = teams.get(tid);
        int code = role(t, operator, false);
        if (code != CODE_OK) {
            return code;
        }
        boolean byOwner = t.members.get(operator).getType() == TeamMemberType.Owner;
        for (String account : kicked) {
            TeamMember m = t.members.get(account);
            if (m == null) {
                return CODE_NOT_MEMBER;
            }
            if (m.getType() == TeamMemberType.Owner || m.getType() == TeamMemberType.Manager && !byOwner) {
                return CODE_FORBIDDEN;
            }
        }
        teamNotice(t, operator, new MemberChangeAttachment(NotificationType.KickMember, kicked), t.members.keySet());
        List<TeamMember> removed = new ArrayList<>();
        for (String account : kicked) {
            removed.add(t.members.remove(account));
        }
        emitTo(t.members.keySet(), EVENT_MEMBER_REMOVE, removed);
        emitTo(kicked, EVENT_TEAM_REMOVE, t.team);
        return CODE_OK;
    }

    /** A member leaves; the owner must hand the team over first. */
    public static synchronized int leaveTeam(String tid, String account) {
        TeamState t = teams.get(tid);
        int code = role(t, account, true);
        if (code != CODE_FORBIDDEN) {
            return code == CODE_OK ? CODE_FORBIDDEN : code;
        }
        teamNotice(t, account, new NotificationAttachment(NotificationType.LeaveTeam), t.members.keySet());
        TeamMember m = t.members.remove(account);
        emitTo(t.members.keySet(), EVENT_MEMBER_REMOVE, Collections.singletonList(m));
        emit(account, EVENT_TEAM_REMOVE, t.team);
        return CODE_OK;
    }

    public static synchronized int dismissTeam(String tid, String operator) {
        TeamState t = teams.get(tid);
        int code = role(t, operator, true);
        if (code == CODE_OK) {
            teamNotice(t, operator, new NotificationAttachment(NotificationType.DismissTeam), t.members.keySet());
            teams.remove(tid);
            emitTo(t.members.keySet(), EVENT_TEAM_REMOVE, t.team);
        }
        return code;
    }

    /** The owner or a manager changes fields; a new Name becomes the team's name. */
    public static synchronized int updateTeam(String tid, String operator, Map<TeamFieldEnum, Object> fields) {
        TeamState t = teams.get(tid);
        int code = role(t, operator, false);
        if (code == CODE_OK) {
            if (fields.containsKey(TeamFieldEnum.Name)) {
                t.team.setName(String.valueOf(fields.get(TeamFieldEnum.Name)));
            }
            teamNotice(t, operator, new UpdateTeamAttachment(fields), t.members.keySet());
            emitTo(t.members.keySet(), EVENT_TEAM_UPDATE, Collections.singletonList(t.team));
        }
        return code;
    }

    /** The owner makes members managers (manager true) or normal members again. */
    public static synchronized int setManagers(String tid, String operator, List<String> targets, boolean manager) {
        TeamState t = teams.get(tid);
        int code = role(t, operator, true);
        if (code != CODE_OK) {
            return code;
        }
        for (String account : targets) {
            TeamMember m = t.members.get(account);
            if (m == null || m.getType() == TeamMemberType.Owner) {
                return m == null ? CODE_NOT_MEMBER : CODE_FORBIDDEN;
            }
        }
        List<TeamMember> changed = new ArrayList<>();
        for (String account : targets) {
            TeamMember m = t.members.get(account);
            m.setType(manager ? TeamMemberType.Manager : TeamMemberType.Normal);
            changed.add(m);
        }
        NotificationType type = manager ? NotificationType.AddTeamManager : NotificationType.RemoveTeamManager;
        teamNotice(t, operator, new MemberChangeAttachment(type, targets), t.members.keySet());
        emitTo(t.members.keySet(), EVENT_MEMBER_UPDATE, changed);
        return CODE_OK;
    }

    /** The owner hands the team to another member and becomes a normal member. */
    public static synchronized int transferOwner(String tid, String operator, String newOwner) {
        TeamState t = teams.get(tid);
        int code = role(t, operator, true);
        TeamMember target = code == CODE_OK ? t.members.get(newOwner) : null;
        if (code != CODE_OK || target == null || newOwner.equals(operator)) {
            return code != CODE_OK ? code : target == null ? CODE_NOT_MEMBER : CODE_OK;
        }
        TeamMember old = t.members.get(operator);
        old.setType(TeamMemberType.Normal);
        target.setType(TeamMemberType.Owner);
        teamNotice(t, operator, new MemberChangeAttachment(NotificationType.TransferOwner,
                Collections.singletonList(newOwner)), t.members.keySet());
        emitTo(t.members.keySet(), EVENT_MEMBER_UPDATE, Arrays.asList(old, target));
        return CODE_OK;
    }

    /** Teams of the logged-in account; null when no one is logged in. */
    public static synchronized List<Team> teamList() {
        if (current == null) {
            return null;
        }
        List<Team> list = new ArrayList<>();
        for (TeamState t : teams.values()) {
            if (t.members.containsKey(current)) {
                list.add(t.team);
            }
        }
        return list;
    }

    /** Fills out with copies of the members, if the logged-in account is in the team. */
    public static synchronized int teamMembers(String tid, List<TeamMember> out) {
        TeamState t = teams.get(tid);
        int code = current == null ? CODE_FORBIDDEN : t == null ? CODE_NOT_FOUND
                : t.members.containsKey(current) ? CODE_OK : CODE_NOT_MEMBER;
        if (code == CODE_OK) {
            for (TeamMember m : t.members.values()) {
                out.add(new TeamMember(tid, m.getAccount(), m.getType()));
            }
        }
        return code;
    }

    // ---- chat rooms ----

    /** The account is in the room (made on first entry) under the nick, or its account nick when null. */
    public static synchronized int enterChatRoom(String account, String roomId, String nick) {
        Account a = account == null ? null : accounts.get(account);
        if (a == null) {
            return account == null ? CODE_FORBIDDEN : CODE_NOT_FOUND;
        }
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        room.entered.put(account, nick != null ? nick : a.nick);
        return CODE_OK;
    }

    public static synchronized void exitChatRoom(String account, String roomId) {
        Room room = rooms.get(roomId);
        if (room != null) {
            room.entered.remove(account);
        }
    }

    /**
     * Sends to the room. A client must have entered it (mustHaveEntered); its message reaches everyone in the
     * room but itself, which gets the message's status. The server side may send from any account; its message
     * reaches everyone in the room, that account too.
     */
    public static synchronized int sendChatRoomMessage(String from, ChatRoomMessage msg, boolean mustHaveEntered) {
        Room room = rooms.get(msg.getSessionId());
        boolean in = room != null && room.entered.containsKey(from);
        msg.setFromAccount(from);
        msg.setDirect(MsgDirectionEnum.Out);
        if (from == null || mustHaveEntered && !in) {
            msg.setStatus(MsgStatusEnum.fail);
            emit(from, EVENT_ROOM_MSG_STATUS, msg);
            return from == null ? CODE_FORBIDDEN : CODE_NOT_MEMBER;
        }
        if (room == null) {
            room = new Room();
            rooms.put(msg.getSessionId(), room);
        }
        String nick = in ? room.entered.get(from) : accounts.containsKey(from) ? accounts.get(from).nick : null;
        msg.setFromNick(nick);
        msg.setChatRoomMessageExtension(new ChatRoomMessageExtension(nick));
        msg.setTime(nextTime());
        msg.setServerId(++lastServerId);
        msg.setStatus(MsgStatusEnum.success);
        room.messages.add(msg);
        if (mustHaveEntered) {
            emit(from, EVENT_ROOM_MSG_STATUS, msg);
        }
        if (current != null && (!mustHaveEntered || !current.equals(from)) && room.entered.containsKey(current)) {
            dispatch(EVENT_ROOM_RECEIVE, Collections.singletonList(roomCopy(msg)));
        }
        return CODE_OK;
    }

    private static ChatRoomMessage roomCopy(ChatRoomMessage msg) {
        ChatRoomMessage copy = received(msg.copy());
        copy.setDirect(msg.getFromAccount().equals(current) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        return copy;
    }

    /** History of a room as the logged-in account sees it (see page). */
    public static synchronized List<ChatRoomMessage> roomHistory(String roomId, long anchorTime, int limit,
                                                                 QueryDirectionEnum direction) {
        List<ChatRoomMessage> list = new ArrayList<>();
        Room room = rooms.get(roomId);
        if (room != null) {
            for (ChatRoomMessage m : page(room.messages, anchorTime, 0, limit, direction, null)) {
                list.add(roomCopy(m));
            }
        }
        return list;
    }
}
