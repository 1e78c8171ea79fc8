package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService;
import com.netease.android.cloudgame.plugin.livechat.LiveChatService;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.nimlib.sdk.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.PermissionPlugin;
import app.livegame.binding.LiveGameIconBinding;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.LivePaths;
import liveimpl.LiveGameRoomApiImpl;
import rtc.stats.YxRtcPlugin;

/**
 * Job 85, red packets in a room: the room's red packet has opened; the viewer's icon turns to "available", a tap
 * claims a share on the server and the result card shows what the viewer got and how many shares are left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, instrumentedPackages = "rtc.stats.YxRtcPlugin")
public class LiveRoomRedPacketTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();

    public static final class Chat extends PluginBase {
        @Override
        public void install() {
            registerService(ILiveChatService.class, new LiveChatService());
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        ImServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceLocator.INSTANCE.register("account", LiveRoomTest.Hosts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("yxrtc", YxRtcPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", Chat.class);
        ServiceLocator.INSTANCE.register("livegame", LiveRoomTest.LiveServices.class);
    }

    @After
    public void cleanUp() {
        NERtcEx.getInstance().release();
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("livechat");
        ServiceLocator.INSTANCE.unregister("permission");
        ServiceLocator.INSTANCE.unregister("yxrtc");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("account");
        ImServer.reset();
    }

    @Test
    public void viewerClaimsAShareOfTheOpenRedPacket() throws Exception {
        LiveRoomTest.account = server.signIn("13800138071");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("红包房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String roomId = created.get().getRoomId();
        LivePaths.putRedPacket(server.state(), roomId, "rp1", System.currentTimeMillis() - 1000, 2, 5);
        LiveRoomTest.account = server.signIn("13800138072");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveRoomTest.room = new LiveRoom();
        LiveRoomTest.room.onResume(activity);
        LiveRoomTest.room.enterRoom(roomId);
        server.idleUntil(() -> LiveRoomTest.room.getRoomStatus() == LiveRoomStatus.AUDIENCE);
        LiveGameIconBinding icon = LiveGameIconBinding.bind(
                LayoutInflater.from(activity).inflate(com.netease.android.cloudpc.R.layout.live_game_icon, null));
        LiveRoomRedPacket packet = new LiveRoomRedPacket(activity, icon);
        packet.setItemCode(LiveRoomTest.room.getRoomInfo().redPacket.getRedPacketId());
        packet.setExpireTime(System.currentTimeMillis() - 1000);
        server.idleUntil(icon.switchImage::isOn);
        assertTrue(icon.switchImage.isOn());

        icon.contentLayout.performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得 5 金币",
                ((TextView) result.findViewById(LiveGameResIds.contentText)).getText().toString());
        assertEquals("红包还剩 1 个", ((TextView) result.findViewById(LiveGameResIds.remainText)).getText().toString());
    }
}
