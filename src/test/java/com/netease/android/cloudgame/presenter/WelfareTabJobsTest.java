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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.plugin.account.AccountService;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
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
import java.util.HashMap;
import java.util.Map;

import app.activityresult.ApplicationHolder;
import app.ad.NoAdPlugin;
import app.binding.panel.RecyclerPanelBinding;
import app.contract.UserInfoService;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import binding2.IconButtonBinding;
import binding2.WelfareSignBinding;
import growth.GrowthPlugin;
import growthadapter.GrowthTaskAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import link.LinkPlugin;
import sign.SignPlugin;
import signadapter.SignAdapter;

/**
 * The welfare tab's sections through their presenters, against the stand-in server: 104, the daily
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
        final Map<AccountKey, Object> flags = new HashMap<>();

        @Override
        public void install() {
            registerService(AccountService.class, new AccountService());
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "verifyLogin":
                                ((Function0<?>) args[1]).invoke();
                                return null;
                            case "saveAccountFlag":
                                return flags.getOrDefault((AccountKey) args[0], args[1]);
                            case "saveAccountBoolean":
                                flags.put((AccountKey) args[0], args[1]);
                                return null;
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
        tearDown();
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
        ServiceLocator.INSTANCE.register("sign", SignPlugin.class);
        ServiceLocator.INSTANCE.register("growth", GrowthPlugin.class);
        ServiceLocator.INSTANCE.register("link", LinkPlugin.class);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (String key : new String[]{"account", "report", "ad", "sign", "growth", "link"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    @Test
    public void dailySignInSignsTodayFromTheCalendar() throws Exception {
        server.signIn("13700137100");
        WelfareSignBinding binding = WelfareSignBinding.inflate(LayoutInflater.from(activity));
        activity.setContentView(binding.getRoot());
        WelfareSignPresenter presenter = new WelfareSignPresenter(activity, binding);
        presenter.onAttach();
        presenter.onSwitchIn();
        SignAdapter calendar = (SignAdapter) binding.dailyContainer.listView.getAdapter();
        server.idleUntil(() -> calendar.getSignItemCount() == 7);
        assertEquals(7, calendar.getSignItemCount());
        // day 1 is the one to sign: its button is on
        IconButtonBinding header = binding.dailyContainer.headerBinding;
        assertEquals(View.VISIBLE, header.actionButton.getVisibility());
        assertTrue(header.actionButton.isEnabled());

        header.actionButton.performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SignResultDialog);
        assertEquals(1, server.state().signTimes(server.state().account("86", "13700137100")).size());

        result.dismiss(); // reloads the records: day 1 signed, its button off
        server.idleUntil(() -> calendar.isSigned(0) && !header.actionButton.isEnabled());
        assertTrue(calendar.isSigned(0));
        assertFalse(header.actionButton.isEnabled());
    }

    @Test
    public void growthTaskButtonOpensItsLink() throws Exception {
        server.state().growthTasks.put("daily_play", "cloudgaming://topage?path=liveparty");
        server.signIn("13700137101");
        RecyclerPanelBinding binding = RecyclerPanelBinding.inflate(LayoutInflater.from(activity));
        activity.setContentView(binding.getRoot());
        WelfareGrowthTaskPresenter presenter = new WelfareGrowthTaskPresenter(activity, binding);
        presenter.onAttach();
        RecyclerView list = binding.recyclerView;
        server.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        GrowthTaskAdapter.ViewHolder row = (GrowthTaskAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);

        row.getActionButton().performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("liveparty", opened.getStringExtra("fragment_path"));
    }
}
