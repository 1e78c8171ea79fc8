/*
 * Drives the exchange history and Q&A screens against the fake server held by the rule. Each test
 * signs in, seeds server state, builds the activity with Robolectric, then calls listOf, which
 * waits until the screen's first RecyclerView holds the expected number of rows. The history test
 * also lays the list out so that it can read the first row's text.
 */
package com.netease.android.cloudgame.plugin.profit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import appserver.AppServerRule;
import appserver.State;

/** Job 116: the exchange history lists the user's own exchanges newest first; the Q&A screen lists the rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ExchangeScreensTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void historyListsOwnExchangesNewestFirst() throws Exception {
        server.signIn("13300133001");
        server.signIn("13300133000");
        State state = server.state();
        state.addTransfer(state.account("86", "13300133000"), "兑换时长", 100, "success");
        state.addTransfer(state.account("86", "13300133000"), "兑换现金", 500, "await_audit");
        state.addTransfer(state.account("86", "13300133001"), "other", 1, "success");
        // Three transfers are seeded but only two rows are expected, so the other account's
        // transfer must stay out of the list.
        RecyclerView list = listOf(Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get(), 2);
        // RecyclerView binds view holders only during layout, so without measure and layout the
        // lookup below would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The transfer added second (500, await_audit) must be at position 0, since the newest
        // comes first.
        assertTrue(((TextView) first.itemView).getText().toString().startsWith("兑换现金  -500  await_audit"));
    }

    @Test
    public void qaListsTheRules() throws Exception {
        server.signIn("13300133002");
        server.state().transferRules.add("Q: 多久到账? A: 三个工作日内");
        server.state().transferRules.add("Q: 最低兑换? A: 1000 星币");
        // No further check is needed, because listOf asserts that the two rules give exactly two
        // rows.
        listOf(Robolectric.buildActivity(ExchangeQAActivity.class).setup().get(), 2);
    }

    /**
     * Polls up to 500 times with a 10 ms sleep each (about 5 s), stopping early once the count
     * reaches expected. The final assert needs exact equality, so too many rows fails as well as
     * too few.
     */
    private RecyclerView listOf(Activity screen, int expected) throws InterruptedException {
        RecyclerView list = findList(screen.getWindow().getDecorView());
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < expected; i++) {
            Thread.sleep(10);
            // Runs the tasks queued on the main looper since the last pass, so that results posted
            // back to the screen can reach the adapter.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Depth-first search that checks the view itself before its children, in child index order. It
     * returns the first RecyclerView met, or null if the tree has none.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
