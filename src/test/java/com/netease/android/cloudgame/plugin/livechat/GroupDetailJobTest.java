/*
 * Checks that the group detail screen, reached through the same ARouter route the group chat uses,
 * shows the owner's join-verification switch and that turning the switch on changes the group on
 * the server. The test signs in through AppServerRule, creates a group without verification,
 * initialises the SDK and registers plugins. It then waits until the account's IM id is cached
 * before it opens any screen. runUntil drives every wait in 100 ms steps of the main looper.
 * tearDown closes and deletes the per-account cache database, so a later test that gets the same
 * uid starts empty.
 */
package com.netease.android.cloudgame.plugin.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupDetailActivity;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.nimlib.sdk.ImServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.activityresult.ApplicationHolder;
import app.contract.UserInfoService;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.GroupPaths;
import database.DataBaseRegistry;
import livechat.LiveChatDataService;
import livechat.LiveChatGroupService;
import push.PushPlugin;
import sdk.SdkInitializer;

/** Job 71: the owner opens the group detail the way the group chat does and turns on join verification, which the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GroupDetailJobTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Set by the test once it signs in. It stays null when no sign-in happened, and tearDown then
     * skips the database deletion.
     */
    private String uid;

    @After
    public void tearDown() {
        for (String key : new String[]{"livechat", "account", "push", "report"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
        CacheDataBase.Companion.close();
        if (uid != null) { // the server's next state gives out the same uids again
            RuntimeEnvironment.getApplication().deleteDatabase(DataBaseRegistry.getDbPath(uid, "cache"));
        }
        ImServer.reset();
    }

    /** Runs the main looper and its clock until done holds, for up to 30 seconds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is measured in real time, not looper time, so it holds however far idleFor
        // moves the looper's clock. On timeout the method returns quietly, and the caller's assert
        // reports the failure.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives work on other threads time to post its results back to
            // the main looper.
            Thread.sleep(10);
        }
    }

    @Test
    public void ownerTurnsOnJoinVerificationInTheGroupDetail() throws Exception {
        // signIn returns the uid, which is kept in the field for tearDown's database cleanup.
        uid = server.signIn("13800138041");
        // The last argument false creates the group without join verification, so the click below
        // turns verification on.
        String tid = GroupPaths.createGroup(server.state(), uid, "设置群", false);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        SdkInitializer.init(app);
        tearDown(); // plugins that other tests left under these keys
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", PluginLiveChat.class);
        AccountPlugin.Companion.getInstance().clearSession(); // what the app does on login (its doLogin)
        CacheDataBase.Companion.getOrCreate(app, uid); // then the account's info comes into its cache
        UserInfoService user = ServiceLocator.get(UserInfoService.class);
        // The wait ends once the cached IM account string is non-empty, that is, once the
        // account's info has reached the cache opened above.
        runUntil(() -> !user.loadAccountString(AccountKey.YUNXIN_IM_ACCOUNT, "").isEmpty());

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/livechat/GroupDetailActivity").withSerializable("Group_Tid", tid).navigation(chat);
        // Robolectric records the intent that navigation started instead of launching it. The
        // detail activity is built from that intent, so it keeps the Group_Tid extra.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, opened).setup().get();
        SwitchCompat verify = detail.findViewById(LiveChatIds.enable_switch);
        runUntil(() -> verify.getVisibility() == View.VISIBLE); // the owner's switch, once the group is loaded
        // Asserted again because runUntil returns without failing after 30 seconds.
        assertEquals(View.VISIBLE, verify.getVisibility());
        verify.performClick();

        LiveChatDataService data = ServiceLocator.getService("livechat", LiveChatDataService.class);
        // Waits on the plugin's data service until its copy of the group reports verification on.
        runUntil(() -> data.getGroupInfo(tid) != null && data.getGroupInfo(tid).getGroupJoinNeedVerify()); // the screen's copy, once the server took it
        AtomicReference<GroupInfo> stored = new AtomicReference<>();
        // A new LiveChatGroupService asks the server directly, so this check reads the stored
        // value and not the screen's cached copy.
        new LiveChatGroupService().getGroupInfo(tid, stored::set, server::fail);
        server.await(stored);
        assertTrue(stored.get().getGroupJoinNeedVerify());
    }
}
