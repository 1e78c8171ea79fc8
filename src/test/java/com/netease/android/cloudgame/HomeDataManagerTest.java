/*
 * Checks the cloud device tab flag. The native_ui setting is set on the server, then the flag is
 * loaded through the HomeDataManager singleton. Both the value handed to the callback and the one
 * the manager keeps are checked: "0" hides the tab and "1" shows it. The second load must fetch
 * again rather than reuse the first answer.
 */
package com.netease.android.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServerRule;

/**
 * The main screen's cloud device tab (job 5): shown unless the server's native_ui setting is
 * exactly "0".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class HomeDataManagerTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Polls the main looper every 10 ms for up to 10 seconds, as the rule's idleUntil does. It
     * returns null if the callback never ran, which then fails the comparison with a Boolean.
     */
    private Boolean load() throws InterruptedException {
        AtomicReference<Boolean> shown = new AtomicReference<>();
        HomeDataManager.INSTANCE.loadCloudDeviceTab(shown::set, null);
        long end = System.currentTimeMillis() + 10_000;
        while (shown.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shown.get();
    }

    @Test
    public void cloudDeviceTabHidesOnlyForZero() throws Exception {
        server.state().putSetting("native_ui", "to_show_cloud_device_tab", "0");
        // The callback's value and the manager's own fields are read after the same load, so they
        // must agree.
        assertEquals(Boolean.FALSE, load());
        // After a load the manager reports itself loaded and keeps the flag it passed to the
        // callback.
        assertTrue(HomeDataManager.INSTANCE.isCloudDeviceTabLoaded());
        assertEquals(false, HomeDataManager.INSTANCE.isToShowCloudDevice());

        // Changing the setting on the same server and loading again must flip the result to shown.
        server.state().putSetting("native_ui", "to_show_cloud_device_tab", "1");
        assertEquals(Boolean.TRUE, load());
        assertTrue(HomeDataManager.INSTANCE.isToShowCloudDevice());
    }
}
