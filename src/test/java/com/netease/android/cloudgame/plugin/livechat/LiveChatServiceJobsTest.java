/*
 * Tests LiveChatService against ImServer under Robolectric. setUp installs the "livechat" plugin
 * through ServiceLocator and logs "bob" into NIMClient. Each test then sends or receives through
 * the service and reads the result back, often after switching the NIMClient login to the other
 * party and querying that party's last messages in the session. Query callbacks and listener
 * deliveries posted to the main looper run only when idle() drains it, so every assertion follows
 * idle() or waitFor(). The notice tests register a GroupNotificationListener and poll until it
 * fires; the cache test opens the CacheDataBase for bob first and closes it in finally.
 */
package com.netease.android.cloudgame.plugin.livechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachParser;
import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachment;
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinRoomAttachment;
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.account.model.SessionInfo;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import database.DataBaseRegistry;
import contact.ContactItem;
import livechat.LiveChatGroupService;
import kotlin.jvm.functions.Function0;

/**
 * Jobs 67, 68, 73, 76 and 80 through LiveChatService and the IM stand-in, with the login and payload rules they rest on. PluginLiveChat does not
 * compile yet (LiveChatHelper waits for the chat list items), so the "livechat" plugin here holds
 * the service and answers the IM login from the IM client's own status, as PluginLiveChat does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveChatServiceJobsTest {
    /**
     * Looked up again in each setUp, so every test gets the instance created by that test's own
     * plugin install.
     */
    private LiveChatService service;

    /**
     * Registers the login proxy, one LiveChatService under two keys, a LiveChatGroupService, and
     * the service's hook into the "cache" database registry.
     */
    public static class ChatPlugin extends PluginBase {
        @Override
        public void install() {
            // The proxy reads NIMClient.getStatus() on every call rather than once, so after
            // logout() or switchTo() its answers follow whichever account is logged in at that
            // moment. Any method other than the two it names returns null.
            registerService(IPluginLiveChat.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IPluginLiveChat.class}, (proxy, method, args) -> {
                        boolean in = NIMClient.getStatus() == StatusCode.LOGINED;
                        if (method.getName().equals("hasLoginYxAccount")) return in;
                        if (method.getName().equals("loginYxAccount")) {
                            // loginYxAccount comes in two shapes. A ChatCallback first argument
                            // gets 0 when logged in and -1 otherwise. Otherwise the first argument
                            // is a success Function0 that runs only when logged in, and with three
                            // arguments a non-null second Function0 runs when logged out. A
                            // logged-out call with no failure callback runs nothing, so the
                            // message is never sent.
                            if (args[0] instanceof IPluginLiveChat.ChatCallback) {
                                ((IPluginLiveChat.ChatCallback) args[0]).onResult(in ? 0 : -1, null);
                            } else if (in) {
                                ((Function0<?>) args[0]).invoke();
                            } else if (args.length == 3 && args[1] != null) {
                                ((Function0<?>) args[1]).invoke();
                            }
                        }
                        return null;
                    }));
            // The same instance sits under both LiveChatService and ILiveChatService, so lookups
            // by either key reach one object. It is also registered with DataBaseRegistry, which
            // the cache test depends on when it waits for getChatCacheValue() to become non-null.
            LiveChatService chat = new LiveChatService();
            registerService(LiveChatService.class, chat);
            registerService(ILiveChatService.class, chat);
            registerService(LiveChatGroupService.class, new LiveChatGroupService());
            DataBaseRegistry.register("cache", chat);
        }

        @Override
        public void uninstall() {
            // Unregistering from the database registry has to come before cleanService(), because
            // getService needs the service still to be registered.
            DataBaseRegistry.unregister(getService(LiveChatService.class));
            cleanService();
        }
    }

    @Before
    public void setUp() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Clears accounts, messages and logins left behind by the previous test before the three
        // accounts are registered again.
        ImServer.reset();
        ImServer.registerAccount("alice", "token-a", "Alice");
        ImServer.registerAccount("bob", "token-b", "Bob");
        ImServer.registerAccount("carol", "token-c", "Carol");
        // Registering the plugin installs ChatPlugin, so the lookup on the next line finds the
        // LiveChatService created there.
        ServiceLocator.INSTANCE.register("livechat", ChatPlugin.class);
        service = ServiceLocator.getService("livechat", LiveChatService.class);
        // bob is logged in by default, so every send through the service in a test goes out as
        // bob.
        NIMClient.getService(AuthService.class).login(new LoginInfo("bob", "token-b", "key"));
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("livechat");
        ImServer.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs out before logging in, because NIMClient holds one global login that the service and
     * the proxy both read. The token must match the one registered for that account in setUp.
     */
    private static void switchTo(String account, String token) {
        NIMClient.getService(AuthService.class).logout();
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token, "key"));
    }

    /**
     * Asks for up to 10 of the newest messages and drains the looper, so the callback has filled
     * the list before it returns. If the callback never fires, the list comes back empty.
     */
    private List<IMMessage> lastMessages(String sessionId, SessionTypeEnum type) {
        List<IMMessage> received = new ArrayList<>();
        service.queryNormalChatMsgLast(sessionId, type, 10, true, (id, direction, msgs) -> received.addAll(msgs));
        idle();
        return received;
    }

    @Test
    public void privateChatTextGoesBothWays() {
        List<String> seen = new ArrayList<>();
        // The listener for alice's conversation sees both directions, formatted as "from:content".
        // The incoming message appears as "alice:…" and bob's own reply as "bob:…", in sending
        // order.
        service.addConversationListeners("alice", (sessionId, from, msg) -> seen.add(from + ":" + msg.getContent()), null);

        // ImServer delivers this as alice sending a P2P text to bob.
        ImServer.sendMessage("alice", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "在吗"));
        service.sendP2PText("alice", "在的");
        idle();
        assertEquals(List.of("alice:在吗", "bob:在的"), seen);

        switchTo("alice", "token-a");
        List<String> aliceSees = new ArrayList<>();
        // From alice's side the session id is the peer, "bob", and both texts come back oldest
        // first.
        lastMessages("bob", SessionTypeEnum.P2P).forEach(m -> aliceSees.add(m.getContent()));
        assertEquals(List.of("在吗", "在的"), aliceSees);
    }

    @Test
    public void groupTextPushesToTheMentionedMembersOnly() {
        // alice creates the team with bob and carol in it, and bob sends into it by team id.
        String tid = ImServer.createTeam("alice", "周末开黑", List.of("bob", "carol"));
        Contact carol = new Contact();
        // Only the yunxin id is set, because that is all the force-push list needs from the
        // mentioned contact.
        carol.setYunxinId("carol");

        service.sendConversationText(tid, SessionTypeEnum.Team, "@Carol 来吗", List.of(new ContactItem<>(carol)));
        switchTo("carol", "token-c");
        List<IMMessage> received = lastMessages(tid, SessionTypeEnum.Team);

        assertEquals("@Carol 来吗", received.get(received.size() - 1).getContent());
        // The mentioned contact "carol" ends up as the only entry in the message's force-push
        // list.
        assertEquals(List.of("carol"), received.get(received.size() - 1).getMemberPushOption().getForcePushList());
    }

    @Test
    public void liveRoomInviteArrivesAsAnInviteCard() {
        CustomChatMsg invite = new CustomChatMsg(IPluginLiveChat.ChatMsgType.INVITE_JOIN_ROOM.getMsgType());
        invite.setRoomId("room-7");
        invite.setRoomName("一起玩");

        // The custom message goes out as bob. alice later reads it in her "bob" session, where the
        // payload has been parsed back into an InviteJoinRoomAttachment carrying the same room id
        // and name.
        service.sendP2PCustomMessage("alice", invite);
        switchTo("alice", "token-a");
        List<IMMessage> received = lastMessages("bob", SessionTypeEnum.P2P);

        InviteJoinRoomAttachment card = (InviteJoinRoomAttachment) received.get(0).getAttachment();
        assertEquals("room-7", ((CustomChatMsg) card.getCustomMsg()).getRoomId());
        assertEquals("一起玩", ((CustomChatMsg) card.getCustomMsg()).getRoomName());
        assertEquals("[直播间邀请]", card.toMessageDigest());
    }

    @Test
    public void customMessageWithoutTheImLoginIsDroppedNotQueued() {
        // With no IM login, the proxy's loginYxAccount runs neither callback, so alice finds 0
        // messages even after logging in.
        NIMClient.getService(AuthService.class).logout();
        service.sendP2PCustomMessage("alice", new CustomChatMsg(IPluginLiveChat.ChatMsgType.INVITE_JOIN_ROOM.getMsgType()));
        switchTo("alice", "token-a");
        assertEquals(0, lastMessages("bob", SessionTypeEnum.P2P).size());
    }

    @Test
    public void unknownOrBrokenPayloadGivesAPlainCustomAttachment() {
        CustomAttachParser parser = new CustomAttachParser();
        // An unknown type (99), text that is not JSON, and null all fall back to the base
        // CustomAttachment; a null payload gives the generic digest.
        assertEquals(CustomAttachment.class, parser.parse("{\"type\":99,\"data\":{}}").getClass());
        assertEquals(CustomAttachment.class, parser.parse("not json").getClass());
        assertEquals("[消息]", ((CustomAttachment) parser.parse(null)).toMessageDigest());
    }

    @Test
    public void groupJoinRequestNoticeReachesTheListener() throws InterruptedException {
        List<SessionInfo> notices = collectNotices();

        // The fields map as follows: tid "t1" becomes the ticket, notice_uuid "u1" the extra,
        // invitor_id "alice" the name, and invited_id "bob" the user id. The starting stage gives
        // the success mode.
        ImServer.sendCustomNotification("alice", "bob", JOIN_REQUEST_NOTICE);
        waitFor(() -> !notices.isEmpty());

        assertEquals(1, notices.size());
        assertEquals("t1", notices.get(0).getTicket());
        assertEquals("u1", notices.get(0).getExtra());
        assertEquals("alice", notices.get(0).getName());
        assertEquals("bob", notices.get(0).getUserId());
        assertEquals(SessionInfo.Completion.INSTANCE.getSuccess(), notices.get(0).getMode());
    }

    @Test
    public void anEmptyNoticeIsSkippedAndTheNextNoticeStillArrives() throws InterruptedException {
        List<SessionInfo> notices = collectNotices();

        // The empty notice is sent first and must not stop delivery. Exactly one notice, the
        // following one, reaches the listener.
        ImServer.sendCustomNotification("alice", "bob", "");
        ImServer.sendCustomNotification("alice", "bob", JOIN_REQUEST_NOTICE);
        waitFor(() -> !notices.isEmpty());

        assertEquals(1, notices.size());
        assertEquals("t1", notices.get(0).getTicket());
    }

    @Test
    public void groupNoticeIsKeptCountedAndClosedWhenItsRequestIsCancelled() throws InterruptedException {
        // Opens bob's cache database before anything is stored. The service only has a cache value
        // once it exists, which is what waitFor checks next.
        CacheDataBase.Companion.getOrCreate(RuntimeEnvironment.getApplication(), "bob");
        List<SessionInfo> updated = new ArrayList<>();
        List<SessionInfo> added = new ArrayList<>();
        service.addNotificationListener(new ILiveChatService.GroupNotificationListener() {
            @Override
            public void onNewNotification(SessionInfo sessionInfo) {
                added.add(sessionInfo);
            }

            @Override
            public void onNotificationUpdate(List<SessionInfo> sessions) {
                updated.addAll(sessions);
            }
        });
        try {
            waitFor(() -> service.getChatCacheValue() != null);
            // An idle-stage notice with notice_time 5 is stored and counted, giving one unread. It
            // then appears as the first entry of the first page from queryChatMessages.
            ImServer.sendCustomNotification("alice", "bob", "{\"notice_type\":" + SessionInfo.Stage.INSTANCE.getIdle()
                    + ",\"tid\":\"t1\",\"notice_uuid\":\"u1\",\"invited_id\":\"alice\",\"notice_time\":5}");
            waitFor(() -> !added.isEmpty());
            assertEquals(1, service.getUnreadNoticeCount());
            assertEquals("t1", service.queryChatMessages(0, 10).blockingFirst().get(0).getTicket());

            // A cancelled-stage notice with the same notice_uuid "u1" updates the stored notice
            // instead of adding a new one, and its mode becomes timeout.
            ImServer.sendCustomNotification("alice", "bob", "{\"notice_type\":" + SessionInfo.Stage.INSTANCE.getCancelled()
                    + ",\"notice_uuid\":\"u1\"}");
            waitFor(() -> !updated.isEmpty());
            assertEquals(SessionInfo.Completion.INSTANCE.getTimeout(), updated.get(0).getMode());
            // Marking time 5 as read covers the notice stored with notice_time 5, so the unread
            // count drops from 1 to 0.
            service.markNoticeTime(5);
            assertEquals(0, service.getUnreadNoticeCount());
        } finally {
            // Closes the database even when an assertion fails, so later tests open their own.
            CacheDataBase.Companion.close();
        }
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about 3 s in all. The sleep lets the IM side
     * deliver, and idle() runs what it posted to the main looper. The final assert fails the test
     * if the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(true, done.getAsBoolean());
    }

    @Test
    public void chatRoomTextCarriesTheSendersMarks() {
        // bob enters room-1 on ImServer so that the service's sends into it are delivered.
        ImServer.enterChatRoom("bob", "room-1", "Bob");
        List<String> shown = new ArrayList<>();
        service.addChatRoomListeners("room-1", (roomId, from, msg) -> shown.add(msg.getContent()), null);
        List<Map<String, Object>> history = new ArrayList<>();

        // Here true is stored as 1 under IS_VIP, 12 as USER_LEVEL, and IS_ULTIMATE_VIP comes back
        // as 0. The history callback reads these from each message's remote extension.
        service.sendChatRoomText("room-1", "主播好", true, 12, 0xff0000, 0, false);
        service.queryChatRoomHistory("room-1", 0, 10, QueryDirectionEnum.QUERY_OLD,
                (sessionId, direction, msgs) -> msgs.forEach(m -> history.add(m.getRemoteExtension())));
        idle();

        assertEquals(List.of("主播好"), shown);
        assertEquals(1, history.size());
        assertEquals(1, history.get(0).get(ChatMessage.Ext.IS_VIP.getAlias()));
        assertEquals(0, history.get(0).get(ChatMessage.Ext.IS_ULTIMATE_VIP.getAlias()));
        assertEquals(12, history.get(0).get(ChatMessage.Ext.USER_LEVEL.getAlias()));
    }

    /** A group join-request notice for team t1 from alice to bob. */
    private static final String JOIN_REQUEST_NOTICE = "{\"notice_type\":" + SessionInfo.Stage.INSTANCE.getStarting()
            + ",\"tid\":\"t1\",\"notice_uuid\":\"u1\",\"invitor_id\":\"alice\",\"invited_id\":\"bob\"}";

    /**
     * Records only new-notification callbacks and ignores updates. The returned list fills as
     * notices arrive after registration.
     */
    private List<SessionInfo> collectNotices() {
        List<SessionInfo> notices = new ArrayList<>();
        service.addNotificationListener(new ILiveChatService.GroupNotificationListener() {
            @Override
            public void onNewNotification(SessionInfo sessionInfo) {
                notices.add(sessionInfo);
            }

            @Override
            public void onNotificationUpdate(List<SessionInfo> sessions) {
            }
        });
        return notices;
    }
}
