package start;

import static start.AppProcessRule.find;
import static start.AppProcessRule.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import app.contract.UserInfoService;
import app.device.CustomizeSettingsConfig;
import app.login.LoginStore;
import app.res2.ServiceLocator;
import appserver.AppServer;
import appserver.AppServerRule;
import appserver.PushServer;
import appserver.State;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.push.data.ResponseUserLevel;
import com.netease.android.cloudgame.activity.CustomRecommendActivity;
import com.netease.android.cloudgame.activity.NormalDetailActivity;
import com.netease.android.cloudgame.activity.OldMainActivity;
import com.netease.android.cloudgame.activity.ParentControlActivity;
import com.netease.android.cloudgame.activity.SettingActivity;
import com.netease.android.cloudgame.activity.SpTestActivity;
import com.netease.android.cloudgame.commonui.view.ViewPagerLoopAdapter;
import com.netease.android.cloudgame.enhance.utils.WebViewActivity;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.upgrade.ui.UpgradeActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import java.lang.reflect.Method;

/** Jobs 6-12, 15, 16, 18, 19, 108, 127 and 139 reached from the app's start, the way the program reaches each of them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class ShellStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 6: once signed in, the main screen's notice banner shows the activity the user reserved; closing it tells the server. */
    @Test
    public void reservedActivityBannerOnTheMainScreen() throws Exception {
        Activity main = process.startToMain();
        String uid = server.signIn("13800138601");
        State.Activity reserved = server.state().addActivity("a1", "周末赛", "room1");
        reserved.reservedBy.add(uid);
        process.signIn(server);

        ViewGroup banners = main.findViewById(R.id.notice_bottom_banner);
        TextView tip = banners.findViewById(R.id.tip);
        server.idleUntil(() -> tip.getText().toString().contains("周末赛"));
        assertEquals("你预约的周末赛即将开始", tip.getText().toString());
        View banner = tip;
        while (banner.getParent() != banners) {
            banner = (View) banner.getParent();
        }
        AppProcessRule.checkScreen(main.getWindow().getDecorView());
        AppProcessRule.tap(main.getWindow().getDecorView(), banner.findViewById(R.id.close_btn));
        server.idleUntil(() -> reserved.shownTo.contains(uid));
        assertTrue(reserved.shownTo.contains(uid));
    }

    /** Job 7: with the native main screen switched off on the server, the app's links open the legacy web main screen. */
    @Test
    public void linksOpenTheLegacyWebMainScreenWhenTheNativeOneIsOff() throws Exception {
        server.state().putSetting("native_main_activity", "use_native_main_activity", "false");
        Activity main = process.startToMain();
        server.idleUntil(() -> !CustomizeSettingsConfig.INSTANCE.getUseNativeMainActivity());

        ServiceLocator.get(IPluginLink.class).openLink(main, "cloudgaming://topage?path=livegroup");
        Activity old = process.next(server, main, OldMainActivity.class);
        WebView page = find(old.getWindow().getDecorView(), WebView.class);
        assertEquals(ApiUrls.getWebBaseUrl() + "?ver=2370", shadowOf(page).getLastLoadedUrl());
    }

    /** Job 8: the Mine tab's settings row opens the settings, whose sign-out ends the session and closes them. */
    @Test
    public void signOutFromTheSettings() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138602");
        Activity settings = mineRow(main, R.id.setting, SettingActivity.class);
        AppProcessRule.checkScreen(settings.getWindow().getDecorView());

        AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(R.id.logout_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppProcessRule.checkScreen(confirm.getWindow().getDecorView());
        AppProcessRule.tap(confirm.getWindow().getDecorView(), confirm.findViewById(android.R.id.button1));
        server.idleUntil(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertFalse(LoginStore.getInstance().isLoggedIn());
    }

    /** Job 8: the main screen's new-user sign-in banner, shown signed out and hidden signed in, shows again after a sign-out. */
    @Test
    public void signInBannerShowsAgainAfterASignOut() throws Exception {
        server.state().putSetting("new_user", "bonus_switch", "1");
        server.state().putSetting("new_user", "underbar_switch", "1");
        server.state().putSetting("new_user", "underbar_img", "https://example.org/underbar.png");
        Activity main = process.startToMain();
        View banner = main.findViewById(R.id.main_unLogin_banner);
        server.idleUntil(banner::isShown);
        assertTrue(banner.isShown());
        process.signIn(server, "13800138612");
        assertFalse(banner.isShown());
        Activity settings = mineRow(main, R.id.setting, SettingActivity.class);
        AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(R.id.logout_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppProcessRule.tap(confirm.getWindow().getDecorView(), confirm.findViewById(android.R.id.button1));
        server.idleUntil(banner::isShown);
        assertTrue(banner.isShown());
    }

    /**
     * Job 8: the settings' privacy row links the collected information on the server and opens the page that
     * lists it; four taps on the icon show the APK info, under its title and above its OK, which closes it.
     */
    @Test
    public void privacyPageAndApkInfoFromTheSettings() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138606");
        Activity settings = mineRow(main, R.id.setting, SettingActivity.class);
        AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(R.id.setting_privacy_collected));
        Activity page = process.next(server, settings, WebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("URL").startsWith(ApiUrls.buildUrl("/personal_information/")));

        for (int tap = 0; tap < 4; tap++) {
            AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(R.id.app_icon));
        }
        Dialog info = ShadowDialog.getLatestDialog();
        TextView text = info.findViewById(R.id.apk_info_tv);
        assertTrue(text.getText().toString().startsWith("安装包信息\n[VersionName]：2.8.9\n[VersionCode]：2370"));
        Button ok = info.findViewById(R.id.ok_btn);
        AppProcessRule.checkScreen(info.getWindow().getDecorView());
        assertTrue(ok.getText().length() > 0 && ok.getTop() >= text.getBottom());
        AppProcessRule.tap(info.getWindow().getDecorView(), ok);
        assertFalse(info.isShowing());
    }

    /** Job 9: the settings' teen mode row opens its screen; turned on, it reaches the account. */
    @Test
    public void teenModeFromTheSettings() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138603");
        Activity screen = settingsRow(main, R.id.parent_control_mode, ParentControlActivity.class);
        AppProcessRule.checkScreen(screen.getWindow().getDecorView());

        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.setting_switch_button));
        server.idleUntil(() -> server.state().accountByUid(uid).parentControlSwitch);
        assertTrue(server.state().accountByUid(uid).parentControlSwitch);
    }

    /**
     * Job 10: the settings' recommendation row opens its switch; turned off, it reaches the account. Its description
     * opens the explanation, which its OK closes.
     */
    @Test
    public void recommendationSwitchFromTheSettings() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138604");
        Activity screen = settingsRow(main, R.id.setting_custom_recommend, CustomRecommendActivity.class);
        AppProcessRule.checkScreen(screen.getWindow().getDecorView());

        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.setting_switch_button));
        server.idleUntil(() -> !server.state().accountByUid(uid).personalRecommendSwitch);
        assertFalse(server.state().accountByUid(uid).personalRecommendSwitch);

        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.setting_desc));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        AppProcessRule.checkScreen(about.getWindow().getDecorView());
        AppProcessRule.tap(about.getWindow().getDecorView(), about.findViewById(R.id.ok_btn));
        assertFalse(about.isShowing());
    }

    /**
     * Jobs 11 and 15: the text detail page opened by its route; its links go through the app's link router: a pay
     * link to the pay page of its paytype and tab, a page link to the Live tab of the running main screen.
     */
    @Test
    public void detailPageLinkOpensItsTab() throws Exception {
        Activity main = process.startToMain();
        ARouter.getInstance().build("/app/NormalDetailActivity").withString("TITLE", "规则")
                .withString("DETAIL", "详见 <a href=\"cloudgaming://topage?path=livegroup\">直播群</a>"
                        + "或 <a href=\"cloudgaming://showpay?paytype=pc&amp;tab=2\">充值</a>").navigation(main);
        Activity detail = process.next(server, main, NormalDetailActivity.class);
        TextView text = detail.findViewById(R.id.detail_tv);
        assertTrue(text.getText().toString().contains("直播群"));
        AppProcessRule.checkScreen(detail.getWindow().getDecorView());

        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        Activity pay = process.next(server, detail, WebViewFullScreenActivity.class);
        assertEquals(ApiUrls.buildUrl("#/pay?paytype=pc&tab=2"), pay.getIntent().getStringExtra("Url"));

        links[0].onClick(text);
        assertSame(main, process.deliver(shadowOf(detail).getNextStartedActivity())); // the running main screen takes it
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        assertEquals(FragmentId.LIVE.ordinal(), tabs.getSelectedTabPosition());
    }

    /** Job 12: the debug KV editor opened by its route saves and reads back. */
    @Test
    public void kvEditorByItsRoute() throws Exception {
        Activity main = process.startToMain();
        ARouter.getInstance().build("/app/SpTestActivity").navigation(main);
        Activity editor = process.next(server, main, SpTestActivity.class);
        AppProcessRule.checkScreen(editor.getWindow().getDecorView());
        ((EditText) editor.findViewById(R.id.kv_input)).setText("v1");
        AppProcessRule.tap(editor.getWindow().getDecorView(), editor.findViewById(R.id.kv_save));
        assertEquals("读取:v1", ((TextView) editor.findViewById(R.id.kv_load)).getText().toString());
    }

    /** Job 16: the Mine tab's help row opens the full-screen web page by its route path, with the page's address. */
    @Test
    public void helpRowOpensTheWebPageByItsRoute() throws Exception {
        Activity main = process.startToMain();
        Activity page = mineRow(main, R.id.help_and_feedback, WebViewFullScreenActivity.class);
        assertEquals(ApiUrls.buildUrl("#/faq"), page.getIntent().getStringExtra("Url"));
    }

    /** Job 15: the Mine tab's "my present" entry, shown with its word, opens the user's own gift packs through the link router. */
    @Test
    public void myPresentEntryOpensTheUsersGiftPacks() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138607");
        Activity page = mineRow(main, R.id.my_present, WebViewFullScreenActivity.class);
        TextView entry = main.findViewById(R.id.my_present);
        assertTrue(entry.isShown() && entry.getWidth() > 0);
        assertEquals("我的礼包", entry.getText().toString());
        assertEquals(ApiUrls.buildUrl("#/gift?tab=mygift"), page.getIntent().getStringExtra("Url"));
    }

    /** Job 18: with a game running, the help page's run.html link opens that game's play screen. */
    @Test
    public void runLinkOfTheHelpPageOpensTheRunningGame() throws Exception {
        server.state().putGame("m18", "游戏m18", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138608");
        server.state().putSession(uid, "m18", "running"); // started on another device
        process.signIn(server);
        View root = main.getWindow().getDecorView();
        AppProcessRule.tap(root, ((TabLayout) main.findViewById(R.id.tab_footer)).getTabAt(FragmentId.MINE.ordinal()).view);
        TextView game = main.findViewById(R.id.main_bottom_banner).findViewById(R.id.game_name);
        server.idleUntil(() -> game.isShown() && layout(root).findViewById(R.id.help_and_feedback) != null);
        assertEquals("游戏m18", game.getText().toString()); // the running game's banner over the Mine tab
        AppProcessRule.checkScreen(root);
        Activity page = mineRow(main, R.id.help_and_feedback, WebViewFullScreenActivity.class);
        WebView web = find(page.getWindow().getDecorView(), NWebView.class).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.buildUrl("/run.html?code=m18"));
        Activity play = process.next(server, page, MobileActivity.class);
        assertEquals("m18", ((RuntimeRequest) play.getIntent().getSerializableExtra("request")).gameCode);
    }

    /** Job 19: a web page that asks for push messages (NCGPush "handleMsg") is handed the server's next one. */
    @Test
    public void webPageReceivesPushMessages() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138610");
        process.startPush();
        Activity page = mineRow(main, R.id.help_and_feedback, WebViewFullScreenActivity.class);
        WebView web = find(page.getWindow().getDecorView(), NWebView.class).getWebView();
        Object push = shadowOf(web).getJavascriptInterface("NCGPush");
        Method send = push.getClass().getMethod("push", String.class);
        send.setAccessible(true);
        send.invoke(push, "{\"action\":\"handleMsg\"}");
        shadowOf(Looper.getMainLooper()).idle();

        PushServer.push(uid, "message", AppServer.obj("unread_count", 4));
        server.idleUntil(() -> shadowOf(web).getLastLoadedUrl().contains("onPushMessage"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.NCGJsBridge.onPushMessage('"));
    }

    /** Job 108: the server's push of a level change opens the level dialog over the main screen, with the growth the next level needs. */
    @Test
    public void levelChangeOpensTheLevelDialog() throws Exception {
        Activity main = process.startToMain();
        String uid = server.signIn("13800138605");
        server.state().accountByUid(uid).growthValue = 350; // level 2: levels 2 and 3 start at 300 and 600
        process.signIn(server);
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        AppProcessRule.tap(root, tabs.getTabAt(FragmentId.MINE.ordinal()).view); // the Mine tab refreshes the user's info
        server.idleUntil(() -> layout(root) != null && ServiceLocator.get(UserInfoService.class).getUserStatus() == 2);

        EventBuses.globalBus.post(new ResponseUserLevel()); // the server's "level_changed", as the push service hands it on
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前等级 Lv.2，成长值 350", ((TextView) dialog.findViewById(R.id.footerId)).getText().toString());
        TextView title = dialog.findViewById(R.id.titleId);
        server.idleUntil(() -> title.getText().length() > 0);
        assertEquals("升级还需成长值250点", title.getText().toString());
        AppProcessRule.checkScreen(dialog.getWindow().getDecorView());
    }

    /** Job 139: the start popup's two pages from the server fill its pager over the main screen; its close button closes it. */
    @Test
    public void startPopupShowsItsPages() throws Exception {
        for (String id : new String[]{"1", "2"}) {
            server.state().popups.add(AppServer.obj("id", id, "type", "game", "game_code", "g" + id, "game_name", "游戏" + id));
        }
        Activity main = process.startToMain();
        AtomicReference<Dialog> popup = new AtomicReference<>();
        server.idleUntil(() -> {
            popups().forEach(popup::set);
            return popup.get() != null;
        });
        ViewPager pager = popup.get().findViewById(R.id.view_pager);
        assertEquals(2, ((ViewPagerLoopAdapter) pager.getAdapter()).getRealCount());
        AppProcessRule.checkScreen(popup.get().getWindow().getDecorView());
        AppProcessRule.tap(popup.get().getWindow().getDecorView(), popup.get().findViewById(R.id.close_btn));
        assertFalse(popup.get().isShowing());
    }

    /** Job 139: a signed-in user sees the start popup's pages once; the next launch, with the same pages, shows none. */
    @Test
    public void startPopupShowsTheSamePagesOnceToASignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        process.startToMain();
        process.signIn(server, "13800138611");
        server.state().popups.add(AppServer.obj("id", "1", "type", "game", "game_code", "g1", "game_name", "游戏1"));

        process.follow(launch);
        server.idleUntil(() -> popups().size() == 1);
        assertEquals(1, popups().size());
        Dialog popup = popups().get(0);
        AppProcessRule.tap(popup.getWindow().getDecorView(), popup.findViewById(R.id.close_btn));

        process.follow(launch);
        long end = System.currentTimeMillis() + 2_000; // the stand-in answers well within this
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, popups().size());
    }

    /** The start popups (the dialogs with a page pager) shown so far. */
    private static List<Dialog> popups() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.view_pager) != null).toList();
    }

    /** Back on the main screen (its resume refreshes the user), the user stays signed in. */
    @Test
    public void mainScreenResumeKeepsTheUserSignedIn() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138609");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginStore.getInstance().isLoggedIn());
    }

    /**
     * Job 127: with a newer release published, the settings' check-update row asks to update; its confirm opens the
     * upgrade page, whose dialog names the version and its tips; ignoring the version closes it and the page.
     */
    @Test
    public void checkUpdateFromTheSettingsShowsTheNewVersion() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138610");
        server.state().publish(new State.Release(2400, "9.0.2400", main.getPackageName(), null, "修复问题", false));
        Activity settings = mineRow(main, R.id.setting, SettingActivity.class);
        AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(R.id.setting_upgrade));
        String update = settings.getString(R.string.ad_upgrade_button);
        server.idleUntil(() -> dialogWithButton(update) != null);
        View ask = dialogWithButton(update).getWindow().getDecorView();
        AppProcessRule.checkScreen(ask);
        AppProcessRule.tap(ask, ask.findViewById(android.R.id.button1));
        Activity upgrade = process.next(server, settings, UpgradeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog.getWindow().getDecorView();
        AppProcessRule.checkScreen(screen);
        assertTrue(AppProcessRule.findText(screen, "发现新版本 9.0.2400") != null && AppProcessRule.findText(screen, "修复问题") != null);
        AppProcessRule.tap(screen, AppProcessRule.findText(screen, "忽略此版本"));
        assertFalse(dialog.isShowing());
        assertTrue(upgrade.isFinishing());
    }

    /** The shown dialog whose first button says the text; null if none. */
    private static Dialog dialogWithButton(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View button = dialog.findViewById(android.R.id.button1);
            if (dialog.isShowing() && button instanceof TextView && text.equals(((TextView) button).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Opens the Mine tab and clicks one of its rows; the screen that row opens. */
    private Activity mineRow(Activity main, int row, Class<? extends Activity> screen) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        AppProcessRule.tap(root, tabs.getTabAt(FragmentId.MINE.ordinal()).view);
        server.idleUntil(() -> layout(root).findViewById(row) != null);
        AppProcessRule.tap(root, root.findViewById(row));
        return process.next(server, main, screen);
    }

    private Activity settingsRow(Activity main, int row, Class<? extends Activity> screen) throws Exception {
        Activity settings = mineRow(main, R.id.setting, SettingActivity.class);
        AppProcessRule.tap(settings.getWindow().getDecorView(), settings.findViewById(row));
        return process.next(server, settings, screen);
    }
}
