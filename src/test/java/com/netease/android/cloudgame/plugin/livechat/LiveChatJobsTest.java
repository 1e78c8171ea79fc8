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
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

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
    private final NormalChatMsgObserver observer = new NormalChatMsgObserver();

    @Before
    public void setUp() {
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
        observer.addRoomMessageListener("alice", (sessionId, from, msg) -> fromAlice.add(msg));
        observer.addRoomMessageListener("carol", (sessionId, from, msg) -> fromCarol.add(msg));

        ImServer.sendMessage("alice", MessageBuilder.createTextMessage("bob", SessionTypeEnum.P2P, "你好"));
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

        observer.getMsgUpdateObserver().onEvent(draft);
        assertEquals(List.of(MsgStatusEnum.draft), seen);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(MsgStatusEnum.draft, MsgStatusEnum.sending), seen);
    }
}
