package com.netease.android.cloudgame.plugin.livegame.widget;

import static start.AppProcessRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import appserver.AppServerRule;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.GameLauncher;
import app.res2.ServiceLocator;
import liveimpl.LiveGameRoomApiImpl;
import start.AppProcessRule;

/**
 * Job 88: a host who plays a game gets the live entrance on the play screen; it finds the host's room
 * on the server, enters it and shows the floating live ball.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveEntranceStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void hostsPlayScreenShowsTheLiveBall() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity main = process.startToMain();
        // the account holds mobile free time (none unless given: the check in front of the game stays)
        String uid = server.signIn("13800138281");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        process.signIn(server);
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("游戏房", 0, "m1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);

        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) main, "m1", "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        while (shadowOf(main).getNextStartedActivity() != null) { } // screens asked for before the game started
        confirm.findViewById(R.id.primaryButton).performClick();
        Intent next;
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while ((next = shadowOf(main).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());

        View decor = process.follow(next).getWindow().getDecorView();
        server.idleUntil(() -> find(decor, LiveBallView.class) != null);
        assertNotNull(find(decor, LiveBallView.class));
        AppProcessRule.checkScreen(decor);
    }
}
