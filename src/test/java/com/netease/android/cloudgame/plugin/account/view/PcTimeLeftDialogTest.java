/*
 * Checks that the PC time dialog fills its container with one row for each free-time grant the
 * server returns for the signed-in user. The test seeds a grant under the user's uid and replaces
 * the "account" service with a plugin that only registers AccountHttpService. It then shows the
 * dialog on a bare activity and polls the main looper until rows appear or a deadline passes.
 * Finally it checks each row's name and expiry text.
 */
package com.netease.android.cloudgame.plugin.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.res2.ServiceLocator;
import appserver.AppServer;
import appserver.AppServerRule;

/** Job 33: the Mine tab's PC time dialog lists the user's free-time grants with the time left of each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PcTimeLeftDialogTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The service the dialog looks up under "account", as the account plugin registers it. */
    public static class Plugin extends app.res2.PluginBase {
        @Override
        public void install() {
            // Installs a fresh AccountHttpService, and uninstall removes it, so nothing is shared
            // with other tests.
            registerService(AccountHttpService.class, new AccountHttpService());
        }

        @Override
        public void uninstall() {
            unregisterService(AccountHttpService.class);
        }
    }

    @After
    public void tearDown() {
        // Removes the plugin so that later tests can register their own service under "account".
        ServiceLocator.INSTANCE.unregister("account");
    }

    @Test
    public void listsTheGrantsWithTheirTimeLeft() throws Exception {
        String uid = server.signIn("13600136000");
        // computeIfAbsent creates this uid's grant list on first use; the grant added here is the
        // one row the dialog should show.
        server.state().pcFreeTime.computeIfAbsent(uid, k -> new java.util.ArrayList<>())
                .add(AppServer.obj("name", "新人礼包", "expire_date", "2026-12-31", "time_left", 5400));
        // Clears whatever holds the key before registering the plugin, since register expects to
        // fill an empty key.
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.register("account", Plugin.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PcTimeLeftDialog dialog = new PcTimeLeftDialog(activity);
        dialog.show();
        LinearLayout rows = dialog.findViewById(IdRes.pcTimeLeftContainer);
        // The loop gives the request up to 30 seconds of real time. Each pass advances the main
        // looper 100 ms and sleeps 10 ms of real time, so answers from background threads can
        // arrive. The loop ends as soon as a row exists, and the assertions below report a timeout
        // as a wrong count.
        long end = System.currentTimeMillis() + 30_000;
        while (rows.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One seeded grant gives exactly one row, whose name and expiry fields carry the seeded
        // values unchanged.
        assertEquals(1, rows.getChildCount());
        assertEquals("新人礼包", ((TextView) rows.getChildAt(0).findViewById(IdRes.pcTimeLeftName)).getText().toString());
        assertEquals("2026-12-31", ((TextView) rows.getChildAt(0).findViewById(IdRes.pcTimeLeftExpireDate)).getText().toString());
    }
}
