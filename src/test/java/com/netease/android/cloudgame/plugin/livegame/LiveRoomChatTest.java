/*
 * Checks that changes in a live room reach a member as typed events on the global event bus.
 * viewerInRoomChat signs in a host to create a room and a viewer to join it. It then logs into
 * NIMClient with the IM account and token from the join response, routes the room's chat-room
 * messages through a ChatRoomMsgObserver to a LiveGamePushService, enters the chat room and
 * registers this test on the bus. The @Subscribe methods collect the events in arrival order, and
 * each test polls for them with server.idleUntil. Whoever AppServerRule signed in last makes each
 * API call, so the order of signIn calls decides who acts.
 */
package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum;
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicrophoneStatus;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.network.SimpleHttp;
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
 * Room chat (job 80): what changes in a room comes to its members through the room's IM chat room, and
 * LiveGamePushService turns it into typed events; here the member count, the seats (job 82) and the closing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveRoomChatTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Each call runs as the account the server rule signed in most recently.
     */
    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
    /**
     * Events in arrival order; the tests read them by index.
     */
    private final List<Object> events = new ArrayList<>();
    private String roomId;
    private String viewer;

    /**
     * Each handler is keyed by the event name and simply appends the typed payload to events.
     */
    @Subscribe("liveroom_members_change")
    public void on(ResponseLiveMembersNum num) {
        events.add(num);
    }

    @Subscribe("microphone_status")
    public void on(ResponseLiveMicrophoneStatus status) {
        events.add(status);
    }

    @Subscribe("live_room_closed")
    public void on(ResponseLiveRoomClosed closed) {
        events.add(closed);
    }

    @Before
    public void setUp() {
        // IM accounts of earlier servers' states would keep their old tokens
        ImServer.reset();
    }

    @After
    public void tearDown() {
        // Removes this instance from the global bus so later tests' events don't reach it.
        EventBuses.globalBus.unregister(this);
        ImServer.reset();
    }

    @Test
    public void viewerInTheChatRoomHearsTheNewMemberCount() throws Exception {
        // Host and viewer make two members; the third account joining makes the total 3, which the
        // viewer hears through the chat room.
        viewerInRoomChat("13800138031", "13800138032");
        server.signIn("13800138033");
        join(roomId);
        server.idleUntil(() -> !events.isEmpty());

        ResponseLiveMembersNum num = (ResponseLiveMembersNum) events.get(0);
        assertEquals(roomId, num.roomId);
        assertEquals(3, num.total);
    }

    @Test
    public void viewerHearsItsSeatAndTheRoomClosing() throws Exception {
        viewerInRoomChat("13800138034", "13800138035");
        // The host invites the viewer to a seat, the viewer accepts, and the host signs back in.
        // The first event lists the viewer at seat index 1.
        server.signIn("13800138034");
        AtomicReference<SimpleHttp.Response> invited = new AtomicReference<>();
        api.inviteMic(viewer, invited::set, server::fail);
        server.await(invited);
        server.signIn("13800138035");
        AtomicReference<SimpleHttp.Response> seated = new AtomicReference<>();
        api.requestAgreeMic(seated::set, server::fail);
        server.await(seated);
        server.signIn("13800138034");
        server.idleUntil(() -> !events.isEmpty());
        ResponseLiveMicrophoneStatus status = (ResponseLiveMicrophoneStatus) events.get(0);
        assertEquals(viewer, status.speakers.get(0).userId);
        assertEquals(Integer.valueOf(1), status.speakers.get(0).index);

        AtomicReference<SimpleHttp.Response> closed = new AtomicReference<>();
        api.closeRoom(closed::set, server::fail);
        server.await(closed);
        // The closing arrives after the seat event, so the test waits for a second event.
        server.idleUntil(() -> events.size() > 1);
        assertEquals(roomId, ((ResponseLiveRoomClosed) events.get(1)).roomId);
    }

    /** The host opens a room; the viewer joins it, signs in to IM and enters its chat room as the room page does. */
    @SuppressWarnings("unchecked")
    private void viewerInRoomChat(String hostPhone, String viewerPhone) throws Exception {
        server.signIn(hostPhone);
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("聊天房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        roomId = created.get().getRoomId();

        viewer = server.signIn(viewerPhone);
        JoinLiveRoomResp joined = join(roomId);
        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, server::fail);
        server.await(info);
        // The chat room id from the room info is turned into text, the form used both as the
        // observer's key and for entering.
        String chatRoomId = String.valueOf(info.get().chatRoomId);

        // The IM account and token come from the viewer's join response, not from the app sign-in.
        NIMClient.getService(AuthService.class).login(new LoginInfo(joined.getAccount(), joined.getToken(), "key"));
        ChatRoomMsgObserver observer = new ChatRoomMsgObserver();
        observer.addChatRoomMsgListener(chatRoomId, new LiveGamePushService());
        // The observer is hooked to NIMClient before entering the chat room.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage((Observer) observer, true);
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(chatRoomId));
        // Registers for events only once the room and chat room are set up.
        EventBuses.globalBus.register(this);
    }

    private JoinLiveRoomResp join(String roomId) throws InterruptedException {
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        // Joins with null as the second argument, as the current account, and blocks until the
        // response arrives.
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
        return joined.get();
    }
}
