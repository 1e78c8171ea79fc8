package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.plugin.livechat.LiveChatService;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable;
import com.netease.lava.nertc.sdk.NERtcEx;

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
 * registered here as LiveGamePlugin.install registers them, with the RTC plugin; the account and IM login
 * services of other parts answer as a signed-in account that is not logged in to IM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, instrumentedPackages = "rtc.stats.YxRtcPlugin")
public class LiveRoomTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    static String account;
    static LiveRoom room;

    public static final class Hosts extends PluginBase {
        @Override
        public void install() {
            registerService(UserInfoService.class, answering(UserInfoService.class));
            registerService(IPluginLiveChat.class, answering(IPluginLiveChat.class));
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
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getAccountName")) return account;
            if (method.getName().equals("saveAccountFlag")) return args[1];
            if (method.getName().equals("loadAvatarUrl")) return "app-key";
            if (method.getReturnType() == boolean.class) return false;
            return method.getReturnType() == int.class ? (Object) 0 : null;
        });
    }

    @Before
    public void plugins() {
        ServiceLocator.INSTANCE.register("account", Hosts.class);
        ServiceLocator.INSTANCE.register("yxrtc", YxRtcPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("livegame", LiveServices.class);
    }

    @After
    public void cleanUp() {
        NERtcEx.getInstance().release();
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("permission");
        ServiceLocator.INSTANCE.unregister("yxrtc");
        ServiceLocator.INSTANCE.unregister("account");
    }

    @Test
    public void viewerEntersTheRoomAsAudience() throws Exception {
        account = server.signIn("13800138041");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("观看房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String host = account;
        String roomId = created.get().getRoomId();

        account = server.signIn("13800138042");
        room = new LiveRoom();
        List<LiveRoomStatus> statuses = new ArrayList<>();
        room.addStatusListener((now, old) -> statuses.add(now));
        room.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        room.enterRoom(roomId);
        server.idleUntil(() -> statuses.contains(LiveRoomStatus.AUDIENCE));

        assertTrue(statuses.contains(LiveRoomStatus.AUDIENCE));
        assertEquals(LiveRoomStatus.AUDIENCE, room.getRoomStatus());
        assertEquals(roomId, room.getRoomId());
        assertEquals(host, room.getRoomInfo().hostUserId);
        assertEquals(2, room.getRoomInfo().memberCount);
    }

    /** Job 82, voice on a seat: seated by the host, the viewer's room becomes a speaker's and joins the voice channel. */
    @Test
    public void seatedViewerSpeaksInTheVoiceChannel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        account = server.signIn("13800138043");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
        api.createLiveRoom("语音房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String roomId = created.get().getRoomId();
        String viewer = server.signIn("13800138044");
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
        server.signIn("13800138043");
        AtomicReference<SimpleHttp.Response> seated = new AtomicReference<>();
        api.takeMic(viewer, seated::set);
        server.await(seated);

        account = server.signIn("13800138044");
        room = new LiveRoom();
        room.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        room.enterRoom(roomId);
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
}
