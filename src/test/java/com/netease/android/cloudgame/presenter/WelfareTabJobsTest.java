/*
 * Tests the welfare tab, both as a whole WelfareUIFragment and through its sign and growth-task
 * presenters alone. Accounts registers one AccountService under two interfaces. It also registers
 * a proxy UserInfoService that treats the user as logged in and keeps account flags in a static
 * map, which tests seed before a presenter reads it. setUp clears earlier registrations and flags,
 * registers the plugins the sections rely on and builds a fresh activity. Each test seeds server
 * state, signs in, attaches the fragment or calls onAttach and then onSwitchIn on a presenter, and
 * waits with server.idleUntil until the asynchronous loads show in the views.
 */
package com.netease.android.cloudgame.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.fragment.WelfareUIFragment;
import com.netease.android.cloudgame.plugin.account.AccountService;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.banner.BannerPlugin;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudpc.R;
import com.netease.android.cloudgame.plugin.sign.dialog.SignResultDialog;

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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activityresult.ApplicationHolder;
import activity.ActivityPlugin;
import app.ad.NoAdPlugin;
import app.binding.panel.RecyclerPanelBinding;
import app.contract.UserInfoService;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.WelfarePaths;
import app.device.CustomizeSettings;
import binding2.IconButtonBinding;
import binding2.WelfareSignBinding;
import growth.GrowthPlugin;
import growthadapter.GrowthTaskAdapter;
import invite.InvitePlugin;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import link.LinkPlugin;
import plugin.present.PresentPlugin;
import sign.SignPlugin;
import signadapter.SignAdapter;

