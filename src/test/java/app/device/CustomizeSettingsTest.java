/*
 * Puts two settings on the test server, fetches their groups through CustomizeSettings and polls
 * until the values reach the device. It then feeds the fetched minimum version into FeatureSwitch.
 * The Glide switch is checked three times: against the fetched minimum, against a higher one, and
 * with no minimum at all.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.FeatureSwitch;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;

/**
 * The start-up's remote settings (job 1): the groups fetched from the server are kept on the
 * device, and the Glide switch follows the minimum version they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CustomizeSettingsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void fetchedGroupsAreKeptAndDriveTheGlideSwitch() throws Exception {
        server.state().putSetting("gray_style", "gray_style_switch", "1");
        server.state().putSetting("cg_app_config", "fp_glide_reduce_min_version", "2000");
        // Before the fetch the value is not on the device, so the default 0 comes back even though
        // the server holds 1.
        assertEquals(0, CustomizeSettings.INSTANCE.getIntOrDefault("gray_style", "gray_style_switch", 0));

        // The fetch does not finish within this call; the loop below waits for a key of the last
        // group named.
        CustomizeSettings.INSTANCE.fetchGroupArray("gray_style", "cg_app_config");
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 10 ms and runs pending main-looper tasks each time, for at most 10 seconds.
        // If time runs out, the assertion below reports it.
        while (CustomizeSettings.INSTANCE.getString("cg_app_config", "fp_glide_reduce_min_version") == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, CustomizeSettings.INSTANCE.getIntOrDefault("gray_style", "gray_style_switch", 0));

        // What CloudGameApplication.initGlideConfig does; this build is 2370.
        FeatureSwitch.INSTANCE.setGlideReduceMinVersion(CustomizeSettings.INSTANCE.getString("cg_app_config", "fp_glide_reduce_min_version"));
        // A minimum of 2000 turns the switch on, while 3000 turns it off and a null minimum also
        // leaves it off.
        assertTrue(FeatureSwitch.INSTANCE.isGlideReduceEnabled());
        FeatureSwitch.INSTANCE.setGlideReduceMinVersion("3000");
        assertFalse(FeatureSwitch.INSTANCE.isGlideReduceEnabled());
        FeatureSwitch.INSTANCE.setGlideReduceMinVersion(null);
        assertFalse(FeatureSwitch.INSTANCE.isGlideReduceEnabled());
    }
}
