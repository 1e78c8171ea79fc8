/*
 * Seeds two games on the local server, registers the report and search plugins, and attaches a
 * SearchHintPresenter to a bare TextView. The test then advances the main looper clock in 3-second
 * steps to check that the hint cycles through the names in order, wraps back to the first, and
 * stops changing once the presenter is detached.
 */
package search;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.presenter.SearchHintPresenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ServiceLocator;
import appserver.AppServerRule;

/**
 * Search entry and hints (job 96): the game tab's search bar shows the server's keyword hints one
 * after another, every three seconds, through the "search" plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SearchHintTest {
    /**
     * Runs the server for each test; state() seeds the data it answers with.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Both plugins are registered in the test body, so they are removed here even when an
     * assertion fails.
     */
    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("search");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void hintsTakeTurnsInTheSearchBar() throws Exception {
        server.state().putGame("g1", "genshin", "mobile");
        server.state().putGame("g2", "starrail", "pc");
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class); // the hints shown are reported
        ServiceLocator.INSTANCE.register("search", SearchPlugin.class);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        TextView bar = new TextView(activity);

        SearchHintPresenter presenter = new SearchHintPresenter(activity, bar);
        presenter.onAttach();
        // The first hint appears only after the server responds, so the test waits for any text at
        // all.
        server.idleUntil(() -> bar.getText().length() > 0);
        assertEquals("genshin", bar.getText().toString());

        // Advances the looper's clock by 3 s and runs the tasks that fall due, so each step moves
        // exactly one hint forward.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("starrail", bar.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With two hints, the second step wraps back to the first.
        assertEquals("genshin", bar.getText().toString());

        presenter.onDetach();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Text unchanged after a further 3 s shows that detaching stopped the rotation.
        assertEquals("genshin", bar.getText().toString());
    }
}
