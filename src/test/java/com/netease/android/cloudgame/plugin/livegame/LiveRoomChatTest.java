package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.livechat.ChatRoomMsgObserver;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServerRule;
import liveimpl.LiveGameRoomApiImpl;

/**
 * Job 80, room chat: the room's notifications come through its IM chat room, and LiveGamePushService turns
 * them into typed events (here the member count when someone joins).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveRoomChatTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
    private final List<ResponseLiveMembersNum> counts = new ArrayList<>();

    @Subscribe("liveroom_members_change")
    public void on(ResponseLiveMembersNum num) {
        counts.add(num);
    }

    @Before
    public void setUp() {
        // IM accounts of earlier servers' states would keep their old tokens
        ImServer.reset();
    }

    @After
    public void tearDown() {
        EventBuses.globalBus.unregister(this);
        ImServer.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewerInTheChatRoomHearsTheNewMemberCount() throws Exception {
        server.signIn("13800138031");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("聊天房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String roomId = created.get().getRoomId();

        server.signIn("13800138032");
        JoinLiveRoomResp joined = join(roomId);
        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, server::fail);
        server.await(info);
        String chatRoomId = String.valueOf(info.get().chatRoomId);

        NIMClient.getService(AuthService.class).login(new LoginInfo(joined.getAccount(), joined.getToken(), "key"));
        ChatRoomMsgObserver observer = new ChatRoomMsgObserver();
        observer.addChatRoomMsgListener(chatRoomId, new LiveGamePushService());
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage((Observer) observer, true);
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(chatRoomId));
        EventBuses.globalBus.register(this);

        server.signIn("13800138033");
        join(roomId);
        server.idleUntil(() -> !counts.isEmpty());

        assertEquals(1, counts.size());
        assertEquals(roomId, counts.get(0).roomId);
        assertEquals(3, counts.get(0).total);
    }

    private JoinLiveRoomResp join(String roomId) throws InterruptedException {
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
        return joined.get();
    }
}