/**
 * The welfare tab against the stand-in server: 103, the tab shows its sections under their tabs;
 * and its sections through their presenters: 104, the daily
 * sign-in (the calendar loads, the sign button signs today and the day shows signed), and 108, the
 * growth tasks (listed, and a task's button opens its link).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WelfareTabJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The signed-in account as the presenters ask for it: logged in, its flags kept in memory. */
    public static final class Accounts extends PluginBase {
        /**
         * Static, so the tests can write flags that the proxy then returns; setUp clears it before
         * every test.
         */
        static final Map<AccountKey, Object> flags = new HashMap<>();

        @Override
        public void install() {
            // One instance under two keys, so lookups by either interface get the same object.
            AccountService service = new AccountService();
            registerService(AccountService.class, service);
            registerService(IAccountService.class, service);
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) -> {
                        // Dispatches on the method name only, so overloads with the same name
                        // share one case.
                        switch (method.getName()) {
                            // Invokes the second argument, a Function0, at once, so callers
                            // continue as if the user were logged in.
                            case "verifyLogin":
                                ((Function0<?>) args[1]).invoke();
                                return null;
                            // Returns the stored value for the AccountKey in the first argument,
                            // or the second argument when nothing is stored.
                            case "saveAccountFlag":
                                return flags.getOrDefault((AccountKey) args[0], args[1]);
                            case "saveAccountBoolean":
                                // Stores the second argument under the key, so later flag reads
                                // return it.
                                flags.put((AccountKey) args[0], args[1]);
                                return null;
                            // A proxy that returns null for a primitive return type throws
                            // NullPointerException. So boolean methods get false, int methods get
                            // 0, and other methods get null.
                            default:
                                return method.getReturnType() == boolean.class ? Boolean.FALSE
                                        : method.getReturnType() == int.class ? 0 : null;
                        }
                    }));
        }

        @Override
        public void uninstall() {
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // A plugin another test left behind may need an account service to uninstall.
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        // This unregisters every key in the list, including the account just registered, so the
        // registrations below start from none.
        tearDown();
        // Flags set by an earlier test would otherwise reach this test's presenters.
        Accounts.flags.clear();
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
        ServiceLocator.INSTANCE.register("sign", SignPlugin.class);
        ServiceLocator.INSTANCE.register("growth", GrowthPlugin.class);
        ServiceLocator.INSTANCE.register("link", LinkPlugin.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("banner", BannerPlugin.class);
        ServiceLocator.INSTANCE.register("activity", ActivityPlugin.class);
        ServiceLocator.INSTANCE.register("invite", InvitePlugin.class);
        // Built after the plugins are registered, so anything the activity looks up during setup
        // finds them.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // "account" is unregistered last, after the plugins that may use it while uninstalling.
        for (String key : new String[]{"report", "ad", "sign", "growth", "link", "present", "banner", "activity", "invite", "account"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    @Test
    public void welfareTabShowsItsSectionsUnderTabs() throws Exception {
        server.signIn("13700137102");
        WelfareUIFragment welfare = new WelfareUIFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welfare).commitNow();
        // Marks the fragment as visible to the user before its tabs and sections are read.
        welfare.setUserVisibleHint(true);
        TabLayout tabs = welfare.requireView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        // Each tab has a custom view, and the title is read from its tab_title text.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        }
        // the default order; the new-user section only while its benefit runs
        assertEquals(Arrays.asList(activity.getString(R.string.sign_title), activity.getString(R.string.sign_live_title),
                activity.getString(R.string.present_activity_title), activity.getString(R.string.present_title),
                activity.getString(R.string.growth_title), activity.getString(R.string.invite_title)), titles);
        RecyclerView sections = welfare.requireView().findViewById(R.id.welfare_recycler_view);
        assertEquals(7, sections.getAdapter().getItemCount()); // six sections and the bottom space
        // the sign section loads its calendar
        server.idleUntil(() -> welfare.requireView().findViewById(R.id.recyclerView) != null
                && ((RecyclerView) welfare.requireView().findViewById(R.id.recyclerView)).getAdapter() instanceof SignAdapter
                && ((RecyclerView) welfare.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 7);
        // After the wait, the sign section's nested calendar list holds seven items.
        assertEquals(7, ((RecyclerView) welfare.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void noSignOnceSignedTodayElsewhere() throws Exception {
        server.signIn("13700137103");
        // The flag must be in the map before the presenter attaches and reads it.
        Accounts.flags.put(AccountKey.SIGNED_TODAY, true); // the account's signed_today, as on another device
        WelfareSignBinding binding = WelfareSignBinding.inflate(LayoutInflater.from(activity));
        WelfareSignPresenter presenter = new WelfareSignPresenter(activity, binding);
        // onAttach comes before onSwitchIn, the order both sign tests use.
        presenter.onAttach();
        presenter.onSwitchIn();
        SignAdapter calendar = (SignAdapter) binding.dailyContainer.listView.getAdapter();
        server.idleUntil(() -> calendar.getSignItemCount() == 7);
        // Day 0 still shows unsigned, yet the action button is disabled. The account flag alone
        // blocks signing here.
        assertFalse(calendar.isSigned(0));
        assertFalse(binding.dailyContainer.headerBinding.actionButton.isEnabled());
    }

    @Test
    public void signedDayShowsItsWholeAwardInTheTextStyle() throws Exception {
        // The style setting and the award are put into server state before sign-in, so the
        // settings fetch and the calendar load see them.
        server.state().putSetting("sign", "sign_style", "b"); // the text style
        // The award has amount 1 and name "金币", and the day's text after signing is expected to
        // join them as "1 金币".
        WelfarePaths.putSignAward(server.state(), 1, "coin", "金币");
        server.signIn("13700137104");
        CustomizeSettings.INSTANCE.fetchGroupSettings("sign", false);
        // Waits until the fetched style is readable, so the presenter created below binds with
        // style "b".
        server.idleUntil(() -> "b".equals(CustomizeSettings.INSTANCE.getString("sign", "sign_style")));
        WelfareSignBinding binding = WelfareSignBinding.inflate(LayoutInflater.from(activity));
        WelfareSignPresenter presenter = new WelfareSignPresenter(activity, binding);
        presenter.onAttach();
        presenter.onSwitchIn();
        SignAdapter calendar = (SignAdapter) binding.dailyContainer.listView.getAdapter();
        server.idleUntil(() -> calendar.getSignItemCount() == 7);
        // Clicking sign opens a SignResultDialog, and only after its OK button is clicked does the
        // test wait for day 0 to show signed.
        binding.dailyContainer.headerBinding.actionButton.performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_result_ok).performClick();
        server.idleUntil(() -> calendar.isSigned(0));
        TextView award = binding.dailyContainer.getRootView().findViewById(R.id.firstText);
        assertEquals("1 金币", award.getText().toString());
    }

    @Test
    public void growthTaskButtonOpensItsLink() throws Exception {
        // The growth task's link carries path=liveparty, which is expected back as the
        // fragment_path extra of the activity the button starts.
        server.state().growthTasks.put("daily_play", "cloudgaming://topage?path=liveparty");
        server.signIn("13700137101");
        RecyclerPanelBinding binding = RecyclerPanelBinding.inflate(LayoutInflater.from(activity));
        // Attaching the binding to the activity gives the list a window to lay out in, so a row
        // holder can exist.
        activity.setContentView(binding.getRoot());
        WelfareGrowthTaskPresenter presenter = new WelfareGrowthTaskPresenter(activity, binding);
        presenter.onAttach();
        RecyclerView list = binding.recyclerView;
        // Waits for both the single task and its bound view holder, since the button is reached
        // through that holder.
        server.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        GrowthTaskAdapter.ViewHolder row = (GrowthTaskAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);

        row.getActionButton().performClick();
        // Reads the next activity started on the application, the one the button's link opened.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("liveparty", opened.getStringExtra("fragment_path"));
    }
}
