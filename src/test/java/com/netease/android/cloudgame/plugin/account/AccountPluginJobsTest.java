package com.netease.android.cloudgame.plugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.android.cloud.push.PushService;
import com.netease.android.cloudgame.commonui.view.FollowButton;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.plugin.account.activity.SysMessageActivity;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.activityresult.ApplicationHolder;
import app.contract.ContactApi;
import app.contract.PageCallback;
import app.contract.UserInfoService;
import app.res2.PluginBase;
import database.DataBaseRegistry;
import app.res2.ServiceLocator;
import appserver.AppServer;
import appserver.AppServerRule;
import appserver.PushServer;
import push.PushPlugin;

/**
 * The "account" plugin as CloudGameApplication registers it (job 28): a signed-in session brings the
 * user's info into the account cache, and the push connection's messages reach the plugin and its
 * follow service (unread count of the message centre, fan count).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class AccountPluginJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The chat part, whose plugin does not compile yet: the account's IM binding does nothing here. */
    public static class ChatPlugin extends PluginBase {
        @Override
        public void install() {
            registerService(ILiveChatService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ILiveChatService.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null));
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    private String uid;

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("livechat");
        ServiceLocator.INSTANCE.unregister("report");
        CacheDataBase.Companion.close();
        if (uid != null) { // the server's next state gives out the same uids again
            RuntimeEnvironment.getApplication().deleteDatabase(DataBaseRegistry.getDbPath(uid, "cache"));
        }
    }

    /** Registers the plugins and signs in as the app does at start for a stored account. */
    private AccountPlugin signedIn(String phone) throws Exception {
        uid = server.signIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        tearDown(); // plugins that other tests left under these keys
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", ChatPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        AccountPlugin plugin = AccountPlugin.Companion.getInstance();
        plugin.clearSession();
        // what AppCoreManager.onLogin does for the account: the cache database and the push connection
        CacheDataBase.Companion.getOrCreate(app, uid);
        PushService service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(null));
        IUIPushService push = ServiceLocator.getService("push", IUIPushService.class);
        push.pausePush();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The uid is cached before the rest of the user info; the account counts as initialized
        // (its follow service then listens to the push) only once all of it is saved. The unread
        // count that the sign-in asks the server for must be in too, or it could overwrite a
        // pushed one.
        AtomicBoolean initialized = new AtomicBoolean();
        plugin.registerAccountCallback(new PageCallback() {
            @Override
            public void onPageShow() {
                initialized.set(true);
            }
        }, true);
        runUntil(() -> push.isRunning() && initialized.get()
                && plugin.loadAccountString(AccountKey.PUSH_NOTIFY_UNREAD, null) != null);
        return plugin;
    }

    /** Runs the main looper and the clock until done holds, for up to 30 seconds (a busy machine is slow). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void signedInPluginHearsPushes() throws Exception {
        AccountPlugin plugin = signedIn("13100131000");
        assertEquals(uid, plugin.getAccountName());
        assertEquals(server.state().accountByUid(uid).nickname, plugin.getSessionToken());

        PushServer.push(uid, "message", AppServer.obj("unread_count", 3));
        runUntil(() -> plugin.loadAccountInt(AccountKey.PUSH_NOTIFY_UNREAD, 0) == 3);
        assertEquals(3, plugin.loadAccountInt(AccountKey.PUSH_NOTIFY_UNREAD, 0));

        UserInfoService info = ServiceLocator.getService(UserInfoService.class);
        PushServer.push(uid, "user_follow", AppServer.obj("user_id", "100", "relation", 2, "total_fans", 5));
        runUntil(() -> info.loadAccountInt(AccountKey.FANS_COUNT, 0) == 5);
        assertEquals(5, info.loadAccountInt(AccountKey.FANS_COUNT, 0));

        // the count asked again of the server: two system messages, none read
        server.state().pushMessage(uid, "system_msg", "公告", "一");
        server.state().pushMessage(uid, "system_msg", "公告", "二");
        plugin.refreshUnreadCount();
        runUntil(() -> plugin.loadAccountInt(AccountKey.PUSH_NOTIFY_UNREAD, 0) == 2);
        assertEquals(2, plugin.loadAccountInt(AccountKey.PUSH_NOTIFY_UNREAD, 0));
    }

    @Test
    public void profileCardFollowsTheUser() throws Exception {
        String other = server.signIn("13100131002");
        String me = signedIn("13100131003").getAccountName();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog card = ServiceLocator.getService("account", ContactApi.class).createProfileDialog(activity, other, null);
        card.show();
        TextView nickname = card.findViewById(IdRes.nickname);
        FollowButton follow = card.findViewById(IdRes.follow);
        TextView fans = card.findViewById(IdRes.fans); // filled with the profile, beside the follow listener
        runUntil(() -> fans.getText().length() > 0 && nickname.getText().length() > 0);
        assertEquals(server.state().accountByUid(other).nickname, nickname.getText().toString());
        assertFalse(follow.isOn());

        follow.performClick();
        runUntil(follow::isOn);
        assertTrue(follow.isOn());
        assertTrue(server.state().follows(me, other));
    }

    @Test
    public void realNameFormVerifiesTheUser() throws Exception {
        AccountPlugin plugin = signedIn("13100131004");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> passed = new AtomicReference<>();
        plugin.getAccountService().checkRealName(activity, IAccountService.RealNameScene.SCENE_CREATE_LIVE_ROOM, null, passed::set);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(IdRes.nameEdt)).setText("张三");
        ((EditText) form.findViewById(IdRes.idCardEdt)).setText("11010519491231002X");
        form.findViewById(IdRes.authBtn).performClick();
        runUntil(() -> passed.get() != null);
        assertTrue(passed.get());
        assertFalse(form.isShowing());
        assertTrue(plugin.saveAccountFlag(AccountKey.HAS_REALNAME, false));

        // a verified user is let through at once
        AtomicReference<Boolean> again = new AtomicReference<>();
        plugin.getAccountService().checkRealName(activity, IAccountService.RealNameScene.SCENE_OPEN_GAME, null, again::set);
        assertTrue(again.get());
    }

    @Test
    public void systemMessagesListedAndAllMarkedRead() throws Exception {
        signedIn("13100131005");
        server.state().pushMessage(uid, "system_msg", "维护公告", "今晚维护");
        SysMessageActivity activity = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        runUntil(() -> list.getChildCount() == 1);
        assertEquals("维护公告", ((TextView) list.getChildAt(0).findViewById(R.id.status_view)).getText().toString());

        ((ViewGroup) activity.findViewById(R.id.actionBarRight)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        runUntil(() -> server.state().unreadCount(uid) == 0);
        assertEquals(0, server.state().unreadCount(uid));
    }
}
