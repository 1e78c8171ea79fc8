// Stand-in for the app's own server: live rooms. A room's chat is a chat room of the IM stand-in (ImServer),
// named by the room's chatroom_id; voice and the game picture stay with the RTC and player stand-ins. The
// server keeps which room each account is in, so calls without a room id act on that room. It tells a room's
// chat room what changes, as custom messages {message_type, room_id, ...}: 3 the member count (members_num) when
// members come or go, 6 the seats (speaking_members, banned_microphone_indexs, open_micro_num) when a member
// takes a seat or leaves it or a seat is locked, 7 that the host closed the room, 2 who plays the game (control_user_id) when the host hands it over.
//
//   POST /api/v2/live_rooms {name, room_type, game_code, greeting, password} -> the new room (CreateRoomResp);
//                                                        the host is in it at once; 1789 while a room takes a card
//   GET  /api/v2/live_rooms/last_created              -> {name, greeting_str, code} of the account's last room
//   GET  /api/v2/live_room                            -> {joined_live_room: {room_id, host_user_id, ...}} or {}
//   POST /api/v2/live_rooms/<id>/join {password}      -> {yunxin_accid, yunxin_im_token}; 404 no such room,
//                                                        403 wrong password
//   GET  /api/v2/live_rooms/<id>                      -> the room (GetRoomResp); its game plays and streams
//                                                        (game_playing_id, live_streaming) while the member who plays
//                                                        it has a running session of it (State.putSession)
//   POST /api/v2/live_rooms/<id> {name, notification, greet_text, greeting_top_setting, ...} -> {}; the host only
//   POST /api/v2/live_room/leave, /api/v2/live_room/close (host) -> {}
//   GET  /api/v2/live_room/members?page|count|user_id -> {members: [...]}, each with user_rel as FollowPaths gives it
//   POST /api/v2/live_room/members/<uid>/mute {mute}, /kick -> {}; the host only
//   POST /api/v2/live_room/microphones/take {user_id} -> {}; the host only; takes the member off its seat and out of
//                                                        the voice channel; pushes live_room_microphone_kick {room_id} to it
//   POST /api/v2/live_room/microphones/<index>/lock {locked} -> {}; the host only; locks the seat or frees it (the
//                                                        room info's locked_microphones); nobody takes a locked seat
//   POST /api/v2/live_room/microphones/invite {user_id} -> {}; the host only; pushes invite_microphone {room_id} to
//                                                        the member (shown as the room info's invited_microphone_users)
//   POST /api/v2/live_room/microphones/invite/accept, /reject -> {}; the invited member takes the first open seat or
//                                                        declines; INVITE_GONE when no invite is open
//   POST /api/v2/live_room/microphone_state {open}    -> {}; the member's microphone is sending or not (nothing here
//                                                        reads it); 404 when in no room
//   POST /api/v2/live_room/control {user_id}          -> {}; the host hands over the game
//   POST /api/v2/live_room/control_requests           -> {}; a member asks the host for the game (shown as the
//                                                        speaker's control_requested in the room info); pushes
//                                                        live_room_control_request {room_id, request_user_id,
//                                                        request_user_name} to the host
//   POST /api/v2/live_room/control_requests/accept {user_id}, /reject {user_id} -> {}; the host only; accept
//                                                        hands over the game, 404 when that user asked nothing
//   POST|GET /api/v2/live_room/live_channel           -> {yunxin_uid, yunxin_live_token}: the member's pass to the room's
//                                                        voice channel (channel_name) on the RTC stand-in
//   POST /api/v2/live_room/live_channel/leave         -> {}; the member is out of the voice channel
//   POST /api/v2/live_room/live_channel/heartbeat {room_id} -> {} while the account is in that room, else 404; the
//                                                        member is in the voice channel (inVoiceChannel) until it leaves
//   GET  /api/v2/user_friends?last_id&count           -> {users}: the account's mutual followers after last_id
//   POST /api/v2/query_user_invite_info {id_arr, room_id} -> {invited_ids, joined_ids}: of those users, the ones
//                                                        invited to the room and the ones in it
//   POST /api/v2/live_room_invite {live_room_id, target_user_id or tid} -> the room and the inviter for the
//                                                        invite card (InviteResult); the inviter must be in the room
//   GET  /api/v2/live_room_game_limit?game_code       -> false: no game is limited here
//   GET  /api/v2/live_rooms?page&size                 -> open rooms, newest first (LiveGameRoom list; page from 0)
//   GET  /api/v2/live_room_recommend?page&size&game_code -> {live_rooms, extra: next page, tag_list: []}; an empty
//                                                        game_code is all games
//   GET  /api/v2/live_room_recommend/game?game_code   -> {room_list}: the game's open rooms
//   GET  /api/v2/live_friends/inside?timestamp&size   -> the account's friends (mutual follows) who are in an open room,
//                                                        in the order they went in, after the one that went in at
//                                                        timestamp (0: from the first): [{user_id, nickname,
//                                                        avatar_image_url, room_id, timestamp}]
//   GET  /api/v2/live_friends/outside?page&size       -> the other friends, a page (page 0 and 1 are the first):
//                                                        [{user_id, nickname, avatar_image_url}]
//   GET|POST /api/v2/user_cost_limit_info             -> {room_num_reach_max, user_need_privilege_card (State.liveRoomNeedsCard),
//                                                        user_room_privilege_card_num: 0}; rooms are full at State.liveRoomLimit
//   POST /api/v2/live_room_votes {room_id, subject, options, duration (minutes)} -> {vote_id}; the host only, one
//                                                        running vote a room (shown as the room info's vote); pushes
//                                                        live_room_vote_initiated {room_id, vote_id, subject,
//                                                        remaining_time} to the other members
//   POST /api/v2/live_room_votings {vote_id, option_index} -> the vote (below); each member chooses once, before the end
//   GET  /api/v2/live_room_votes/<id>                 -> {vote_id, subject, options: [{title, count, voters}],
//                                                        my_option_index (-1: none), remaining_time (seconds)}
//   POST /api/v2/red_bag {red_bag_item_code}         -> {content, params, left_num, no_remain}: a member of the room
//                                                        claims one share of its red packet (put there by
//                                                        putRedPacket: no activity server here), once, after it opens
//   GET  /api/v2/live_room/live_ticket                -> {room_id, gateway_url, live_ticket, width, height} for the member
//                                                        who plays the room's game; no game server runs, so the gateway
//                                                        is this server and the ticket only names the room and member
package appserver;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

