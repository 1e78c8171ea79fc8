/*
 * Runs the chat observers against ImServer with bob logged in. It covers received private messages
 * routed by sender, the timed status change of a draft, conversation change and delete events, and
 * paging back through conversation history. setUp resets ImServer, registers alice and bob, logs
 * bob in, and only then hooks the NormalChatMsgObserver up to received messages, so each test
 * starts with bob as the receiver. Tests drive delivery by idling the main looper and check what
 * their listeners collected.
 */
package com.netease.android.cloudgame.plugin.livechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.android.cloudgame.plugin.livechat.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 67, private chat: what one account sends shows in the other account's open session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CloudGameApplication does not compile yet
public class LiveChatJobsTest {
    /**
     * JUnit creates a fresh observer for each test instance, and setUp registers its notify
     * observer so that it sees the messages bob receives.
     */
    private final NormalChatMsgObserver observer = new NormalChatMsgObserver();

    @Before
    public void setUp() {
        // CGApp is initialised with Robolectric's application before any IM call.
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ImServer.reset();
        ImServer.registerAccount("alice", "token-a", "Alice");
        ImServer.registerAccount("bob", "token-b", "Bob");
        NIMClient.getService(AuthService.class).login(new LoginInfo("bob", "token-b", "key"));
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer.getMsgNotifyObserver(), true);
    }

    @After
    public void tearDown() {
        ImServer.reset();
    }

    @Test
    public void p2pTextReachesTheOtherAccountsSessionOnly() {
        List<IMMessage> fromAlice = new ArrayList<>();
        List<IMMessage> fromCarol = new ArrayList<>();
        // Listeners are keyed by session id. A private message from alice lands in alice's
        // session, so carol's listener must stay empty.
        observer.addRoomMessageListener("alice", (sessionId, from, msg) -> fromAlice.add(msg));
        observer.addRoomMessageListener("carol", (sessionId, from, msg) -> fromCarol.add(msg));

        ImServer.sendMessage("alice", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "你好"));
        // The listeners are checked only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fromAlice.size());
        assertEquals("你好", fromAlice.get(0).getContent());
        assertEquals("alice", fromAlice.get(0).getFromAccount());
        assertEquals(0, fromCarol.size());
    }

    @Test
    public void draftShownAtOnceThenSendingAfterHalfASecond() {
        List<MsgStatusEnum> seen = new ArrayList<>();
        observer.addMsgListener("alice", (sessionId, msg) -> seen.add(msg.getStatus()));
        IMMessage draft = MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "在吗");
        draft.setStatus(MsgStatusEnum.draft);

        // The update observer is called directly, not through ImServer, and the draft reaches the
        // listener at once, before any looper time passes.
        observer.getMsgUpdateObserver().onEvent(draft);
        assertEquals(List.of(MsgStatusEnum.draft), seen);

        // Advancing the looper's clock by 500 ms delivers a second event for the same message, now
        // with status sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(MsgStatusEnum.draft, MsgStatusEnum.sending), seen);
    }

    @Test
    public void receivedMessageThenDeletionReachTheConversationList() {
        ConversationObserver conversations = new ConversationObserver();
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        // Both of ConversationObserver's observers are registered with the SDK: one for received
        // messages and one for deleted recent contacts.
        observe.observeReceiveMessage(conversations.getReceiveObserver(), true);
        observe.observeRecentContactDeleted(conversations.getDeletedObserver(), true);
        List<String> changed = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        conversations.addListener(new ILiveChatService.ConversationListener() {
            @Override
            public void onRecentContactChanged(RecentContact contact) {
                changed.add(contact.getContactId());
            }

            @Override
            public void onConversationDeleted(RecentContact contact) {
                deleted.add(contact.getContactId());
            }
        });

        ImServer.sendMessage("alice", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "你好"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("alice"), changed);

        // deleteConversationAction returns a function. Invoking it deletes alice's private
        // conversation, and the deletion event arrives after the looper idles.
        LiveChatActionsKt.deleteConversationAction("alice", SessionTypeEnum.P2P).invoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("alice"), deleted);
    }

    @Test
    public void conversationHistoryPagesBackFromTheOldestTimeHeld() {
        ImServer.registerAccount("carol", "token-c", "Carol");
        ImServer.sendMessage("alice", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "早"));
        // Carol's message is sent after alice's, so carol's recent contact has the later time.
        ImServer.sendMessage("carol", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "晚"));
        long carolTime = NIMClient.getService(MsgService.class).queryRecentContact("carol", SessionTypeEnum.P2P).getTime();
        List<Object> page = new ArrayList<>();

        // A dynamic proxy implements ILiveChatService with every method returning null, so the
        // action runs without a registered plugin.
        ILiveChatService service = (ILiveChatService) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ILiveChatService.class}, (proxy, method, args) -> null);
        // With carol's time as the point to page back from, only alice's earlier conversation is
        // expected, so the contact at exactly that time is not included.
        LiveChatActionsKt.queryConversationHistoryAction(0, carolTime, 30, service,
                (code, data) -> page.addAll((List<?>) data.get(ILiveChatService.ConversationResult.dataKey()))).invoke();

        assertEquals(1, page.size());
        assertEquals("alice", ((Conversation) page.get(0)).getContactId()); // the conversation fragments read Conversation models
    }
}
