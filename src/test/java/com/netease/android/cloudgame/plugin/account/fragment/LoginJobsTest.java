/*
 * Drives the login activity under Robolectric against the server rule, moving through its pages by
 * typing into fields, clicking views, and polling until the navigation host shows the expected
 * page. The test object subscribes to the global event bus to collect login results. setUp clears
 * the stored login, calls tearDown to empty every service key, then registers the plugins. Each
 * test waits with server.idleUntil instead of a fixed delay, because server answers and page
 * changes arrive asynchronously. The tests check the final state through LoginStore: signed in,
 * last mobile, token.
 */
package com.netease.android.cloudgame.plugin.account.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPluginJobsTest;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.LoginService;
import com.netease.android.cloudgame.plugin.account.activity.LoginActivity;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.tencent.mmkv.MMKV;

import app.activityresult.ApplicationHolder;
import app.login.LoginStore;
import app.login2.LoginResult;
import app.res2.ServiceLocator;
import app.wechat.WechatAuthListener;
import appserver.AppServerRule;
import push.PushPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import wechatsdk.WeChatSdkPlugin;
import yidun.YidunPlugin;

/** The login screen (job 22) and its pages: one-pass (job 23), phone + SMS code (job 24), password (job 25), WeChat (job 26). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LoginJobsTest {
    /**
     * Each test reaches the server through this rule: it seeds accounts and settings through
     * state(), signs users in, and polls conditions with idleUntil.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Filled only by on() while this object is registered on the global bus; the SMS test expects
     * exactly one entry once its activity is destroyed.
     */
    public final List<LoginResult> results = new ArrayList<>();

    /**
     * The global bus calls this for each "login_result" event, but only after setUp has registered
     * this object.
     */
    @Subscribe("login_result")
    public void on(LoginResult result) {
        results.add(result);
    }

    @Before
    public void setUp() {
        // The application holder and key-value storage are set up before LoginStore is called on
        // the next lines.
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as the application does on start
        LoginStore.getInstance().clearLoginInfo(); // the login screen is for a signed-out user
        // Runs the unregister steps before anything is registered, so each key below starts empty,
        // including "wechatsdk", which only the WeChat test adds.
        tearDown();
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", AccountPluginJobsTest.ChatPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        // Subscribes after the plugins are in place, so only results raised while a test runs
        // reach the list.
        EventBuses.globalBus.register(this);
    }

    @After
    public void tearDown() {
        // Also runs at the start of setUp, when some keys, "wechatsdk" in most tests, may hold
        // nothing.
        EventBuses.globalBus.unregister(this);
        ServiceLocator.INSTANCE.unregister("wechatsdk");
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("livechat");
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("yidun");
        ServiceLocator.INSTANCE.unregister("report");
    }

    /**
     * Drains the main looper first so pending navigation and fragment transactions finish, then
     * returns the nav host's primary page. The result can be null while no page is primary yet,
     * which the WeChat test guards against.
     */
    private Fragment page(LoginActivity screen) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) screen.getSupportFragmentManager().findFragmentById(R.id.login_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void smsLoginClosesTheScreenWithSuccess() throws Exception {
        // setup() creates, starts and resumes the activity; the controller is kept so the activity
        // can be torn down before the event count is checked.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        // no carrier number here: the one-pass page hands on to the phone page
        server.idleUntil(() -> page(screen) instanceof LoginInputMobileFragment);
        // The root view of the phone page; the number field and the two switches below are looked
        // up inside it.
        View mobile = page(screen).requireView();
        ((EditText) mobile.findViewById(R.id.loginInputEdit)).setText("13800138000");
        mobile.findViewById(R.id.switchImage).performClick(); // agrees to the privacy terms
        // Clicking this after the terms are accepted sends the number on; the next wait expects
        // the SMS page.
        mobile.findViewById(R.id.agreeSwitch).performClick();
        server.idleUntil(() -> page(screen) instanceof LoginInputSmsFragment);
        // the code the server sent is filled in
        EditText code = page(screen).requireView().findViewById(R.id.switchInputEdit);
        // The server's code reaches the field asynchronously, so submitting before it is non-empty
        // would send an empty code.
        server.idleUntil(() -> code.length() > 0);
        // This view submits the filled code; the activity finishing is the sign of a completed
        // login.
        page(screen).requireView().findViewById(R.id.autoLoginSwitch).performClick();
        server.idleUntil(screen::isFinishing);
        assertTrue(LoginStore.getInstance().isLoggedIn());
        assertEquals("13800138000", LoginStore.getInstance().getLastLoginMobile());
        // The activity is paused, stopped and destroyed before the results are counted, so the
        // check covers the whole lifecycle: exactly one login_result, and it is a success.
        controller.pause().stop().destroy();
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
    }

    @Test
    public void onePassWaitsForTheCarrierThenHandsOverToThePhonePage() throws Exception {
        // this device is in the one-pass group
        String deviceId = DevicesUtils.INSTANCE.getDeviceId(RuntimeEnvironment.getApplication());
        // The setting's value is the last two characters of this device's id, which puts this
        // device in the one-pass group. The account plugin is re-registered on the next lines
        // because the setting is written after setUp registered it.
        server.state().putSetting("one_pass_control", "apk", deviceId.substring(deviceId.length() - 2));
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        LoginService login = ServiceLocator.getService("account", LoginService.class);
        // The hint stays null until the plugin has fetched the setting, so wait for it before
        // checking its value.
        server.idleUntil(() -> login.getHintOnePass() != null);
        assertEquals(Boolean.TRUE, login.getHintOnePass());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the hint TRUE, the screen opens on the quick-login page, not on the phone page.
        assertTrue(page(screen) instanceof QuickLoginFragment);
        // the masked number is asked for as MainActivity does; there is no carrier here
        login.prefetchMobileNumber();
        server.idleUntil(() -> page(screen) instanceof LoginInputMobileFragment);
        // The phone page is opened without the FROM_QUICK_LOGIN flag set true.
        assertFalse(page(screen).requireArguments().getBoolean(LoginInputMobileFragment.Argument.FROM_QUICK_LOGIN.name()));
    }

    @Test
    public void passwordLogin() throws Exception {
        // Signs in and sets a password for that account under country code 86. The token read next
        // is the signed-in one, so a changed token after the password login proves that a new
        // login happened.
        server.signIn("13900139000");
        server.state().setPassword(server.state().account("86", "13900139000"), "abc12345");
        String oldToken = LoginStore.getInstance().getToken();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.idleUntil(() -> page(screen) instanceof LoginInputMobileFragment);
        View mobile = page(screen).requireView();
        ((EditText) mobile.findViewById(R.id.loginInputEdit)).setText("13900139000");
        mobile.findViewById(R.id.switchImage).performClick();
        // Existing comment aside, switchImage before this accepts the terms, as in the SMS test,
        // before the password page is requested.
        mobile.findViewById(R.id.labelText).performClick(); // "login by password"
        server.idleUntil(() -> page(screen) instanceof PasswordLoginFragment);
        View password = page(screen).requireView();
        ((EditText) password.findViewById(R.id.secondInput)).setText("abc12345");
        // Submits the typed password; the test then waits for the activity to finish.
        password.findViewById(R.id.switchButton).performClick();
        server.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertNotEquals(oldToken, LoginStore.getInstance().getToken());
    }

    @Test
    public void wechatLoginBindsAPhoneFirst() throws Exception {
        // Registered only in this test; tearDown removes it again.
        ServiceLocator.INSTANCE.register("wechatsdk", WeChatSdkPlugin.class);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.idleUntil(() -> page(screen) instanceof LoginInputMobileFragment);
        View mobile = page(screen).requireView();
        mobile.findViewById(R.id.switchImage).performClick();
        mobile.findViewById(R.id.right_panel).performClick(); // WeChat
        // Lets the WeChat request that the click started be processed before the answer below is
        // delivered.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // WeChat's answer, as WXEntryActivity hands it on: an authorization code
        SendAuth.Resp answer = new SendAuth.Resp();
        // An errCode of 0 is WeChat's success code, so the listener goes on to use the
        // authorization code.
        answer.errCode = 0;
        answer.code = "wx-auth-26";
        ServiceLocator.get("wechatsdk", WechatAuthListener.class).onAuthResponse(answer);
        // the WeChat account has no phone yet: the phone page opens again to bind one
        server.idleUntil(() -> page(screen) != null && page(screen).getArguments() != null
                && page(screen).requireArguments().getBoolean(LoginInputMobileFragment.Argument.IS_PHONE_BIND.name()));
        View bind = page(screen).requireView();
        ((EditText) bind.findViewById(R.id.loginInputEdit)).setText("13700137000");
        // On the bind page this click sends the number; the flow then goes through the same SMS
        // steps as the plain SMS login.
        bind.findViewById(R.id.agreeSwitch).performClick();
        server.idleUntil(() -> page(screen) instanceof LoginInputSmsFragment);
        EditText code = page(screen).requireView().findViewById(R.id.switchInputEdit);
        server.idleUntil(() -> code.length() > 0);
        page(screen).requireView().findViewById(R.id.autoLoginSwitch).performClick();
        server.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The number bound to the WeChat account becomes the last login mobile.
        assertEquals("13700137000", LoginStore.getInstance().getLastLoginMobile());
    }
}
