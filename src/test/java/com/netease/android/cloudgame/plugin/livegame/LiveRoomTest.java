/*
 * Drives LiveRoom the way the room screen does. setUp grants RECORD_AUDIO and registers plugins
 * with ServiceLocator: Hosts answers account and chat calls through a reflective proxy, and
 * LiveServices registers the live game services and a PresenterProvider that returns the static
 * room. The report, RTC and permission plugins are registered alongside them. Tests build
 * server-side state through LiveGameRoomApiImpl under AppServerRule sign-ins, then create a
 * LiveRoom, resume it on a Robolectric activity, call enterRoom and poll with server.idleUntil.
 * cleanUp releases the NERtcEx instance and unregisters the plugins in reverse order.
 */
package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg;
import com.netease.android.cloudgame.plugin.export.data.InviteInfo;
import com.netease.android.cloudgame.plugin.export.data.InviteResult;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.plugin.livechat.LiveChatService;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.PermissionPlugin;
import app.contract.PresenterProvider;
import app.contract.UserInfoService;
import app.network.log.LiveGameRoomApi;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import liveimpl.LiveGameRoomApiImpl;
import rtc.stats.YxRtcPlugin;

/**
 * Job 78, watch a live room: the room screen hands its room id to LiveRoom, which joins the room on the
 * server, loads its info and tells its listeners the viewer's status. The live plugin's services are
 * registered here as LiveGamePlugin.install registers them, with the RTC, permission and report plugins; the
 * account and IM login services of other parts answer as a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, instrumentedPackages = "rtc.stats.YxRtcPlugin")
public class LiveRoomTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Returned by the proxy as the account name, so it must hold the uid of whoever the room is
     * meant to run as.
     */
    static String account;
    /**
     * Arguments of each postSendP2PCustomChatMsg call: index 0 is the target, index 1 the
     * CustomChatMsg.
     */
    static final List<Object[]> sentCards = new ArrayList<>();
    /**
     * Static so the PresenterProvider proxy can return it; enter() replaces it for each test.
     */
    static LiveRoom room;
    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
    /**
     * Set by seatedViewer; its IM account and token are used for the NIMClient login in the
     * control test.
     */
    private JoinLiveRoomResp joined;

    public static final class Hosts extends PluginBase {
        @Override
        public void install() {
            // Both interfaces are answered by the same proxy rules in answering().
            registerService(UserInfoService.class, answering(UserInfoService.class));
            registerService(IPluginLiveChat.class, answering(IPluginLiveChat.class));
            // The real LiveChatService is registered under its own class key.
            registerService(LiveChatService.class, new LiveChatService());
        }

        @Override
        public void uninstall() {
        }
    }

    public static final class LiveServices extends PluginBase {
        @Override
        public void install() {
            registerService(ControlRequestTable.class, new ControlRequestTable());
            registerService(LiveGameRoomApi.class, new LiveGameRoomApiImpl());
            registerService(LiveGamePushService.class, new LiveGamePushService());
            // LiveGamePlugin is the PresenterProvider, and its presenter config is the live room
            registerService(PresenterProvider.class, Proxy.newProxyInstance(PresenterProvider.class.getClassLoader(),
                    new Class<?>[]{PresenterProvider.class}, (proxy, method, args) -> room));
        }

        @Override
        public void uninstall() {
        }
    }

    /** The account name is the signed-in uid; flags keep their defaults; anything else answers nothing. */
    @SuppressWarnings("unchecked")
    static <T> T answering(Class<T> type) {
        // getAccountName returns the static account, and saveAccountFlag echoes its second
        // argument back. postSendP2PCustomChatMsg records its arguments and then falls through to
        // the defaults. Methods returning boolean give false, int gives 0, and anything else null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getAccountName")) return account;
            if (method.getName().equals("saveAccountFlag")) return args[1];
            if (method.getName().equals("loadAvatarUrl")) return "app-key";
            if (method.getName().equals("postSendP2PCustomChatMsg")) sentCards.add(args);
            if (method.getReturnType() == boolean.class) return false;
            return method.getReturnType() == int.class ? (Object) 0 : null;
        });
    }

    @Before
    public void plugins() {
        ImServer.reset();
        sentCards.clear();
        // Microphone permission is granted up front for the voice-channel test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registered before the live plugin, so the account, report, RTC and permission services
        // are in place when the live services install.
        ServiceLocator.INSTANCE.register("account", Hosts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("yxrtc", YxRtcPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("livegame", LiveServices.class);
    }

    @After
    public void cleanUp() {
        // Releases the NERtcEx singleton so its status doesn't carry into the next test.
        NERtcEx.getInstance().release();
        ImServer.reset();
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("permission");
        ServiceLocator.INSTANCE.unregister("yxrtc");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("account");
    }

    @Test
    public void viewerEntersTheRoomAsAudience() throws Exception {
        // account is set to the host first because the host creates the room.
        account = server.signIn("13800138041");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("观看房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String host = account;
        String roomId = created.get().getRoomId();

        // From here account is the viewer's uid, so the room runs as the viewer.
        account = server.signIn("13800138042");
        room = new LiveRoom();
        List<LiveRoomStatus> statuses = new ArrayList<>();
        // Records every status the room moves to, in order.
        room.addStatusListener((now, old) -> statuses.add(now));
        // The room is resumed on a set-up activity before it is handed the room id.
        room.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        room.enterRoom(roomId);
        server.idleUntil(() -> statuses.contains(LiveRoomStatus.AUDIENCE));

        assertTrue(statuses.contains(LiveRoomStatus.AUDIENCE));
        assertEquals(LiveRoomStatus.AUDIENCE, room.getRoomStatus());
        assertEquals(roomId, room.getRoomId());
        assertEquals(host, room.getRoomInfo().hostUserId);
        // The host plus the joining viewer make 2 members.
        assertEquals(2, room.getRoomInfo().memberCount);
    }

    /** Job 82, voice on a seat: seated by the host, the viewer's room becomes a speaker's and joins the voice channel. */
    @Test
    public void seatedViewerSpeaksInTheVoiceChannel() throws Exception {
        String roomId = seatedViewer("13800138043", "13800138044");
        enter(roomId);
        // Reads the private mStatus field by reflection and waits until it holds 2, the value
        // asserted below.
        Field status = NERtcEx.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        server.idleUntil(() -> {
            try {
                return status.getInt(NERtcEx.getInstance()) == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        assertEquals(LiveRoomStatus.SPEAKER, room.getRoomStatus());
        assertEquals(2, status.getInt(NERtcEx.getInstance()));
    }

    /**
     * Job 81, game control: the seated viewer asks for the game and the host grants it; the room's chat room
     * tells the viewer's room, through the LiveGamePushService that the room hands its chat room to, that the
     * viewer plays now. The IM sign-in and chat room entry are done here, as the chat plugin would do them.
     */
    @Test
    public void grantedViewersRoomSeesItPlaying() throws Exception {
        String roomId = seatedViewer("13800138045", "13800138046");
        // seatedViewer leaves account holding the viewer's uid.
        String viewer = account;
        enter(roomId);
        server.idleUntil(() -> room.getRoomStatus() == LiveRoomStatus.SPEAKER);
        String chatRoomId = String.valueOf(room.getRoomInfo().chatRoomId);
        // Logs into NIMClient and enters the room's chat room so that pushes reach this room's
        // LiveGamePushService.
        NIMClient.getService(AuthService.class).login(new LoginInfo(joined.getAccount(), joined.getToken(), "key"));
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(chatRoomId));
        AtomicReference<SimpleHttp.Response> asked = new AtomicReference<>();
        // The viewer asks for control; just asking does not make it the playing user.
        api.requestControl(asked::set);
        server.await(asked);
        assertTrue(!room.isPlayingUser(viewer));

        // The host grants the request, and the viewer signs back in with account updated. The room
        // learns of the grant through the chat room.
        server.signIn("13800138045");
        AtomicReference<SimpleHttp.Response> granted = new AtomicReference<>();
        api.acceptControlRequest(roomId, viewer, false, granted::set);
        server.await(granted);
        account = server.signIn("13800138046");
        server.idleUntil(() -> room.isPlayingUser(viewer));

        assertTrue(room.isPlayingUser(viewer));
        assertEquals(viewer, room.getRoomInfo().playingUserId);
    }

    /** Job 86, invite a friend: the host invites a friend into the room; the friend gets the card and shows as invited. */
    @Test
    public void hostInvitesAFriendIntoTheRoom() throws Exception {
        String friend = server.signIn("13800138048");
        account = server.signIn("13800138047");
        // Host and friend each follow the other before the host opens the room.
        follow(friend);
        server.signIn("13800138048");
        follow(account);
        server.signIn("13800138047");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("邀请房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        enter(created.get().getRoomId());
        server.idleUntil(() -> room.getRoomInfo() != null);

        LiveInviteService invites = new LiveInviteService();
        // Before the invite, the friend comes first in the list and is not yet invited.
        assertTrue(!friends(invites).get(0).getInvited());
        AtomicReference<InviteResult> sent = new AtomicReference<>();
        invites.sendP2pInvite(friend, sent::set, server::fail);
        server.await(sent);

        // The card goes to the friend and carries the room id and the host's uid.
        assertEquals(friend, sentCards.get(0)[0]);
        CustomChatMsg card = (CustomChatMsg) sentCards.get(0)[1];
        assertEquals(created.get().getRoomId(), card.getRoomId());
        assertEquals(account, card.getUserId());
        InviteInfo info = friends(invites).get(0);
        assertEquals(friend, info.getFollowedUser().getUserId());
        assertTrue(info.getInvited());
    }

    private List<InviteInfo> friends(LiveInviteService invites) throws InterruptedException {
        AtomicReference<List<InviteInfo>> list = new AtomicReference<>();
        // First page starting at 0, with up to 20 entries.
        invites.queryUserFriends(0, null, 20, list::set, server::fail);
        server.await(list);
        return list.get();
    }

    private void follow(String userId) throws InterruptedException {
        AtomicReference<SimpleHttp.Response> done = new AtomicReference<>();
        // Posts a follow of userId as the currently signed-in account; the empty subclass body
        // gives the request a concrete type.
        new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/follows")) {
        }.putParam("follow_user_id", userId).setSuccessCallback(done::set).setErrorCallback(server::fail).send();
        server.await(done);
    }

    /** The host opens a room, the viewer joins it and takes the seat the host offers; the viewer is signed in after. */
    private String seatedViewer(String hostPhone, String viewerPhone) throws Exception {
        // Ends with the viewer signed in and seated, account set to the viewer's uid and joined
        // holding the viewer's join response.
        account = server.signIn(hostPhone);
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("语音房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String roomId = created.get().getRoomId();
        String viewer = server.signIn(viewerPhone);
        AtomicReference<JoinLiveRoomResp> join = new AtomicReference<>();
        api.joinRoom(roomId, null, join::set, server::fail);
        server.await(join);
        joined = join.get();
        // The host has to be signed in to invite, and the viewer to accept.
        server.signIn(hostPhone);
        AtomicReference<SimpleHttp.Response> invited = new AtomicReference<>();
        api.inviteMic(viewer, invited::set, server::fail);
        server.await(invited);
        account = server.signIn(viewerPhone);
        AtomicReference<SimpleHttp.Response> seated = new AtomicReference<>();
        api.requestAgreeMic(seated::set, server::fail);
        server.await(seated);
        return roomId;
    }

    /** The room screen comes up and hands the room id to the live room. */
    private void enter(String roomId) {
        // A new LiveRoom each time, replacing the static one that the PresenterProvider proxy
        // returns.
        room = new LiveRoom();
        room.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        room.enterRoom(roomId);
    }
}
