// Stand-in for the app's own server: its state, kept in memory for as long as the server runs
// (accounts, sessions, SMS codes it issued, password challenges, customize settings, app
// releases). Pay, VIP and bought time have no place here: every account is an unpaid one.
package appserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    public static final class Account {
        public final String uid;
        public final String ctCode;
        public final String phone;
        public final long registerTime;
        public String nickname;
        public String avatar = "";
        /** Salt of the password digest, made with the account. */
        final String pwdSalt;
        /** Digest of salt + password (see {@link State#digest}), or null while no password is set. */
        String pwdDigest;
        public boolean parentControlSwitch;
        public boolean personalRecommendSwitch = true;
        /** The account subscribed to new gift pack pushes. */
        public boolean notifyNewGift;
        /** The chat room text colour the user picked ("#RRGGBB"), empty before any. */
        public String chatRoomTextColor = "";
        public boolean privateChatSwitch = true;
        /** The push state the app last sent for the user's device (2: signed in), 0 before any. */
        public int pushState;
        /** The user's config values (user config keys), as the app reads them. */
        public final Map<String, String> config = new HashMap<>();
        /** The user's memo of recorded clip downloads ("<game>_video_record_count" and "_time"). */
        public final Map<String, String> recordMemo = new HashMap<>();
        /** Log files the app sent on the server's upload_log push (file name to text), and that push's token. */
        public final Map<String, String> uploadedLogs = new HashMap<>();
        public String logToken;
        /** The user's own key mappings per game, and the chosen mapping per "<game>/keyboard|gamepad". */
        public final Map<String, List<Map<String, Object>>> keyMappings = new HashMap<>();
        public final Map<String, String> keyMappingSelection = new HashMap<>();
        /** Per game: the in-game settings (menu switches, sliders, key/mouse modes) the account changed. */
        public final Map<String, Map<String, Object>> commonSettings = new HashMap<>();
        /** Hang-up time (seconds) the account has left, and the minutes of the hang-up it started last (0: none). */
        public int hangUpLeftSeconds;
        public int hangUpMinutes;
        /** The game left running in the background (its socket gone, GameGateway) since haltBegin (epoch seconds); null: none. */
        public String haltGame;
        public long haltBegin;
        /** Free play time (minutes) the account holds for mobile and for PC games: none unless a test grants it. */
        public int freeTimeLeft;
        public int pcFreeTimeLeft;
        /** Of pcFreeTimeLeft, the weekly free time granted this week (expiring next week) and last week (expiring this one), in seconds as the Mine tab reads them. */
        public int pcFreeTimeLeftThisWeek;
        public int pcFreeTimeLeftLastWeek;
        /** The account's growth value; its level follows from State.growthLevelStarts. */
        public int growthValue;
        /** Whether the account has passed the real-name check (realname-info). */
        public boolean realNamed;
        /** The account's coupons (id, name, use_type, use_scene, reduce, discount, end_time, has_count_down). */
        public final List<Map<String, Object>> coupons = new ArrayList<>();
        /** Links of the in-game hot activities the welfare centre has already shown the account. */
        public final java.util.Set<String> seenHotActivities = new java.util.HashSet<>();
        final String imToken;

        Account(String uid, String ctCode, String phone, long registerTime, String pwdSalt, String imToken) {
            this.uid = uid;
            this.ctCode = ctCode;
            this.phone = phone;
            this.registerTime = registerTime;
            this.pwdSalt = pwdSalt;
            this.imToken = imToken;
            this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }

        public boolean hasPassword() {
            return pwdDigest != null;
        }
    }

    public static final class Session {
        public final String token;
        /** The session key that the app keeps as Full_Encrypt and encodes /api/v2/ bodies with. */
        public final String encrypt;
        public final Account account;

        Session(String token, String encrypt, Account account) {
            this.token = token;
            this.encrypt = encrypt;
            this.account = account;
        }
    }

    /** The game home page: its tabs (id, tab_type, title, activity_url) in order, its notice lines, and its text banner items (TxtResource's fields). */
    public final List<Map<String, Object>> homeTabs = new ArrayList<>();
    public final List<String> homeNotices = new ArrayList<>();
    public final List<Map<String, Object>> homeTextItems = new ArrayList<>();
    /** The main page's recommendations (ResponseMainPageRecommendInfo's fields) in order, and the uids that turned them off. */
    public final List<Map<String, Object>> mainPageRecommends = new ArrayList<>();
    public final java.util.Set<String> recommendsDisliked = new java.util.HashSet<>();
    /** Guide pages: the start-up popup's pages, the user guide pages by guide type, and the seen ones. */
    public final List<Map<String, Object>> popups = new ArrayList<>();
    public final Map<String, List<Map<String, Object>>> userGuides = new LinkedHashMap<>();
    public final Map<String, List<String>> guideViews = new LinkedHashMap<>();
    /** Reports of a user or an object that users sent, each with its sender's uid. */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    /** Each game's default key mappings (as the app reads them), and the last key mapping id given. */
    public final Map<String, List<Map<String, Object>>> defaultKeyMappings = new HashMap<>();
    int keyMappingSeq;
    /** Each game's in-game menu resources (resource_id, title, icon, ball_desc, desc, jump_type, jump_link). */
    public final Map<String, List<Map<String, Object>>> menuResources = new HashMap<>();
    /** The opening content of the app's start (splash_displays: display_type, image, delay, link, ...); null: none. */
    public Map<String, Object> openingContent;
    /** The personal information the app linked for the page that lists it (product_link): page token -> link_data. */
    public final Map<String, Object> linkedInfo = new HashMap<>();
    /** The tip shown while a game loads slowly; null: none. */
    public String loadingPrompt;
    /** Each game's hot activities in the in-game welfare centre (icon, title, desc, btn_text, link). */
    public final Map<String, List<Map<String, Object>>> hotActivities = new HashMap<>();

    static final class SmsCode {
        final String code;
        final long issuedAt;

        SmsCode(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    /** One password-login challenge: the 3DES key and IV and the random text the client appends. */
    static final class PwdChallenge {
        final String key;
        final long iv;
        final String randomText;

        PwdChallenge(String key, long iv, String randomText) {
            this.key = key;
            this.iv = iv;
            this.randomText = randomText;
        }
    }

    /** A published app release; the newest one for the asking package (and channel, if set) is offered. */
    /** A message-centre message: msg_type "system_msg" for system messages, else a social one (e.g. "follow"). */
    public static final class PushMessage {
        public final String id;
        public final String type;
        public final String title;
        public final String content;
        public final long createTime;
        public int status;

        PushMessage(String id, String type, String title, String content, long createTime) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.createTime = createTime;
        }
    }

    public static final class Release {
        public final int versionCode;
        public final String versionName;
        public final String packageName;
        public final String channel;
        public final String tips;
        public final boolean forceUpdate;

        public Release(int versionCode, String versionName, String packageName, String channel, String tips,
                boolean forceUpdate) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.packageName = packageName;
            this.channel = channel;
            this.tips = tips;
            this.forceUpdate = forceUpdate;
        }
    }

    static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;
    static final long SMS_RESEND_MILLIS = 60 * 1000L;

    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Who blocked whom: uid -> the uids it blocked. */
    private final Map<String, java.util.Set<String>> blocks = new HashMap<>();
    /** Each user's message-centre messages, newest first. */
    private final Map<String, List<PushMessage>> pushMessages = new HashMap<>();
    private long nextMessageId = 1;
    /** Who follows whom: follower uid -> followed uid -> since (seconds), in follow order. */
    private final Map<String, Map<String, Long>> follows = new HashMap<>();
    /** Third-party sign-ins ("platform:credential") bound to an account by an SMS sign-in. */
    private final Map<String, Account> thirdPartyBindings = new HashMap<>();
    private final Map<String, PwdChallenge> pwdChallenges = new HashMap<>();
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    private final List<Release> releases = new ArrayList<>();
    /** The broadcast feed's posts, newest first (BroadcastPaths). */
    final List<com.google.gson.JsonObject> feeds = new ArrayList<>();
    /** Each feed's comments, newest first, each with its "replies". */
    final Map<String, List<com.google.gson.JsonObject>> comments = new HashMap<>();
    /** Likes: "like_type:obj_id" -> uid -> since (seconds), in like order. */
    final Map<String, Map<String, Long>> likes = new HashMap<>();
    long nextFeedId = 1;
    /** Upload tokens handed out (token -> the uid it was given to), each good for one upload. */
    final Map<String, String> uploadTokens = new HashMap<>();
    /** Uploaded files by name, served back at /files/<name>. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    private static String phoneKey(String ctCode, String phone) {
        return ctCode + " " + phone;
    }

    String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String randomHex(int length) {
        return randomText(length, "0123456789abcdef");
    }

    // ---- settings and releases

    public synchronized void putSetting(String group, String key, String value) {
        settings.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(key, value);
    }

    public synchronized String setting(String group, String key) {
        Map<String, String> values = settings.get(group);
        return values == null ? null : values.get(key);
    }

    public synchronized Map<String, String> settingGroup(String group) {
        Map<String, String> values = settings.get(group);
        return values == null ? new LinkedHashMap<>() : new LinkedHashMap<>(values);
    }

    public synchronized void publish(Release release) {
        releases.add(release);
    }

    synchronized Release newestRelease(String packageName, String channel) {
        Release newest = null;
        for (Release r : releases) {
            if (r.packageName.equals(packageName) && (r.channel == null || r.channel.equals(channel))
                    && (newest == null || r.versionCode > newest.versionCode)) {
                newest = r;
            }
        }
        return newest;
    }

    // ---- accounts and sessions

    public synchronized Account account(String ctCode, String phone) {
        return accountsByPhone.get(phoneKey(ctCode, phone));
    }

    synchronized Session session(String token) {
        return sessions.get(token);
    }

    /** Issues a code for the phone; a new one within a minute of the last is refused (null). */
    synchronized String issueSmsCode(String ctCode, String phone, long now) {
        SmsCode last = smsCodes.get(phoneKey(ctCode, phone));
        if (last != null && now - last.issuedAt < SMS_RESEND_MILLIS) {
            return null;
        }
        String code = randomText(6, "0123456789");
        smsCodes.put(phoneKey(ctCode, phone), new SmsCode(code, now));
        return code;
    }

    /** The code last issued to the phone and still valid, or null. */
    public synchronized String smsCode(String ctCode, String phone, long now) {
        SmsCode sms = smsCodes.get(phoneKey(ctCode, phone));
        return sms == null || now - sms.issuedAt > SMS_VALID_MILLIS ? null : sms.code;
    }

    /** A right code is used up; a wrong one leaves it. */
    synchronized boolean useSmsCode(String ctCode, String phone, String code, long now) {
        String valid = smsCode(ctCode, phone, now);
        if (valid == null || !valid.equals(code)) {
            return false;
        }
        smsCodes.remove(phoneKey(ctCode, phone));
        return true;
    }

    /** The phone's account, registered now if it has none. */
    synchronized Account accountOrRegister(String ctCode, String phone, long now) {
        Account account = account(ctCode, phone);
        if (account == null) {
            account = new Account(String.valueOf(nextUid++), ctCode, phone, now / 1000, randomHex(16), randomHex(32));
            accountsByPhone.put(phoneKey(ctCode, phone), account);
            // The IM stand-in gets the account the user info hands the app (yunxin_im_account).
            com.netease.nimlib.sdk.ImServer.registerAccount("yx" + account.uid, account.imToken, account.nickname);
        }
        return account;
    }

    synchronized Account boundAccount(String thirdParty) {
        return thirdPartyBindings.get(thirdParty);
    }

    synchronized void bind(String thirdParty, Account account) {
        thirdPartyBindings.put(thirdParty, account);
    }

    /** No account but me has this nickname. */
    synchronized boolean nicknameFree(String nickname, Account me) {
        for (Account account : accountsByPhone.values()) {
            if (account != me && account.nickname.equals(nickname)) {
                return false;
            }
        }
        return true;
    }

    /** Every account, in sign-up order. */
    synchronized List<Account> accounts() {
        List<Account> all = new ArrayList<>(accountsByPhone.values());
        all.sort(java.util.Comparator.comparing(account -> Long.parseLong(account.uid)));
        return all;
    }

    public synchronized Account accountByUid(String uid) {
        for (Account account : accountsByPhone.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    // ---- message centre

    public synchronized PushMessage pushMessage(String uid, String type, String title, String content) {
        PushMessage message = new PushMessage(String.valueOf(nextMessageId++), type, title, content,
                System.currentTimeMillis() / 1000);
        pushMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, message);
        return message;
    }

    /** The user's messages, newest first: system ones or the others. */
    synchronized List<PushMessage> pushMessages(String uid, boolean system) {
        List<PushMessage> found = new ArrayList<>();
        for (PushMessage m : pushMessages.getOrDefault(uid, new ArrayList<>())) {
            if ("system_msg".equals(m.type) == system) {
                found.add(m);
            }
        }
        return found;
    }

    public synchronized int unreadCount(String uid) {
        int count = 0;
        for (PushMessage m : pushMessages.getOrDefault(uid, new ArrayList<>())) {
            count += m.status == 0 ? 1 : 0;
        }
        return count;
    }

    /** Marks the messages with these ids read, or every message when ids is null. */
    synchronized void readPushMessages(String uid, List<String> ids) {
        for (PushMessage m : pushMessages.getOrDefault(uid, new ArrayList<>())) {
            if (ids == null || ids.contains(m.id)) {
                m.status = 1;
            }
        }
    }

    synchronized void deletePushMessage(String uid, String id) {
        pushMessages.getOrDefault(uid, new ArrayList<>()).removeIf(m -> m.id.equals(id));
    }

    // ---- blocks

    synchronized void block(String from, String to, boolean blocked) {
        java.util.Set<String> blockedByFrom = blocks.computeIfAbsent(from, k -> new java.util.HashSet<>());
        if (blocked) {
            blockedByFrom.add(to);
        } else {
            blockedByFrom.remove(to);
        }
    }

    public synchronized boolean blocks(String from, String to) {
        return blocks.getOrDefault(from, java.util.Collections.emptySet()).contains(to);
    }

    // ---- follows

    synchronized void follow(String from, String to, long nowSeconds) {
        follows.computeIfAbsent(from, k -> new LinkedHashMap<>()).putIfAbsent(to, nowSeconds);
    }

    synchronized void unfollow(String from, String to) {
        Map<String, Long> followed = follows.get(from);
        if (followed != null) {
            followed.remove(to);
        }
    }

    public synchronized boolean follows(String from, String to) {
        Map<String, Long> followed = follows.get(from);
        return followed != null && followed.containsKey(to);
    }

    /** Since when (seconds) from follows to, or 0. */
    synchronized long followSince(String from, String to) {
        Map<String, Long> followed = follows.get(from);
        Long since = followed == null ? null : followed.get(to);
        return since == null ? 0 : since;
    }

    /** How many accounts uid follows. */
    synchronized int followCount(String uid) {
        Map<String, Long> followed = follows.get(uid);
        return followed == null ? 0 : followed.size();
    }

    /** The accounts that follow uid, latest follower first. */
    synchronized List<Account> followersOf(String uid) {
        List<Account> followers = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                followers.add(accountByUid(e.getKey()));
            }
        }
        followers.sort((a, b) -> Long.compare(followSince(b.uid, uid), followSince(a.uid, uid)));
        return followers;
    }

    synchronized Session openSession(Account account) {
        Session session = new Session(randomHex(40), randomHex(32), account);
        sessions.put(session.token, session);
        return session;
    }

    synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    synchronized PwdChallenge newPwdChallenge(String ctCode, String phone) {
        PwdChallenge challenge = new PwdChallenge(
                randomText(24, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"),
                1 + (random.nextLong() & 0x3fffffffffffffffL),
                randomHex(16));
        pwdChallenges.put(phoneKey(ctCode, phone), challenge);
        return challenge;
    }

    /** A challenge serves one login attempt. */
    synchronized PwdChallenge takePwdChallenge(String ctCode, String phone) {
        return pwdChallenges.remove(phoneKey(ctCode, phone));
    }

    public synchronized void setPassword(Account account, String password) {
        account.pwdDigest = digest(account.pwdSalt + password);
    }

    /** Lower-case hex SHA-256 of the text: the digest the app's password login sends for salt + password. */
    static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /** The game catalogue: game_code -> the game's fields as the app reads them, in the order published. */
    private final Map<String, Map<String, Object>> games = new java.util.LinkedHashMap<>();

    public synchronized Map<String, Object> putGame(String gameCode, String name, String gameType) {
        Map<String, Object> game = new java.util.LinkedHashMap<>();
        game.put("game_code", gameCode);
        game.put("name", name);
        game.put("game_type", gameType);
        game.put("icon", "http://127.0.0.1/icons/" + gameCode + ".png");
        game.put("status", "online");
        games.put(gameCode, game);
        return game;
    }

    /** The region a game runs in where not on this machine's "local" one: game_code -> region. */
    public final Map<String, String> gameRegions = new java.util.concurrent.ConcurrentHashMap<>();

    /** Each game's reservations: game_code -> the uids that reserved it, in reservation order. */
    public final Map<String, java.util.Set<String>> reservations = new HashMap<>();

    /** Each game's installation package (game_code -> the file's bytes), served by the packages' CDN. */
    private final Map<String, byte[]> packages = new HashMap<>();

    /** Publishes the game's package: its detail then offers the download (url on this server's CDN, package name). */
    public synchronized void putPackage(String gameCode, String packageName, byte[] file) {
        packages.put(gameCode, file);
        games.get(gameCode).put("game_download_info", AppServer.obj("action", "detailDownload",
                "url", System.getProperty(AppServer.BASE_URL_PROPERTY) + "/cdn/games/" + gameCode + ".apk", "pkgname", packageName));
    }

    public synchronized byte[] gamePackage(String gameCode) {
        return packages.get(gameCode);
    }

    public synchronized Map<String, Object> game(String gameCode) {
        return games.get(gameCode);
    }

    /** The games of one type (all when type is null), in publishing order. */
    public synchronized List<Map<String, Object>> games(String gameType) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> game : games.values()) {
            if (gameType == null || gameType.equals(game.get("game_type"))) {
                list.add(game);
            }
        }
        return list;
    }

    /** The Game tab's recommendation rows, in publishing order: id, title, mode, tab and the codes of their games. */
    private final List<Map<String, Object>> recommendations = new ArrayList<>();

    /** A row of mode ("model1", "model2", ...) titled title in the Game tab tabId, showing the catalogue games gameCodes. */
    public synchronized Map<String, Object> putRecommendation(String tabId, String mode, String title, String... gameCodes) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("main_recommendation_id", "r" + (recommendations.size() + 1));
        row.put("title", title);
        row.put("recommendation_mode", mode);
        row.put("tab_id", tabId);
        row.put("game_codes", java.util.Arrays.asList(gameCodes));
        recommendations.add(row);
        return row;
    }

    /** The rows of one Game tab (all when tabId is null). */
    public synchronized List<Map<String, Object>> recommendations(String tabId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : recommendations) {
            if (tabId == null || tabId.equals(row.get("tab_id"))) {
                list.add(row);
            }
        }
        return list;
    }

    /** Each account's game sessions (uid -> game_code -> the session's fields as the app parses them). */
    private final Map<String, Map<String, Map<String, Object>>> gameSessions = new HashMap<>();

    /** A session of gameCode for the account, in status ("starting", "running", ...), started now. */
    public synchronized Map<String, Object> putSession(String uid, String gameCode, String status) {
        Map<String, Object> session = new LinkedHashMap<>();
        Map<String, Object> game = games.get(gameCode);
        session.put("game_code", gameCode);
        session.put("game_name", game == null ? "" : game.get("name"));
        session.put("game_type", game == null ? "" : game.get("game_type"));
        session.put("status", status);
        session.put("start_time", System.currentTimeMillis() / 1000);
        session.put("gateway_url", GameGateway.url());
        session.put("lock_detail", AppServer.obj("width", 1280, "height", 720)); // the display the game runs on
        gameSessions.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(gameCode, session);
        return session;
    }

    public synchronized List<Map<String, Object>> sessions(String uid) {
        return new ArrayList<>(gameSessions.getOrDefault(uid, new LinkedHashMap<>()).values());
    }

    /** Ends the account's session of gameCode; false when there was none. */
    public synchronized boolean endSession(String uid, String gameCode) {
        Map<String, Map<String, Object>> own = gameSessions.get(uid);
        if (own == null || own.remove(gameCode) == null) {
            return false;
        }
        pushSessions(uid);
        return true;
    }

    /** Tells the account's push sockets the sessions it has now, as the server does when one starts running or ends. */
    synchronized void pushSessions(String uid) {
        PushServer.push(uid, "games_playing_status", AppServer.obj("games_playing", sessions(uid)));
    }

    /** How many game sessions (of all accounts) the one media server runs at once; a ticket beyond them queues. */
    public int seats = Integer.MAX_VALUE;
    /** Who waits for a seat, in order: uid -> the game_code waited for. */
    public final Map<String, String> queue = new LinkedHashMap<>();

    /** Whether every seat is taken by a running or starting session. */
    public synchronized boolean full() {
        int running = 0;
        for (Map<String, Map<String, Object>> own : gameSessions.values()) {
            for (Map<String, Object> session : own.values()) {
                if ("running".equals(session.get("status")) || "starting".equals(session.get("status"))) {
                    running++;
                }
            }
        }
        return running >= seats;
    }

    /** Puts the account in the queue for gameCode (keeping its place if already there); its place, from 1. */
    public synchronized int enqueue(String uid, String gameCode) {
        queue.put(uid, gameCode);
        return new ArrayList<>(queue.keySet()).indexOf(uid) + 1;
    }

    /** Whether opening a live room takes a privilege card, which no account here holds. */
    public boolean liveRoomNeedsCard;
    /** Open live rooms the server holds at most. */
    public int liveRoomLimit = 100;

    /** A game's gift pack with a stock of key codes; each account takes at most one code. */
    public static final class GiftPack {
        public final String id;
        public final String gameCode;
        public final String name;
        public int codesLeft;
        /** When its codes can first be exchanged (epoch seconds); 0: not given. */
        public long exchangeBeginTime;
        /** When its codes can no longer be exchanged (epoch seconds); 0: never. */
        public long exchangeEndTime;
        /** uid -> the key code that account took. */
        public final Map<String, String> taken = new LinkedHashMap<>();
        /** The accounts that have seen the note of this pack as new, and of its taken code as about to expire. */
        public final java.util.Set<String> newSeenBy = new java.util.HashSet<>();
        public final java.util.Set<String> expirySeenBy = new java.util.HashSet<>();

        GiftPack(String id, String gameCode, String name, int codesLeft) {
            this.id = id;
            this.gameCode = gameCode;
            this.name = name;
            this.codesLeft = codesLeft;
        }
    }

    public final Map<String, GiftPack> giftPacks = new LinkedHashMap<>();

    public synchronized GiftPack addGiftPack(String id, String gameCode, String name, int codes) {
        GiftPack pack = new GiftPack(id, gameCode, name, codes);
        giftPacks.put(id, pack);
        return pack;
    }

    /** The account's key code of the pack (a fresh one from the stock the first time), or null when none is left. */
    synchronized String takeGiftCode(GiftPack pack, Account account) {
        String code = pack.taken.get(account.uid);
        if (code == null && pack.codesLeft > 0) {
            pack.codesLeft--;
            code = randomText(12, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            pack.taken.put(account.uid, code);
        }
        return code;
    }

    /** Days in one sign-in calendar; after the last day a new calendar starts. */
    public static final int SIGN_DAYS = 7;
    /** Each user's sign times (seconds) in the current calendar. */
    private final Map<String, List<Long>> signs = new HashMap<>();

    public synchronized List<Long> signTimes(Account account) {
        return new ArrayList<>(signs.getOrDefault(account.uid, new ArrayList<>()));
    }

    /** Signs today for the account; false when it has signed today already. */
    synchronized boolean sign(Account account, long nowSeconds) {
        List<Long> times = signs.computeIfAbsent(account.uid, k -> new ArrayList<>());
        if (!times.isEmpty() && times.get(times.size() - 1) / 86400 == nowSeconds / 86400) {
            return false;
        }
        if (times.size() == SIGN_DAYS) {
            times.clear();
        }
        times.add(nowSeconds);
        return true;
    }

    /** Who invited whom: inviter uid -> the uids of the new users it invited. */
    private final Map<String, List<String>> invites = new HashMap<>();

    public synchronized void addInvite(Account inviter, Account invited) {
        invites.computeIfAbsent(inviter.uid, k -> new ArrayList<>()).add(invited.uid);
    }

    public synchronized int inviteCount(Account inviter) {
        return invites.getOrDefault(inviter.uid, new ArrayList<>()).size();
    }

    /** The growth value each level starts at, from level 1 on (below the first: level 0). */
    public final List<Integer> growthLevelStarts = new ArrayList<>(java.util.Arrays.asList(
            100, 300, 600, 1000, 1500, 2500, 4000, 6000, 10000, 15000));

    /** The level the account's growth value reaches. */
    public synchronized int level(Account account) {
        int level = 0;
        while (level < growthLevelStarts.size() && account.growthValue >= growthLevelStarts.get(level)) {
            level++;
        }
        return level;
    }

    /** The members a group may have, by its creator's level (0 on); a 0 hides the app's create-group entry. */
    public final List<Integer> groupMemberLimitByLevel = new ArrayList<>(java.util.Arrays.asList(
            200, 200, 200, 300, 300, 300, 500, 500, 500, 500, 500));

    /** The tags a new group may take: {id, name, parent}; parent "" for a primary tag, else a primary tag's id or a game code. */
    public final List<String[]> groupTags = new ArrayList<>();

    public synchronized int groupMemberLimit(Account account) {
        return groupMemberLimitByLevel.get(Math.min(level(account), groupMemberLimitByLevel.size() - 1));
    }

    /** The growth tasks offered to every user, in order: task_key -> the link its action opens. */
    public final Map<String, String> growthTasks = new LinkedHashMap<>();

    /** The exchange rules the Q&A screen shows, one text a rule. */
    public final List<String> transferRules = new ArrayList<>();
    /** Each account's past exchanges of star coins, oldest first (id, desc, coin_count, status, create_time). */
    public final Map<String, List<Map<String, Object>>> transfers = new LinkedHashMap<>();

    /** A member of the star programme: the star coins to spend, those of this season, the Alipay account on record. */
    public static final class Superstar {
        public int availableCoins;
        public int currentCoins;
        public String alipayAccount;
        public String alipayRealName;
    }

    /** A task of the star programme: what it asks, its steps, where its button leads (task_type "live_room": a room), each member's steps done. */
    public static final class StarTask {
        public final String title;
        public final String text;
        public final String taskType;
        public final String taskLink;
        public final List<String> steps = new ArrayList<>();
        public final Map<String, Integer> progress = new HashMap<>();

        StarTask(String title, String text, String taskType, String taskLink) {
            this.title = title;
            this.text = text;
            this.taskType = taskType;
            this.taskLink = taskLink;
        }
    }

    public final List<StarTask> starTasks = new ArrayList<>();

    public synchronized StarTask addStarTask(String title, String text, String taskType, String taskLink) {
        StarTask task = new StarTask(title, text, taskType, taskLink);
        starTasks.add(task);
        return task;
    }

    /** The star programme's members by uid; joining adds one with no coins. */
    public final Map<String, Superstar> superstars = new LinkedHashMap<>();
    /** The star programme's rule image, shown to those joining and on the members' rules screen. */
    public String starRuleImage = "http://127.0.0.1/h5/superstar/rules.png";
    /** The season's name and seconds left; the least coins a cash exchange takes; the free-time packs for coins. */
    public String starSeason = "S1";
    public int starSeasonSecondsLeft = 30 * 86400;
    public int cashThreshold = 1000;
    public final List<Map<String, Object>> pcTimeOpts = new ArrayList<>(java.util.Arrays.asList(
            AppServer.obj("desc", "PC 60分钟", "free_time", 60, "costs", 100),
            AppServer.obj("desc", "PC 300分钟", "free_time", 300, "costs", 450)));
    public final List<Map<String, Object>> mobileTimeOpts = new ArrayList<>(java.util.Arrays.asList(
            AppServer.obj("desc", "手游 60分钟", "free_time", 60, "costs", 50)));

    /** Each account's PC free-time grants (name, expire_date, time_left in seconds), as the Mine tab lists them. */
    public final Map<String, List<Map<String, Object>>> pcFreeTime = new LinkedHashMap<>();

    /** The status of the account's latest cash exchange, or null when it made none. */
    public synchronized String lastCashStatus(Account account) {
        String status = null;
        for (Map<String, Object> t : transfers.getOrDefault(account.uid, new ArrayList<>())) {
            if ("兑换现金".equals(t.get("desc"))) {
                status = (String) t.get("status");
            }
        }
        return status;
    }

    public synchronized void addTransfer(Account account, String desc, int coins, String status) {
        List<Map<String, Object>> list = transfers.computeIfAbsent(account.uid, k -> new ArrayList<>());
        list.add(AppServer.obj("id", account.uid + "-" + list.size(), "desc", desc, "coin_count", coins,
                "status", status, "create_time", System.currentTimeMillis() / 1000));
    }

    /** A live sign task: what it asks and awards, the users who did it and those who took its award. */
    public static final class SignLiveTask {
        public final String name;
        public final String msg;
        public final String award;
        public final java.util.Set<String> doneBy = new java.util.HashSet<>();
        public final java.util.Set<String> rewardedBy = new java.util.HashSet<>();

        SignLiveTask(String name, String msg, String award) {
            this.name = name;
            this.msg = msg;
            this.award = award;
        }
    }

    public final Map<String, SignLiveTask> signLiveTasks = new LinkedHashMap<>();

    public synchronized SignLiveTask addSignLiveTask(String name, String msg, String award) {
        SignLiveTask task = new SignLiveTask(name, msg, award);
        signLiveTasks.put(name, task);
        return task;
    }

    /** A welfare activity that users reserve; its notice banner is offered until the user closes it. */
    public static final class Activity {
        public final String id;
        public final String title;
        public final String url;
        public final java.util.Set<String> reservedBy = new java.util.HashSet<>();
        public final java.util.Set<String> shownTo = new java.util.HashSet<>();
        public final Map<String, Integer> noticeShows = new HashMap<>();

        Activity(String id, String title, String url) {
            this.id = id;
            this.title = title;
            this.url = url;
        }
    }

    public final Map<String, Activity> activities = new LinkedHashMap<>();
    /** Each game's events on its detail page's match tab (title, content, icon, activity_id, community_article_id, create_time). */
    public final Map<String, List<Map<String, Object>>> gameEvents = new HashMap<>();

    public synchronized Activity addActivity(String id, String title, String url) {
        Activity activity = new Activity(id, title, url);
        activities.put(id, activity);
        return activity;
    }
}
