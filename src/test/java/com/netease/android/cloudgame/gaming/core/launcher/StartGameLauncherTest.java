/*
 * Fetches real play tickets from the fake app server through GamingStatusService and hands them to
 * StartGameLauncher. It then checks which activity the home activity started and with what extras.
 * Two stub plugins are registered with ServiceLocator: one counts sheet music panel closes in a
 * static field, and the other supplies a GameNetworkService. PC and mobile tickets open
 * RuntimeActivity and MobileActivity, and an Ali region opens the Ali player by class name. A
 * ticket with an unsupported region or an empty socket URL opens nothing.
 */
package com.netease.android.cloudgame.gaming.core.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.service.GameNetworkService;
import com.netease.android.cloudgame.gaming.service.GamingStatusService;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import sheetmusic.SheetMusicService;

/** Start a cloud game (job 38), its last step: the server's ticket opens the play screen of the game's kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StartGameLauncherTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * This is static because ServiceLocator is given the plugin class, not an instance, so the
     * stub reaches the test only through a static field. It is reset before each test.
     */
    static int panelsClosed;

    /** The sheet music panel that a game start closes. */
    public static final class SheetMusic extends PluginBase {
        @Override
        public void install() {
            registerService(SheetMusicService.class, new SheetMusicService() {
                // Each close of the panel is counted, while opening sheet music does nothing here.
                @Override public void closePanel() { panelsClosed++; }
                @Override public void openSheetMusic() { }
            });
        }

        @Override
        public void uninstall() {
        }
    }

    /** The "gaming" plugin's network service, which picks the play quality. */
    public static final class Gaming extends PluginBase {
        @Override
        public void install() {
            registerService(GameNetworkService.class, new GameNetworkService());
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void setUp() {
        panelsClosed = 0;
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("sheetmusic", SheetMusic.class);
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("gaming");
        ServiceLocator.INSTANCE.unregister("sheetmusic");
    }

    private TicketResponse ticket(String code, String type) throws Exception {
        AtomicReference<TicketResponse> ticket = new AtomicReference<>();
        // Asks for a ticket with region list [local] and a 1280 by 720 size. Success stores the
        // ticket; failure hands the code and body to server.fail and returns true.
        new GamingStatusService().fetchPlayTicket(code, type, Collections.singletonList("local"), new Point(1280, 720),
                t -> { ticket.set(t); return null; }, (c, body) -> { server.fail(c, body); return true; },
                Collections.emptyMap());
        // Waits until the callback has stored the ticket.
        server.await(ticket);
        return ticket.get();
    }

    @Test
    public void pcAndMobileTicketsOpenTheirPlayScreens() throws Exception {
        server.signIn("13800138031");
        server.state().putGame("pc1", "电脑游戏", "pc");
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        StartGameLauncher.INSTANCE.startGame(home, ticket("pc1", "pc"));
        Intent pc = shadowOf(home).getNextStartedActivity();
        assertEquals(RuntimeActivity.class.getName(), pc.getComponent().getClassName());
        RuntimeRequest request = (RuntimeRequest) pc.getSerializableExtra("request");
        assertEquals("pc1", request.gameCode);
        assertTrue(request.pc);
        // The width comes from the Point passed when the ticket was fetched.
        assertEquals(1280, request.width);

        StartGameLauncher.INSTANCE.startGame(home, ticket("m1", "mobile"));
        Intent mobile = shadowOf(home).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), mobile.getComponent().getClassName());
        // Each of the two starts closed the panel once.
        assertEquals(2, panelsClosed);
    }

    /** Job 49: a ticket of an Ali region opens the Ali cloud player, found by its class name, with the game to play. */
    @Test
    public void aliTicketOpensTheAliPlayer() throws Exception {
        server.signIn("13800138033");
        server.state().putGame("m3", "手机游戏", "mobile");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TicketResponse ticket = ticket("m3", "mobile");
        // The region is changed after fetching, so the same ticket tests the launcher's choice by
        // region.
        ticket.region = "ali-hz";

        StartGameLauncher.INSTANCE.startGame(home, ticket);
        Intent ali = shadowOf(home).getNextStartedActivity();
        // The Ali player is matched by name as a string, and its request travels under PARAM
        // instead of request.
        assertEquals("com.netease.android.cloudgame.plugin.acg.ACGActivity", ali.getComponent().getClassName());
        assertEquals("m3", ((RuntimeRequest) ali.getSerializableExtra("PARAM")).gameCode);
    }

    @Test
    public void ticketWithoutGatewayOrFromAnUnsupportedRegionOpensNothing() throws Exception {
        server.signIn("13800138032");
        server.state().putGame("pc2", "电脑游戏", "pc");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TicketResponse ticket = ticket("pc2", "pc");

        ticket.region = "hsz-1";
        StartGameLauncher.INSTANCE.startGame(home, ticket);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The unsupported region is refused after the panel has been closed, so the count went to
        // 1.
        assertEquals(1, panelsClosed);

        ticket.region = "local";
        ticket.socketUrl = "";
        StartGameLauncher.INSTANCE.startGame(home, ticket);
        assertNull(shadowOf(home).getNextStartedActivity());
        // An empty socket URL is refused before the panel is closed, so the count stays at 1.
        assertEquals(1, panelsClosed);
    }
}