public final class LivePaths {
    /** Seats besides the host's. */
    static final int SEATS = 6;
    /** The code the app takes as an invite that is no longer open (it closes the invite). */
    static final int INVITE_GONE = 1710;

    private static final class Room {
        final String id;
        final long chatRoomId;
        final String host;
        String name;
        final int roomType;
        final String gameCode;
        String greeting;
        /** The greeting is pinned above the chat. */
        boolean greetingTop;
        String notification = "";
        final String password;
        boolean closed;
        String playingUser;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        /** Seat index (from 1) by member. */
        final Map<String, Integer> seats = new LinkedHashMap<>();
        /** Locked seat indexes. */
        final Set<Integer> locked = new TreeSet<>();
        /** Users (or groups) invited to the room. */
        final Set<String> invited = new LinkedHashSet<>();
        /** Members the host invited to a seat who have not answered yet. */
        final Set<String> micInvites = new LinkedHashSet<>();
        /** Members waiting for the game, in the order they asked. */
        final Set<String> controlRequests = new LinkedHashSet<>();
        /** Members in the voice channel, since their first heartbeat. */
        final Set<String> voice = new LinkedHashSet<>();
        Vote vote;
        RedPacket redPacket;

        Room(String id, long chatRoomId, String host, String name, int roomType, String gameCode, String greeting,
             String password) {
            this.id = id;
            this.chatRoomId = chatRoomId;
            this.host = host;
            this.name = name;
            this.roomType = roomType;
            this.gameCode = gameCode;
            this.greeting = greeting;
            this.password = password;
            this.playingUser = host;
        }
    }

    private static final class Vote {
        final String id;
        final String subject;
        final List<String> options;
        final long endMillis;
        /** The option index each member chose. */
        final Map<String, Integer> choices = new LinkedHashMap<>();

        Vote(String id, String subject, List<String> options, long endMillis) {
            this.id = id;
            this.subject = subject;
            this.options = options;
            this.endMillis = endMillis;
        }
    }

    /** A room's red packet: shares of coins that members claim once each, from availableMillis on. */
    private static final class RedPacket {
        final String itemCode;
        final long availableMillis;
        final int coins;
        int left;
        final Set<String> claimed = new LinkedHashSet<>();

        RedPacket(String itemCode, long availableMillis, int shares, int coins) {
            this.itemCode = itemCode;
            this.availableMillis = availableMillis;
            this.left = shares;
            this.coins = coins;
        }
    }

    /** Puts a red packet of shares of coins into the room, to be claimed from availableMillis on. */
    public static synchronized void putRedPacket(State state, String roomId, String itemCode, long availableMillis,
                                                 int shares, int coins) {
        roomsOf(state).byId.get(roomId).redPacket = new RedPacket(itemCode, availableMillis, shares, coins);
    }

