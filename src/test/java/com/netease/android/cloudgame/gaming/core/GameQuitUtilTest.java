/*
 * Signs in on the fake app server, gives the user a running session of game g1, and registers the
 * push, report, account and gaming plugins with ServiceLocator. It then calls
 * GameQuitUtil.quitFromPush from a plain AppCompatActivity. The call shows a dialog while the
 * session still exists. Clicking its positive button ends the session, which the test waits for on
 * the server.
 */
package com.netease.android.cloudgame.gaming.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.gaming.GamingPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;
import push.PushPlugin;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import appserver.AppServerRule;

/** Quit a game (job 53): quitting a running game from outside its play screen ends its session on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameQuitUtilTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * ServiceLocator is a shared singleton, so each plugin registered in the test is removed after
     * it.
     */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("gaming");
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void confirmedQuitStopsTheRunningGame() throws Exception {
        String uid = server.signIn("13800138041");
        server.state().putGame("g1", "游戏一", "mobile");
        server.state().putSession(uid, "g1", "running");
        // The application holder is filled before any plugin is registered.
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("gaming", GamingPlugin.class);
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only the game code is set on the session info passed in.
        GameSessionInfo running = new GameSessionInfo();
        running.gameCode = "g1";

        GameQuitUtil.quitFromPush(home, running, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone leaves the server's session in place.
        assertEquals(1, server.state().sessions(uid).size());

        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        // Waits until the server holds no session for the user.
        server.idleUntil(() -> server.state().sessions(uid).isEmpty());
    }
}
