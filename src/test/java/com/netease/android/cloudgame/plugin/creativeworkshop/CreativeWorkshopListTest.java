/*
 * Runs the live tab's creative workshop presenter on a bare activity with the workshop tools
 * seeded as a JSON setting. It checks that switching in loads both tools into the adapter in
 * order, and that clicking a tool starts an activity carrying the tool's link. setUp clears the
 * three service keys, sets up the application holder and the SDK, then registers the report, link
 * and creative-workshop plugins that the presenter relies on.
 */
package com.netease.android.cloudgame.plugin.creativeworkshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.creativeworkshop.adapter.CreativeWorkshopListAdapter;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.presenter.LiveCreativeWorkshopPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;
import app.ui.binding2.CreativeWorkshopBinding;
import appserver.AppServerRule;
import creativeworkshop.CreativeWorkshopPlugin;
import link.LinkPlugin;
import sdk.SdkInitializer;

/**
 * The creative workshop (job 138) on the live tab: switched in, the page lists the workshop's tools
 * from the server, and a tapped tool opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CreativeWorkshopListTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Before
    public void setUp() {
        // Empties the keys before registering, so leftovers from another test do not block the
        // register calls.
        tearDown();
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does
        // Initializes the SDK against the test application before any plugin is registered.
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("link", LinkPlugin.class);
        ServiceLocator.INSTANCE.register("creativeworkshop", CreativeWorkshopPlugin.class);
    }

    @After
    public void tearDown() {
        for (String key : new String[]{"report", "link", "creativeworkshop"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    @Test
    public void workshopTabListsToolsAndOpensOne() throws Exception {
        // Two tools; only the first has an introduction, so the list must also accept a tool
        // without one.
        server.state().putSetting("creative_workshop", "tools", "[{\"name\": \"Avatar maker\", \"link\": \"https://example.org/avatar\","
                + " \"simple_introduction\": \"Make an avatar\"}, {\"name\": \"Wallpaper\", \"link\": \"https://example.org/wall\"}]");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreativeWorkshopBinding binding = CreativeWorkshopBinding.inflate(LayoutInflater.from(activity));
        activity.setContentView(binding.getRoot());
        // onAttach runs before onSwitchIn; switching in is the step expected to load the list.
        LiveCreativeWorkshopPresenter presenter = new LiveCreativeWorkshopPresenter(activity, binding);
        presenter.onAttach();
        presenter.onSwitchIn();

        CreativeWorkshopListAdapter adapter = (CreativeWorkshopListAdapter) binding.workshopList.recyclerView.getAdapter();
        // The tools arrive from the server asynchronously, so wait until both are in the adapter,
        // in the order of the setting.
        server.idleUntil(() -> adapter.getDataList().size() == 2);
        assertEquals("Avatar maker", adapter.getDataList().get(0).getName());
        assertEquals("Wallpaper", adapter.getDataList().get(1).getName());

        // Clicking the first tool makes the link plugin start an activity whose "Url" extra is the
        // tool's link.
        adapter.getClickListener().onItemClick(adapter.getDataList().get(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/avatar", opened.getStringExtra("Url"));
    }
}