    /** Whether the member uid is in the room's voice channel, by its heartbeats. */
    public static synchronized boolean inVoiceChannel(State state, String roomId, String uid) {
        return roomsOf(state).byId.get(roomId).voice.contains(uid);
    }

    private static final class Rooms {
        final Map<String, Room> byId = new LinkedHashMap<>();
        /** The room each account is in. */
        final Map<String, String> joined = new HashMap<>();
        /** When each account went into the room it is in (millis, one account a millisecond at most). */
        final Map<String, Long> joinedAt = new HashMap<>();
        final Map<String, Room> lastCreated = new HashMap<>();
        long nextId = 1000;
    }

    private static final Map<State, Rooms> rooms = new WeakHashMap<>();

    private LivePaths() {
    }

    static void register() {
        AppServer.route("POST", "/api/*/live_rooms", call -> {
            String me = call.user().uid;
            if (call.state.liveRoomNeedsCard) {
                throw new AppServer.ApiError(400, 1789, "开房需要房卡");
            }
            synchronized (LivePaths.class) {
                Rooms all = roomsOf(call.state);
                leave(all, me);
                long id = ++all.nextId;
                String password = call.param("password");
                Room room = new Room(String.valueOf(id), id, me, call.need("name"),
                        call.has("room_type") ? Integer.parseInt(call.param("room_type")) : 0,
                        call.param("game_code"), call.param("greeting"),
                        password == null || password.isEmpty() ? null : password);
                room.members.add(me);
                all.byId.put(room.id, room);
                all.joined.put(me, room.id);
                stampJoin(all, me);
                all.lastCreated.put(me, room);
                State.Account host = call.user();
                return AppServer.obj("room_id", room.id, "name", room.name, "room_type", room.roomType,
                        "chatroom_id", room.chatRoomId, "channel_name", "live_" + room.id, "game_code", room.gameCode,
                        "host_user_id", me, "host_user_name", host.nickname, "host_avatar_image_url", host.avatar);
            }
        });

        AppServer.route("GET", "/api/*/live_rooms/last_created", call -> {
            Room room;
            synchronized (LivePaths.class) {
                room = roomsOf(call.state).lastCreated.get(call.user().uid);
            }
            return room == null ? AppServer.obj()
                    : AppServer.obj("name", room.name, "greeting_str", room.greeting, "code", room.gameCode);
        });

        AppServer.route("GET", "/api/*/live_room", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                return room == null ? AppServer.obj() : AppServer.obj("joined_live_room", AppServer.obj(
                        "room_id", room.id, "host_user_id", room.host, "room_type", room.roomType));
            }
        });

        AppServer.route("POST", "/api/*/live_rooms/*/join", call -> {
            State.Account me = call.user();
            synchronized (LivePaths.class) {
                Rooms all = roomsOf(call.state);
                Room room = open(all, call.args.get(1));
                if (room.password != null && !room.host.equals(me.uid) && !room.password.equals(call.param("password"))) {
                    throw new AppServer.ApiError(403, 403, "房间密码错误");
                }
                if (!room.id.equals(all.joined.get(me.uid))) {
                    leave(all, me.uid);
                }
                room.members.add(me.uid);
                all.joined.put(me.uid, room.id);
                stampJoin(all, me.uid);
                membersChanged(room);
            }
            return AppServer.obj("yunxin_accid", "yx" + me.uid, "yunxin_im_token", me.imToken);
        });

        AppServer.route("GET", "/api/*/live_rooms/*", call -> {
            synchronized (LivePaths.class) {
                return info(call.state, open(roomsOf(call.state), call.args.get(1)));
            }
        });

        AppServer.route("POST", "/api/*/live_rooms/*", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, open(roomsOf(call.state), call.args.get(1)));
                if (call.has("name")) {
                    room.name = call.param("name");
                }
                if (call.has("notification")) {
                    room.notification = call.param("notification");
                }
                if (call.has("greet_text")) {
                    room.greeting = call.param("greet_text");
                }
                if (call.has("greeting_top_setting")) {
                    room.greetingTop = call.flag("greeting_top_setting");
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/leave", call -> {
            synchronized (LivePaths.class) {
                leave(roomsOf(call.state), call.user().uid);
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/close", call -> {
            synchronized (LivePaths.class) {
                Rooms all = roomsOf(call.state);
                Room room = hosted(call, current(call));
                room.closed = true;
                tellRoom(room, "message_type", 7);
                for (String member : room.members) {
                    all.joined.remove(member);
                }
                room.members.clear();
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/live_room/members", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (LivePaths.class) {
                Room room = current(call);
                if (room != null) {
                    String only = call.param("user_id");
                    String me = call.user().uid;
                    for (String uid : room.members) {
                        if (only == null || only.equals(uid)) {
                            Map<String, Object> m = member(call.state, room, uid);
                            boolean iFollow = call.state.follows(me, uid);
                            boolean theyFollow = call.state.follows(uid, me);
                            m.put("user_rel", iFollow && theyFollow ? 3 : iFollow ? 1 : theyFollow ? 2 : 4);
                            list.add(m);
                        }
                    }
                }
            }
            return AppServer.obj("members", list);
        });

        AppServer.route("POST", "/api/*/live_room/members/*/mute", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                if (call.flag("mute")) {
                    room.muted.add(call.args.get(1));
                } else {
                    room.muted.remove(call.args.get(1));
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/members/*/kick", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                String uid = call.args.get(1);
                if (!uid.equals(room.host)) {
                    room.members.remove(uid);
                    room.seats.remove(uid);
                    roomsOf(call.state).joined.remove(uid);
                    membersChanged(room);
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/microphones/take", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                String uid = call.need("user_id");
                if (room.seats.remove(uid) == null) {
                    throw new AppServer.ApiError(404, 404, "用户不在麦上");
                }
                room.voice.remove(uid);
                seatsChanged(call.state, room);
                PushServer.push(uid, "live_room_microphone_kick", AppServer.obj("room_id", room.id));
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/microphones/*/lock", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                int seat = Integer.parseInt(call.args.get(1));
                if (call.flag("locked")) {
                    room.locked.add(seat);
                } else {
                    room.locked.remove(seat);
                }
                seatsChanged(call.state, room);
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/microphones/invite", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                String uid = call.need("user_id");
                if (!room.members.contains(uid)) {
                    throw new AppServer.ApiError(404, 404, "用户不在房间中");
                }
                room.micInvites.add(uid);
                PushServer.push(uid, "invite_microphone", AppServer.obj("room_id", room.id));
            }
            return AppServer.obj();
        });

        AppServer.Handler answerInvite = call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                String uid = call.user().uid;
                if (room == null || !room.micInvites.remove(uid)) {
                    throw new AppServer.ApiError(404, INVITE_GONE, "邀请已失效");
                }
                if (call.path.endsWith("/accept")) {
                    seat(call.state, room, uid);
                }
            }
            return AppServer.obj();
        };
        AppServer.route("POST", "/api/*/live_room/microphones/invite/accept", answerInvite);
        AppServer.route("POST", "/api/*/live_room/microphones/invite/reject", answerInvite);

        AppServer.route("POST", "/api/*/live_room/microphone_state", call -> {
            synchronized (LivePaths.class) {
                if (current(call) == null) {
                    throw new AppServer.ApiError(404, 404, "用户不在房间中");
                }
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/control", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                String uid = call.need("user_id");
                if (!room.members.contains(uid)) {
                    throw new AppServer.ApiError(404, 404, "用户不在房间中");
                }
                room.playingUser = uid;
                tellRoom(room, "message_type", 2, "control_user_id", uid);
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/control_requests", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                String me = call.user().uid;
                if (room == null || me.equals(room.host)) {
                    throw new AppServer.ApiError(400, 400, "无法申请控制");
                }
                room.controlRequests.add(me);
                PushServer.push(room.host, "live_room_control_request", AppServer.obj("room_id", room.id,
                        "request_user_id", me, "request_user_name", call.user().nickname));
            }
            return AppServer.obj();
        });

        AppServer.route("POST", "/api/*/live_room/control_requests/*", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                String uid = call.need("user_id");
                if (!room.controlRequests.remove(uid) && "accept".equals(call.args.get(1))) {
                    throw new AppServer.ApiError(404, 404, "该用户没有申请控制");
                }
                if ("accept".equals(call.args.get(1))) {
                    room.playingUser = uid;
                    tellRoom(room, "message_type", 2, "control_user_id", uid);
                }
            }
            return AppServer.obj();
        });

        AppServer.Handler channel = call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                if (room == null) {
                    throw new AppServer.ApiError(404, 404, "用户不在房间中");
                }
                String uid = call.user().uid;
                return AppServer.obj("yunxin_uid", Long.parseLong(uid), "yunxin_live_token",
                        Integer.toHexString(("live_" + room.id + "/" + uid).hashCode()));
            }
        };
        AppServer.route("POST", "/api/*/live_room/live_channel", channel);
        AppServer.route("GET", "/api/*/live_room/live_channel", channel);
        AppServer.route("POST", "/api/*/live_room/live_channel/leave", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                if (room != null) {
                    room.voice.remove(call.user().uid);
                }
            }
            return AppServer.obj();
        });
        AppServer.route("POST", "/api/*/live_room/live_channel/heartbeat", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                if (room == null || !room.id.equals(call.param("room_id"))) {
                    throw new AppServer.ApiError(404, 404, "用户不在房间中");
                }
                room.voice.add(call.user().uid);
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/user_friends", call -> {
            State.Account me = call.user();
            String after = call.param("last_id");
            int count = call.has("count") ? Integer.parseInt(call.param("count")) : 20;
            List<Map<String, Object>> users = new ArrayList<>();
            boolean started = after == null || after.isEmpty();
            for (State.Account a : call.state.followersOf(me.uid)) {
                if (started && users.size() < count && call.state.follows(me.uid, a.uid)) {
                    users.add(AppServer.obj("user_id", a.uid, "nickname", a.nickname, "avatar", a.avatar, "user_rel", 3));
                }
                started |= a.uid.equals(after);
            }
            return AppServer.obj("users", users);
        });

        AppServer.route("POST", "/api/*/query_user_invite_info", call -> {
            call.user();
            List<String> invited = new ArrayList<>();
            List<String> joined = new ArrayList<>();
            synchronized (LivePaths.class) {
                Room room = open(roomsOf(call.state), call.need("room_id"));
                for (com.google.gson.JsonElement id : call.raw("id_arr").getAsJsonArray()) {
                    if (room.invited.contains(id.getAsString())) {
                        invited.add(id.getAsString());
                    }
                    if (room.members.contains(id.getAsString())) {
                        joined.add(id.getAsString());
                    }
                }
            }
            return AppServer.obj("invited_ids", invited, "joined_ids", joined);
        });

        AppServer.route("POST", "/api/*/live_room_invite", call -> {
            State.Account me = call.user();
            synchronized (LivePaths.class) {
                Room room = open(roomsOf(call.state), call.need("live_room_id"));
                if (!room.members.contains(me.uid)) {
                    throw new AppServer.ApiError(403, 403, "不在房间中，无法邀请");
                }
                room.invited.add(call.has("tid") ? call.need("tid") : call.need("target_user_id"));
                Map<String, Object> game = room.gameCode == null ? null : call.state.game(room.gameCode);
                return AppServer.obj("room_id", room.id, "room_name", room.name, "game_code", room.gameCode,
                        "room_game_name", game == null ? null : game.get("name"), "user_id", me.uid,
                        "nickname", me.nickname, "avatar", me.avatar, "nickname_color", "");
            }
        });

        AppServer.route("GET", "/api/*/live_room_game_limit", call -> false);

        AppServer.route("GET", "/api/*/live_rooms", call -> page(call, null));

        AppServer.route("GET", "/api/*/live_room_recommend", call -> {
            int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0;
            String game = call.param("game_code");
            return AppServer.obj("live_rooms", page(call, game == null || game.isEmpty() ? null : game), "extra", String.valueOf(page + 1),
                    "tag_list", new ArrayList<String>());
        });

        AppServer.route("GET", "/api/*/live_friends/inside", call -> {
            State.Account me = call.user();
            long after = call.has("timestamp") ? Long.parseLong(call.param("timestamp")) : 0;
            int size = call.has("size") ? Integer.parseInt(call.param("size")) : 10;
            List<Map<String, Object>> inside = new ArrayList<>();
            synchronized (LivePaths.class) {
                Rooms all = roomsOf(call.state);
                List<State.Account> friends = friendsOf(call.state, me.uid);
                friends.removeIf(a -> !all.joined.containsKey(a.uid) || all.joinedAt.get(a.uid) <= after);
                friends.sort((a, b) -> Long.compare(all.joinedAt.get(a.uid), all.joinedAt.get(b.uid)));
                for (State.Account a : friends.subList(0, Math.min(size, friends.size()))) {
                    inside.add(AppServer.obj("user_id", a.uid, "nickname", a.nickname, "avatar_image_url", a.avatar,
                            "room_id", all.joined.get(a.uid), "timestamp", all.joinedAt.get(a.uid)));
                }
            }
            return inside;
        });

        AppServer.route("GET", "/api/*/live_friends/outside", call -> {
            State.Account me = call.user();
            int page = Math.max(1, call.has("page") ? Integer.parseInt(call.param("page")) : 1);
            int size = call.has("size") ? Integer.parseInt(call.param("size")) : 10;
            List<Map<String, Object>> outside = new ArrayList<>();
            synchronized (LivePaths.class) {
                Rooms all = roomsOf(call.state);
                List<State.Account> friends = friendsOf(call.state, me.uid);
                friends.removeIf(a -> all.joined.containsKey(a.uid));
                for (int i = (page - 1) * size; i < Math.min(friends.size(), page * size); i++) {
                    State.Account a = friends.get(i);
                    outside.add(AppServer.obj("user_id", a.uid, "nickname", a.nickname, "avatar_image_url", a.avatar));
                }
            }
            return outside;
        });

        AppServer.route("GET", "/api/*/live_room_recommend/game", call ->
                AppServer.obj("room_list", page(call, call.need("game_code"))));

        // What a quit game recommends: the game's open rooms (no topics or group kept here)
        AppServer.route("GET", "/api/*/live_rooms_recommend_by_game_code", call ->
                AppServer.obj("live_rooms", page(call, call.need("game_code")), "topics", new ArrayList<>()));

        AppServer.route("POST", "/api/*/live_room_votes", call -> {
            synchronized (LivePaths.class) {
                Room room = hosted(call, current(call));
                if (!room.id.equals(call.need("room_id"))) {
                    throw new AppServer.ApiError(403, 403, "只有房主可以操作");
                }
                List<String> options = new ArrayList<>();
                call.params.getAsJsonArray("options").forEach(o -> options.add(o.getAsString()));
                if (options.size() < 2) {
                    throw new AppServer.ApiError(400, 400, "至少需要两个选项");
                }
                if (room.vote != null && room.vote.endMillis > System.currentTimeMillis()) {
                    throw new AppServer.ApiError(400, 400, "已有进行中的投票");
                }
                long minutes = Long.parseLong(call.need("duration"));
                room.vote = new Vote("v" + room.id + "_" + System.nanoTime(), call.need("subject"), options,
                        System.currentTimeMillis() + minutes * 60_000L);
                for (String member : room.members) {
                    if (!member.equals(room.host)) {
                        PushServer.push(member, "live_room_vote_initiated", AppServer.obj("room_id", room.id,
                                "vote_id", room.vote.id, "subject", room.vote.subject, "remaining_time", minutes * 60));
                    }
                }
                return AppServer.obj("vote_id", room.vote.id);
            }
        });

        AppServer.route("POST", "/api/*/live_room_votings", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                Vote vote = room == null ? null : room.vote;
                if (vote == null || !vote.id.equals(call.need("vote_id"))) {
                    throw new AppServer.ApiError(404, 404, "投票不存在");
                }
                int index = Integer.parseInt(call.need("option_index"));
                String me = call.user().uid;
                if (vote.endMillis <= System.currentTimeMillis()) {
                    throw new AppServer.ApiError(400, 400, "投票已结束");
                }
                if (index < 0 || index >= vote.options.size() || vote.choices.containsKey(me)) {
                    throw new AppServer.ApiError(400, 400, "无法投票");
                }
                vote.choices.put(me, index);
                return voteResult(call.state, vote, me);
            }
        });

        AppServer.route("GET", "/api/*/live_room_votes/*", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                Vote vote = room == null ? null : room.vote;
                if (vote == null || !vote.id.equals(call.args.get(1))) {
                    throw new AppServer.ApiError(404, 404, "投票不存在");
                }
                return voteResult(call.state, vote, call.user().uid);
            }
        });

        AppServer.route("POST", "/api/*/red_bag", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                RedPacket packet = room == null ? null : room.redPacket;
                if (packet == null || !packet.itemCode.equals(call.need("red_bag_item_code"))) {
                    throw new AppServer.ApiError(404, 404, "红包不存在");
                }
                if (System.currentTimeMillis() < packet.availableMillis) {
                    throw new AppServer.ApiError(400, 400, "红包还未开启");
                }
                String me = call.user().uid;
                if (packet.claimed.contains(me)) {
                    throw new AppServer.ApiError(400, 400, "已经领过这个红包了");
                }
                if (packet.left <= 0) {
                    return AppServer.obj("content", "红包已被领完", "params", new ArrayList<>(), "left_num", 0,
                            "no_remain", true);
                }
                packet.left--;
                packet.claimed.add(me);
                List<String> params = new ArrayList<>();
                params.add(String.valueOf(packet.coins));
                return AppServer.obj("content", "恭喜获得 $ 金币", "params", params, "left_num", packet.left,
                        "no_remain", packet.left == 0);
            }
        });

        AppServer.route("GET", "/api/*/live_room/live_ticket", call -> {
            synchronized (LivePaths.class) {
                Room room = current(call);
                String me = call.user().uid;
                if (room == null || !me.equals(room.playingUser) || me.equals(room.host)) {
                    throw new AppServer.ApiError(403, 403, "没有游戏控制权");
                }
                return AppServer.obj("room_id", room.id, "gateway_url", System.getProperty("cloudgame.server"),
                        "live_ticket", room.id + "/" + me, "width", 1280, "height", 720);
            }
        });

        AppServer.Handler costLimit = call -> {
            call.user();
            int open = 0;
            synchronized (LivePaths.class) {
                for (Room room : roomsOf(call.state).byId.values()) {
                    open += room.closed ? 0 : 1;
                }
            }
            return AppServer.obj("room_num_reach_max", open >= call.state.liveRoomLimit, "user_need_privilege_card", call.state.liveRoomNeedsCard,
                    "user_room_privilege_card_num", 0, "control_room_stream_type", 1);
        };
        AppServer.route("GET", "/api/*/user_cost_limit_info", costLimit); // the in-game live entrance
        AppServer.route("POST", "/api/*/user_cost_limit_info", costLimit); // the Live tab's create button
    }

    /** The account's mutual followers. */
    private static List<State.Account> friendsOf(State state, String uid) {
        List<State.Account> friends = new ArrayList<>();
        for (State.Account a : state.followersOf(uid)) {
            if (state.follows(uid, a.uid)) {
                friends.add(a);
            }
        }
        return friends;
    }

    private static void stampJoin(Rooms all, String uid) {
        long last = 0;
        for (long t : all.joinedAt.values()) {
            last = Math.max(last, t);
        }
        all.joinedAt.put(uid, Math.max(System.currentTimeMillis(), last + 1));
    }

    /** A page (from 0) of the open rooms, newest first, of one game or of all when gameCode is null. */
    private static List<Map<String, Object>> page(AppServer.Call call, String gameCode) {
        return page(call, gameCode, null);
    }

    /** As page(call, gameCode), of the rooms whose name holds keyword (all when null); the search's rooms (SearchPaths). */
    static List<Map<String, Object>> page(AppServer.Call call, String gameCode, String keyword) {
        int page = call.has("page") ? Integer.parseInt(call.param("page")) : 0;
        int size = call.has("size") ? Integer.parseInt(call.param("size")) : 20;
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (LivePaths.class) {
            List<Room> open = new ArrayList<>();
            for (Room room : roomsOf(call.state).byId.values()) {
                if (!room.closed && (gameCode == null || gameCode.equals(room.gameCode))
                        && (keyword == null || room.name.contains(keyword))) {
                    open.add(0, room);
                }
            }
            for (int i = page * size; i < Math.min(open.size(), (page + 1) * size); i++) {
                Room room = open.get(i);
                State.Account host = call.state.accountByUid(room.host);
                Map<String, Object> game = room.gameCode == null ? null : call.state.game(room.gameCode);
                list.add(AppServer.obj("room_id", room.id, "name", room.name, "game_code", room.gameCode,
                        "game_name", game == null ? null : game.get("name"), "host_user_id", room.host,
                        "host_nickname", host == null ? room.host : host.nickname,
                        "host_avatar_image_url", host == null ? "" : host.avatar,
                        "members_num_str", String.valueOf(room.members.size()), "is_in_live", true));
            }
        }
        return list;
    }

    private static synchronized Rooms roomsOf(State state) {
        return rooms.computeIfAbsent(state, s -> new Rooms());
    }

    private static Room current(AppServer.Call call) {
        Rooms all = roomsOf(call.state);
        String id = all.joined.get(call.user().uid);
        return id == null ? null : all.byId.get(id);
    }

    private static Room open(Rooms all, String id) {
        Room room = all.byId.get(id);
        if (room == null || room.closed) {
            throw new AppServer.ApiError(404, 404, "房间不存在或已关闭");
        }
        return room;
    }

    private static Room hosted(AppServer.Call call, Room room) {
        if (room == null || !room.host.equals(call.user().uid)) {
            throw new AppServer.ApiError(403, 403, "只有房主可以操作");
        }
        return room;
    }

    private static void leave(Rooms all, String uid) {
        String id = all.joined.remove(uid);
        Room room = id == null ? null : all.byId.get(id);
        if (room != null) {
            room.members.remove(uid);
            room.seats.remove(uid);
            room.controlRequests.remove(uid);
            room.voice.remove(uid);
            membersChanged(room);
        }
    }

    private static void membersChanged(Room room) {
        tellRoom(room, "message_type", 3, "members_num", room.members.size());
    }

    /** Sends a custom message with these fields and the room id to the room's chat room, from the host's IM account. */
    private static void tellRoom(Room room, Object... fields) {
        Map<String, Object> message = AppServer.obj(fields);
        message.put("room_id", room.id);
        String json = new Gson().toJson(message);
        ImServer.sendChatRoomMessage("yx" + room.host,
                ChatRoomMessageBuilder.createChatRoomCustomMessage(String.valueOf(room.chatRoomId), send -> json), false);
    }

    /** Puts the member on the first free seat that is not locked and tells the room its seats. */
    private static void seat(State state, Room room, String uid) {
        for (int seat = 1; seat <= SEATS && !room.seats.containsKey(uid); seat++) {
            if (!room.seats.containsValue(seat) && !room.locked.contains(seat)) {
                room.seats.put(uid, seat);
            }
        }
        if (!room.seats.containsKey(uid)) {
            throw new AppServer.ApiError(400, 400, "麦位已满");
        }
        seatsChanged(state, room);
    }

    private static void seatsChanged(State state, Room room) {
        tellRoom(room, "message_type", 6, "speaking_members", speakers(state, room),
                "banned_microphone_indexs", new ArrayList<>(room.locked), "open_micro_num", SEATS);
    }

    private static List<Map<String, Object>> speakers(State state, Room room) {
        List<Map<String, Object>> speakers = new ArrayList<>();
        for (Map.Entry<String, Integer> seat : room.seats.entrySet()) {
            Map<String, Object> m = member(state, room, seat.getKey());
            m.put("microphone_index", seat.getValue());
            m.put("control_requested", room.controlRequests.contains(seat.getKey()));
            speakers.add(m);
        }
        return speakers;
    }

    private static Map<String, Object> member(State state, Room room, String uid) {
        State.Account a = state.accountByUid(uid);
        return AppServer.obj("user_id", uid,
                "name", a == null ? uid : a.nickname, "avatar_image_url", a == null ? "" : a.avatar,
                "has_microphone", room.seats.containsKey(uid) || uid.equals(room.host));
    }

    private static Map<String, Object> info(State state, Room room) {
        State.Account host = state.accountByUid(room.host);
        List<Map<String, Object>> speakers = speakers(state, room);
        List<Map<String, Object>> muted = new ArrayList<>();
        for (String uid : room.muted) {
            muted.add(member(state, room, uid));
        }
        Map<String, Object> game = room.gameCode == null ? null : state.game(room.gameCode);
        boolean playing = false;
        for (Map<String, Object> session : state.sessions(room.playingUser)) {
            playing |= "running".equals(session.get("status")) && room.gameCode != null && room.gameCode.equals(session.get("game_code"));
        }
        return AppServer.obj("room_id", room.id, "name", room.name, "room_type", room.roomType,
                "password", room.password, "notification", room.notification, "greet_text", room.greeting,
                "greeting_top_setting", room.greetingTop,
                "member_count", room.members.size(), "host_user_id", room.host,
                "host_user_name", host == null ? room.host : host.nickname,
                "host_avatar_image_url", host == null ? "" : host.avatar,
                "game_code", room.gameCode, "game_name", game == null ? null : game.get("name"),
                "playing_user_id", room.playingUser, "chatroom_id", room.chatRoomId,
                "game_playing_id", playing ? room.id + "_" + room.playingUser : null, "live_streaming", playing,
                "channel_name", "live_" + room.id, "speakers", speakers, "muted_users", muted,
                "locked_microphones", new ArrayList<>(room.locked),
                "invited_microphone_users", new ArrayList<>(room.micInvites),
                "show_red_packet", room.redPacket != null,
                "red_packet", room.redPacket == null ? null : AppServer.obj("red_packet_id", room.redPacket.itemCode,
                        "available_time", room.redPacket.availableMillis / 1000),
                "vote", room.vote == null ? null : AppServer.obj("vote_id", room.vote.id, "room_id", room.id,
                        "subject", room.vote.subject, "end_time", room.vote.endMillis / 1000));
    }

    private static Map<String, Object> voteResult(State state, Vote vote, String me) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (int i = 0; i < vote.options.size(); i++) {
            List<Map<String, Object>> voters = new ArrayList<>();
            for (Map.Entry<String, Integer> choice : vote.choices.entrySet()) {
                if (choice.getValue() == i) {
                    State.Account a = state.accountByUid(choice.getKey());
                    voters.add(AppServer.obj("user_id", choice.getKey(), "avatar", a == null ? "" : a.avatar));
                }
            }
            options.add(AppServer.obj("title", vote.options.get(i), "count", voters.size(), "voters", voters));
        }
        Integer mine = vote.choices.get(me);
        return AppServer.obj("vote_id", vote.id, "subject", vote.subject, "options", options,
                "my_option_index", mine == null ? -1 : mine,
                "remaining_time", Math.max(0L, (vote.endMillis - System.currentTimeMillis()) / 1000));
    }
}
