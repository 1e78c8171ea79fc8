package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.plugin.livechat.LiveChatService;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
            if (method.getReturnType() == boolean.class) return false;
            return method.getReturnType() == int.class ? (Object) 0 : null;
        });
    }

    @Before
    public void plugins() {
        ServiceLocator.INSTANCE.register("account", Hosts.class);
        ServiceLocator.INSTANCE.register("yxrtc", YxRtcPlugin.class);
        ServiceLocator.INSTANCE.register("livegame", LiveServices.class);
    }

    @After
    public void cleanUp() {
        ServiceLocator.INSTANCE.unregister("livegame");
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
        LiveRoom room = new LiveRoom();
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
}
