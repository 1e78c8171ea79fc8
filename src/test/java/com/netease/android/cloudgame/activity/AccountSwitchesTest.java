package com.netease.android.cloudgame.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.android.cloudgame.commonui.view.AnimSwitchButton;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPluginJobsTest;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import app.activityresult.ApplicationHolder;
import app.contract.PageCallback;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import database.DataBaseRegistry;
import push.PushPlugin;

/**
 * Jobs 9 and 10: the teen mode and the personalised recommendation switches, turned by the user on
 * their screens, reach the account on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class AccountSwitchesTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private String uid;

    /** Signs in as the app does for a stored account and waits until the user's info is cached. */
    @Before
    public void signIn() throws Exception {
        uid = server.signIn("13100131010");
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        unregister(); // plugins that other tests left under these keys
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", AccountPluginJobsTest.ChatPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        AccountPlugin plugin = AccountPlugin.Companion.getInstance();
        plugin.clearSession();
        CacheDataBase.Companion.getOrCreate(app, uid);
        // the cache database opened and the user's info saved in it: the account is initialized
        AtomicBoolean initialized = new AtomicBoolean();
        plugin.registerAccountCallback(new PageCallback() {
            @Override
            public void onPageShow() {
                initialized.set(true);
            }
        }, true);
        server.idleUntil(initialized::get);
        assertTrue(initialized.get());
    }

    @After
    public void tearDown() {
        unregister();
        CacheDataBase.Companion.close();
        RuntimeEnvironment.getApplication().deleteDatabase(DataBaseRegistry.getDbPath(uid, "cache"));
    }

    private static void unregister() {
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("livechat");
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void teenModeTurnedOnReachesTheAccount() throws Exception {
        ParentControlActivity screen = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        AnimSwitchButton button = screen.findViewById(R.id.setting_switch_button);
        assertFalse(button.isChecked());

        button.performClick();
        server.idleUntil(() -> server.state().accountByUid(uid).parentControlSwitch);
        assertTrue(server.state().accountByUid(uid).parentControlSwitch);
    }

    @Test
    public void recommendationSwitchedOffReachesTheAccount() throws Exception {
        CustomRecommendActivity screen = Robolectric.buildActivity(CustomRecommendActivity.class).setup().get();
        AnimSwitchButton button = screen.findViewById(R.id.setting_switch_button);
        assertTrue(button.isChecked());

        button.performClick();
        server.idleUntil(() -> !server.state().accountByUid(uid).personalRecommendSwitch);
        assertFalse(server.state().accountByUid(uid).personalRecommendSwitch);
    }
}
