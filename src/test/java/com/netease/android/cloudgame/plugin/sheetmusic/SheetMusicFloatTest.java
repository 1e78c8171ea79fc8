/*
 * Drives SheetMusicFloatService through float mode against the local app server. Showing float
 * mode must start FloatForegroundService. Entering float mode must add a window that contains a
 * SheetMusicToolView. Release must remove that window and stop the service. The test builds the
 * foreground service itself from the intent it captured, which lets it check that a foreground
 * notification was posted. Window checks walk every root held by the shadow window manager.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.sheetmusic.floating.FloatForegroundService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicFloatService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import appserver.AppServerRule;

/** Job 122: float mode starts the foreground service, the ball opens the sheet tool in a window over other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicFloatTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * The application holder is set before the plugins are registered. The sheet services come
     * from SheetMusicHelperTest's plugin, and the After method unregisters both keys so that the
     * next test registers them again.
     */
    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("sheetmusic", SheetMusicHelperTest.SheetMusic.class); // the square's services
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("sheetmusic");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void floatModeOpensTheToolWindowAndReleaseClosesIt() throws InterruptedException {
        server.signIn("13800000122");
        Application app = RuntimeEnvironment.getApplication();
        SheetMusicFloatService service = new SheetMusicFloatService();

        service.onFloatModeShow();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatForegroundService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the captured intent with no flags and start id 1. The test
        // then expects a foreground notification to have been posted.
        FloatForegroundService foreground = Robolectric.buildService(FloatForegroundService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(foreground).getLastForegroundNotification());

        service.onEnterFloatMode();
        assertTrue(toolWindowShown(app));

        service.release();
        assertFalse(toolWindowShown(app));
        // The stop must name the same foreground service class that was started above.
        assertEquals(FloatForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Returns true when any visible window root has a SheetMusicToolView somewhere below it. Roots
     * that are not visible are skipped, so a window that is only hidden also counts as closed.
     */
    private static boolean toolWindowShown(Application app) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.getVisibility() == View.VISIBLE && contains(root)) return true;
        }
        return false;
    }

    /**
     * Depth-first search of the view tree. It returns true at the first SheetMusicToolView it
     * finds and false for any leaf that is not one.
     */
    private static boolean contains(View view) {
        if (view instanceof SheetMusicToolView) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
