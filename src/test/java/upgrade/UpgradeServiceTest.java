/*
 * Drives the upgrade check against the test app server. publish puts a release into the server
 * state, and check runs checkUpgradeForChannel and pumps the main looper until the callback
 * delivers one UpgradeResponse. The first test raises the published version step by step and reads
 * hasUpgrade, version and tips. The second saves a response as ignored through UpgradeMgr.service
 * and then asks isVersionIgnored on the next silent or forced check.
 */
package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.android.cloudgame.plugin.upgrade.UpgradeMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServerRule;
import appserver.State;

/**
 * Checking for an app update (job 127): the app asks the server's versions/@current with its own
 * version, and an update is offered only for a newer published release; an ignored version stays
 * ignored for silent checks unless the update is forced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class UpgradeServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final UpgradeService service = new UpgradeService();

    /**
     * The answer arrives through the callback, so the main looper is idled in 10 ms steps for up
     * to 3 s. With no answer by then, got.get(0) throws IndexOutOfBoundsException and the test
     * fails.
     */
    private UpgradeResponse check(boolean silent) throws Exception {
        List<UpgradeResponse> got = new ArrayList<>();
        service.checkUpgradeForChannel("", silent, got::add);
        long end = System.currentTimeMillis() + 3_000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get(0);
    }

    /**
     * The version name follows the code, so 2400 becomes "9.0.2400". The package is the test
     * application's own, and force decides whether the release is forced.
     */
    private void publish(int versionCode, boolean force) {
        server.state().publish(new State.Release(versionCode, "9.0." + versionCode,
                RuntimeEnvironment.getApplication().getPackageName(), null, "修复问题", force));
    }

    @Test
    public void onlyANewerReleaseIsOffered() throws Exception {
        assertFalse(check(false).hasUpgrade);

        publish(2370, false); // the app's own version
        assertFalse(check(false).hasUpgrade);

        publish(2400, false);
        UpgradeResponse response = check(false);
        assertTrue(response.hasUpgrade);
        assertEquals(2400, response.version);
        assertEquals("修复问题", response.tips);
    }

    @Test
    public void ignoredVersionHoldsUnlessForced() throws Exception {
        publish(2400, false);
        UpgradeMgr.service.saveIgnoredVersion(check(false));
        assertTrue(UpgradeMgr.service.isVersionIgnored(check(true)));

        // The forced release 2500 is saved as ignored too, yet isVersionIgnored must still answer
        // false for it.
        publish(2500, true);
        UpgradeResponse forced = check(true);
        UpgradeMgr.service.saveIgnoredVersion(forced);
        assertFalse(UpgradeMgr.service.isVersionIgnored(forced));
    }
}
