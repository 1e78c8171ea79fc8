/*
 * Opens the queue result dialog over a plain AppCompatActivity and reads the ahead-count text in
 * its title. Setup signs in and registers the push, report, account, gaming and ad plugins in the
 * shared ServiceLocator, and tearDown removes them so no registration carries into later tests.
 * The check builds the expected text from the same string resource, so it tests the count and its
 * cap, not the wording.
 */
package com.netease.android.cloudgame.gaming.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.api.push.data.DataQueueStatus;
import com.netease.android.cloudgame.gaming.GamingPlugin;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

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
import app.ad.NoAdPlugin;
import app.res2.ServiceLocator;
import app.resources.ViewIds;
import appserver.AppServerRule;
import push.PushPlugin;
import resources.R;

/** Queue for a game (job 41): the queue dialog shows how many wait ahead, at most "999+". */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameQueueResultDialogTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * ServiceLocator.INSTANCE is a single shared object, so these registrations stay in place
     * until tearDown removes them.
     */
    @Before
    public void setUp() throws Exception {
        server.signIn("13800138051");
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("gaming", GamingPlugin.class);
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
    }

    @After
    public void tearDown() {
        // Removes the keys in the reverse of the order they were registered.
        for (String key : new String[]{"ad", "gaming", "account", "report", "push"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    /**
     * Builds a queue status for game g1 with the given ranking, shows the dialog, reads its title
     * and dismisses it, so each call leaves no dialog on screen.
     */
    private String aheadShown(AppCompatActivity home, int ranking) {
        DataQueueStatus status = new DataQueueStatus();
        status.gameCode = "g1";
        status.gameType = "mobile";
        status.ranking = ranking;
        GameQueueResultDialog dialog = new GameQueueResultDialog(home, status);
        dialog.show();
        // Idles the main looper so the dialog's views are filled in before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The ahead count is shown in the view with id groupTitleText.
        String shown = ((TextView) dialog.findViewById(ViewIds.groupTitleText)).getText().toString();
        dialog.dismiss();
        return shown;
    }

    @Test
    public void rankingIsShownAndCappedAt999() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals(home.getString(R.string.gaming_queue_front_count, "12"), aheadShown(home, 12));
        // A ranking of 12 is shown as "12", while 1500 is above 999 and is shown as "999+".
        assertEquals(home.getString(R.string.gaming_queue_front_count, "999+"), aheadShown(home, 1500));
    }
}
