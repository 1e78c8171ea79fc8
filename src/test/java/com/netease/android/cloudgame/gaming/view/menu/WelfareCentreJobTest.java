/*
 * Runs the in-game welfare centre against the app server held by a JUnit rule. Each test signs in,
 * seeds the server state for one game code and registers the plugins it needs in the shared
 * ServiceLocator. It then builds the layout or the presenter for that game and polls through the
 * rule until the expected text appears. The Before and After methods clear every plugin key the
 * tests touch, installing the account plugin defined here first, so no test inherits another's
 * services. Three recursive helpers search the view tree for text: count sees only shown views,
 * while find and hasText also see hidden ones.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.service.GamingWelfareService;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.data.UserInfoViewModel;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.contract.UserInfoService;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import app.resources.ViewIds;
import appserver.AppServer;
import appserver.AppServerRule;
import appserver.State;
import app.binding3.RecyclerPageBinding;
import app.gameevent.WelfareCenterState;
import com.netease.android.cloudgame.gaming.data.HotActivityInfo;
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuActivityAdapter;
import com.netease.android.cloudgame.gaming.view.presenter.GamingMenuActivityRvPresenter;
import item.ItemData;
import plugin.present.PresentPlugin;
import start.AppProcessRule;
import yidun.YidunPlugin;

/**
 * Job 63: the in-game welfare centre shows the tabs the server has for the running game (hot
 * activities, the game's gift packs, the account's coupons), each tab's list below the others; a
 * gift pack is taken from its tab; coupons count down to their end; a long activity list folds
 * behind its toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WelfareCentreJobTest {
    /**
     * JUnit requires the rule field to be public; the rule provides the sign-in, the server state
     * and the waits used below.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The account plugin's user info and account stores as the menu reads them. */
    public static final class Accounts extends PluginBase {
        @Override
        public void install() {
            // The live data starts with an empty response, so readers get a non-null value.
            UserInfoViewModel model = new UserInfoViewModel();
            model.getUserInfoLiveData().setValue(new UserInfoResponse());
            // Only getUserInfoViewModel returns something, the model above; any other call on this
            // proxy returns null.
            registerService(IAccountService.class, Proxy.newProxyInstance(IAccountService.class.getClassLoader(),
                    new Class<?>[]{IAccountService.class}, (proxy, method, args) ->
                            "getUserInfoViewModel".equals(method.getName()) ? model : null));
            // nothing is stored: a flag read gives its default
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) ->
                            method.getReturnType() == boolean.class ? args[args.length - 1] : null));
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    /** The gaming plugin's welfare service, as GamingPlugin registers it. */
    public static final class Gaming extends PluginBase {
        @Override
        public void install() {
            // Each install creates a new welfare service instance.
            registerService(GamingWelfareService.class, new GamingWelfareService());
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    /**
     * Plugins that other tests left under these keys go first; the gift pack plugin unhooks from
     * the account's UserInfoService, so that one is there while it goes.
     */
    @Before
    public void replaceLeftPlugins() {
        ServiceLocator.INSTANCE.unregister("account");
        // Unregistering and then registering replaces whatever account plugin an earlier test left
        // with the one defined in this class.
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.unregister("present");
        ServiceLocator.INSTANCE.unregister("yidun");
        // Clearing "gaming" and "report" lets each test's own register calls install them anew.
        ServiceLocator.INSTANCE.unregister("gaming");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @After
    public void unregister() {
        // "present" and "yidun" go before "account", in the same order as in the Before method, so
        // the gift pack plugin leaves while the account services still exist.
        ServiceLocator.INSTANCE.unregister("present");
        ServiceLocator.INSTANCE.unregister("yidun");
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("gaming");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void tabsAndCouponsFollowTheServer() throws Exception {
        // The returned uid keys the account state that the coupon is added to.
        String uid = server.signIn("13600136000");
        List<java.util.Map<String, Object>> activities = new ArrayList<>();
        activities.add(AppServer.obj("title", "签到领时长", "desc", "每日签到", "btn_text", "去签到", "link", "https://example.invalid/act"));
        // The activities are keyed by the same game code that the request carries below.
        server.state().hotActivities.put("g1", activities);
        server.state().addGiftPack("p1", "g1", "新手礼包", 5);
        server.state().accountByUid(uid).coupons.add(AppServer.obj("id", "c1", "name", "满30减5", "use_type", "reduce",
                "use_scene", "pc", "reduce", 500, "end_time", 0));
        // Plugins are registered after the state is seeded and before the layout is built; the
        // tests that show gift packs also register "present" and "yidun".
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameMenuWelfareCenterLayout layout = new GameMenuWelfareCenterLayout(activity);
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "g1";
        request.pc = true;
        // The request is set before the layout goes into the window, and only this test marks it
        // as a PC game.
        layout.setRuntimeRequest(request);
        activity.setContentView(layout);

        TabLayout tabs = layout.findViewById(ViewIds.tab_page_tabs);
        // The tabs and lists fill from server answers, so the test polls until there are three
        // tabs, a coupon row and a gift row; hasText matches substrings.
        server.idleUntil(() -> tabs.getTabCount() == 3 && hasText(layout, "满30减5") && hasText(layout, "新手礼包"));
        assertEquals("热门活动", tabs.getTabAt(0).getText().toString());
        assertEquals("游戏礼包", tabs.getTabAt(1).getText().toString());
        assertEquals("优惠券", tabs.getTabAt(2).getText().toString());
        assertTrue(hasText(layout, "签到领时长"));
        // the gift section's two tabs, each with its word
        assertEquals(activity.getString(R.string.welfare_centre_gift_tab), ((TextView) layout.findViewById(ViewIds.list_page_progress)).getText().toString());
        assertEquals(activity.getString(R.string.welfare_centre_my_gift_tab), ((TextView) layout.findViewById(ViewIds.list_page_empty)).getText().toString());
        AppProcessRule.checkScreen(activity.getWindow().getDecorView());
        // the tab bar's picture shows which tab is chosen: another one once the other tab is tapped
        View bar = layout.findViewById(ViewIds.list_page_toolbar);
        // The test compares the shared constant state rather than the drawable object, so it
        // detects a different background picture rather than merely a new drawable of the same
        // picture.
        Drawable.ConstantState chosenFirst = bar.getBackground().getConstantState();
        // Tapping the second tab label must change the bar's background.
        AppProcessRule.tap(activity.getWindow().getDecorView(), layout.findViewById(ViewIds.list_page_empty));
        assertNotEquals(chosenFirst, bar.getBackground().getConstantState());
    }

    /** A gift pack of the running game is taken from its tab; its row then shows it done. */
    @Test
    public void aGiftPackIsTakenInTheMenu() throws Exception {
        String uid = server.signIn("13600136002");
        // The pack is kept so that its taken map, keyed by uid, can be checked after the click.
        State.GiftPack pack = server.state().addGiftPack("p3", "g3", "周末礼包", 2);
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameMenuWelfareCenterLayout layout = new GameMenuWelfareCenterLayout(activity);
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "g3";
        layout.setRuntimeRequest(request);
        activity.setContentView(layout);
        // The test waits for the single pack's take button before clicking it.
        server.idleUntil(() -> find(layout, "领取礼物") != null);

        find(layout, "领取礼物").performClick();
        // The done text appears only after the server has answered, and the taken map then
        // confirms that the server recorded this uid.
        server.idleUntil(() -> find(layout, "礼物完成") != null);
        assertTrue(pack.taken.containsKey(uid));
    }

    /** A held pack not yet exchanged shows under "my gifts" with its key code, its button offering the exchange. */
    @Test
    public void aHeldGiftPackOffersItsExchange() throws Exception {
        String uid = server.signIn("13600136004");
        // The pack is already taken by this uid with the key code KEY5, so it is held but not yet
        // exchanged.
        server.state().addGiftPack("p5", "g5", "老玩家礼包", 2).taken.put(uid, "KEY5");
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameMenuWelfareCenterLayout layout = new GameMenuWelfareCenterLayout(activity);
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "g5";
        layout.setRuntimeRequest(request);
        activity.setContentView(layout);
        server.idleUntil(() -> find(layout, "KEY5") != null);
        // The test switches to the my-gifts tab and waits again, so the button below is looked up
        // in the list shown after the switch.
        AppProcessRule.tap(activity.getWindow().getDecorView(), layout.findViewById(ViewIds.list_page_empty));
        server.idleUntil(() -> find(layout, "KEY5") != null);

        View button = find(layout, activity.getString(R.string.game_exchange_gift));
        // find ignores visibility, so the enabled check is what shows that the exchange button can
        // be used.
        assertTrue(button != null && button.isEnabled());
    }

    /** A counting-down coupon shows the days it has left; one whose time ran out can no longer be used. */
    @Test
    public void couponsCountDownToTheirEnd() throws Exception {
        String uid = server.signIn("13600136003");
        // Coupon end times here are in seconds, so the clock reading in milliseconds is divided by
        // 1000.
        long now = System.currentTimeMillis() / 1000;
        // The end time is 3 × 86400 + 600 = 259800 seconds ahead, a little over three days, and
        // the margin keeps it above three full days while the test runs.
        server.state().accountByUid(uid).coupons.add(AppServer.obj("id", "c2", "name", "八折券", "use_type", "discount",
                "discount", 80, "end_time", now + 3 * 86400 + 600, "has_count_down", true));
        // This coupon ended sixty seconds before now, so it is already past its end.
        server.state().accountByUid(uid).coupons.add(AppServer.obj("id", "c3", "name", "过期券", "use_type", "reduce",
                "reduce", 300, "end_time", now - 60, "has_count_down", true));
        // Unlike the gift tests, this test does not register "present" and "yidun".
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameMenuWelfareCenterLayout layout = new GameMenuWelfareCenterLayout(activity);
        RuntimeRequest request = RuntimeRequest.create();
        // No activities or gift packs are seeded for "g4".
        request.gameCode = "g4";
        layout.setRuntimeRequest(request);
        activity.setContentView(layout);
        // The test waits for the name of the expired coupon, the second coupon added.
        server.idleUntil(() -> hasText(layout, "过期券"));

        // hasText matches a substring, so the countdown can sit inside a longer text.
        assertTrue(hasText(layout, "3 天后过期"));
        // find needs the exact text, and the expired row's control must also be disabled.
        View expired = find(layout, "优惠券已过期");
        assertTrue(expired != null && !expired.isEnabled());
    }

    /** With the welfare card hidden, a header holds the first three activities; the rest wait behind the fold toggle. */
    @Test
    public void activitiesBeyondTheHeaderFoldAway() throws Exception {
        server.signIn("13600136001");
        List<java.util.Map<String, Object>> activities = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            activities.add(AppServer.obj("title", "活动" + i, "link", "https://example.invalid/" + i));
        }
        server.state().hotActivities.put("g2", activities);
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "g2";
        // The activity list presenter is tested on its own, with an inflated recycler page binding
        // instead of the welfare layout.
        RecyclerPageBinding binding = RecyclerPageBinding.inflate(LayoutInflater.from(activity));
        GamingMenuActivityRvPresenter presenter =
                new GamingMenuActivityRvPresenter(new GamingMenuActivityAdapter(activity, request), binding);
        // The game code is set on the presenter as well as on the adapter's request.
        presenter.setGameCode("g2");
        presenter.attach(activity);
        // attach comes before refresh, and the wait below follows both.
        presenter.refresh();
        // Once loaded, the four activities end up as a single item.
        server.idleUntil(() -> presenter.getItems().size() == 1);

        ItemData header = presenter.getItems().get(0);
        // Item type 1 is the header, and its state holds activities 1 to 3 of the four.
        assertEquals(1, header.getType());
        assertEquals(3, ((WelfareCenterState) header.getData()).getHotActivities().size());
        // The fold toggle is the binding's item root, and it is shown because one activity is left
        // over.
        assertEquals(View.VISIBLE, binding.itemBinding.getRoot().getVisibility());

        // Clicking the toggle appends the rest: four activities minus three in the header leaves
        // one, so the list grows from 1 to 2 items and the new item is 活动4.
        binding.itemBinding.getRoot().performClick();
        assertEquals(2, presenter.getItems().size());
        assertEquals("活动4", ((HotActivityInfo) presenter.getItems().get(1).getData()).getTitle());
    }

    /** A pack without exchange dates shows none, also in a row that showed another pack's dates before. */
    @Test
    public void aPackWithoutDatesShowsNoneAfterTabSwitches() throws Exception {
        server.signIn("13600136005");
        State.GiftPack dated = server.state().addGiftPack("p6", "g6", "限时礼包", 2);
        // Exchange times go in as seconds; the expected text multiplies them by 1000 for
        // formatDate, so 1700000000 becomes 1700000000000.
        dated.exchangeBeginTime = 1700000000L;
        dated.exchangeEndTime = 1800000000L;
        // This is a second pack for the same game, and it has no exchange dates.
        server.state().addGiftPack("p7", "g6", "常驻礼包", 2);
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameMenuWelfareCenterLayout layout = new GameMenuWelfareCenterLayout(activity);
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "g6";
        layout.setRuntimeRequest(request);
        activity.setContentView(layout);
        View root = activity.getWindow().getDecorView();
        // The expected date text is the two formatted dates joined by a hyphen.
        String dates = TimeUtils.formatDate(1700000000000L) + "-" + TimeUtils.formatDate(1800000000000L);
        // count sees only shown views, so this waits until both take buttons are on screen.
        server.idleUntil(() -> count(layout, "领取礼物") == 2);
        // At first only the dated pack shows the date range.
        assertEquals(1, count(layout, dates));

        // each pack taken in turn, the gift tab shown again after a look at "my gifts"
        for (int taken = 1; taken <= 2; taken++) {
            // Each round clicks the first take button still found, waits for its done text and
            // lets 600 ms of main-looper time pass.
            AppProcessRule.tap(root, find(layout, "领取礼物"));
            server.idleUntil(() -> find(layout, "礼物完成") != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The test goes to "my gifts" and back to the gift tab, then waits until the owned
            // label shows on as many rows as packs taken so far.
            AppProcessRule.tap(root, layout.findViewById(ViewIds.list_page_empty));
            AppProcessRule.tap(root, layout.findViewById(ViewIds.list_page_progress));
            // The loop variable changes, so a lambda cannot read it; it is copied into an
            // effectively final local first.
            int owned = taken;
            server.idleUntil(() -> count(layout, activity.getString(R.string.already_owned)) == owned);
        }
        // After both rounds the range still shows exactly once, so the undated pack shows no dates
        // whichever row it lands in.
        assertEquals(1, count(layout, dates));
    }

    /** How many shown texts are exactly this text. */
    private static int count(View view, String text) {
        // isShown requires this view and every ancestor to be visible and attached, and matches
        // are summed over the whole subtree.
        int found = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    /** The view that shows exactly this text, or null. */
    private static View find(View view, String text) {
        // The search is depth-first and returns the first exact match in child order, without
        // checking visibility.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This works like find but matches a substring and answers only true or false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
