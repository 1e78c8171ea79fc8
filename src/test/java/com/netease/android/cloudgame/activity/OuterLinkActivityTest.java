/*
 * Checks what happens when an app link arrives from outside. OuterLinkActivity is built with a
 * VIEW intent, and the test reads which activities it started from the application's shadow.
 * Before privacy consent, the next started activity is SplashActivity. After consent it is the
 * main activity, and the link's own page does not start yet. Setting the main screen alive and
 * refreshing RenderState then starts a page for the LIVE fragment with path "livegroup". A second
 * refresh starts nothing more.
 */
package com.netease.android.cloudgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.netease.android.cloudgame.RenderState;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.res2.ServiceLocator;
import link.LinkPlugin;

/**
 * An app link from outside (job 14): without the privacy consent it goes to the splash screen;
 * with it the main screen opens, and once that screen is up the waiting link is opened there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class OuterLinkActivityTest {
    /**
     * The path query "livegroup" later comes back as the page intent's fragment_path extra.
     */
    private static final String LINK = "cloudgaming://topage?path=livegroup";

    /**
     * RenderState is a singleton, so its main-alive flag is reset along with the registry.
     * Otherwise the next test would start with the main screen up.
     */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("link");
        ServiceLocator.INSTANCE.unregister("report");
        RenderState.getInstance().setMainAlive(false);
    }

    /**
     * create() runs only onCreate; each open's effect is read through getNextStartedActivity, one
     * intent at a time.
     */
    private static void open(String link) {
        Robolectric.buildActivity(OuterLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
    }

    @Test
    public void linkOpensTheMainScreenThenItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        CGApp.INSTANCE.init(app);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        // Both plugins are registered before the first open, so the activity finds them from its
        // first start.
        ServiceLocator.INSTANCE.register("link", LinkPlugin.class);

        open(LINK);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.android.cloudgame.activity.SplashActivity", splash.getComponent().getClassName());

        // Consent is stored for the app, so the second open of the same link takes the other
        // branch.
        PrivacyUtils.INSTANCE.setPrivacyAgreed(app);
        open(LINK);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertTrue(main.getComponent().getClassName(), main.getComponent().getClassName().endsWith("MainActivity"));
        // The main activity is the only start so far; the page waits in RenderState.
        assertNull("the page waits for the main screen", shadowOf(app).getNextStartedActivity());

        // Marking the main screen alive and refreshing starts the waiting page. The page intent
        // carries the LIVE ordinal as fragment_id and the link's path as fragment_path.
        RenderState.getInstance().setMainAlive(true);
        RenderState.getInstance().refresh();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentId.LIVE.ordinal(), page.getIntExtra("fragment_id", -1));
        assertEquals("livegroup", page.getStringExtra("fragment_path"));
        // The pending link was used up by the first refresh, so this one starts nothing.
        RenderState.getInstance().refresh();
        assertNull("a link opens once", shadowOf(app).getNextStartedActivity());
    }
}
