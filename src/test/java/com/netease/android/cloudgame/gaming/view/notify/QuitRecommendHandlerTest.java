/*
 * Checks that the quit-recommendation handler reports "nothing to recommend" without opening a
 * dialog, under Robolectric and against the local app server. Before each test, the server signs
 * in a user and four plugins are put into the shared ServiceLocator registry. After each test they
 * are removed. The test builds the handler for one game id, hooks up a listener, calls show(), and
 * waits on the server until the listener's flag is set. Only then does it check that no dialog was
 * shown.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;
import com.netease.android.cloudgame.gaming.GamingPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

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

import java.util.concurrent.atomic.AtomicBoolean;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import push.PushPlugin;

/**
 * Exit recommendations (job 53): on quitting, the game's live rooms are asked for; with fewer than
 * three (and no topic or group) there is nothing to recommend, the dialog stays away and the quit
 * flow is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class QuitRecommendHandlerTest {
    /**
     * The rule provides the server and the signIn and idleUntil helpers used below.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Before
    public void setUp() throws Exception {
        // The account is signed in on the server before any plugin is created.
        server.signIn("13800000053");
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("gaming", GamingPlugin.class);
    }

    @After
    public void tearDown() {
        // Unregisters in the reverse of the order used in setUp, so "gaming" goes before the
        // plugins registered ahead of it.
        for (String key : new String[]{"gaming", "account", "report", "push"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    @Test
    public void nothingToRecommendLetsTheQuitGoOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game id goes straight to the handler. The test depends on the server having no
        // rooms, topics or groups to recommend for it.
        QuitRecommendHandler handler = new QuitRecommendHandler("g_mc", activity);
        AtomicBoolean none = new AtomicBoolean();
        // Only onNoRecommend records anything. The other callbacks are left empty because none of
        // them should fire in this case.
        handler.setListener(new QuitRecommendHandler.Listener() {
            @Override public void onRoomClick(LiveGameRoom room) { }
            @Override public void onTopicClick(String topic) { }
            @Override public void onNoRecommend() { none.set(true); }
            @Override public void onMoreClick() { }
            @Override public void onGroupClick(GroupRecommendInfo info) { }
        });
        // The answer arrives asynchronously, so the flag is waited for instead of being checked
        // right away.
        handler.show();
        server.idleUntil(none::get);
        // A null result means no dialog was shown at any point, not just that one was shown and
        // then dismissed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
