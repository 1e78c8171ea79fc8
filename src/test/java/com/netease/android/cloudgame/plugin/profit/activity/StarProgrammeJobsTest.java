/*
 * Runs MyProfitActivity against the fake server. Each test signs in through signedIn, which also
 * resets and re-registers the account, report and push services. It then seeds a Superstar balance
 * for the uid and waits for the coin label to show it before clicking. runUntil advances the main
 * looper in 100 ms steps with short real sleeps until a condition holds or a deadline passes, and
 * shown builds on it to wait for a view to become visible. tearDown drops the same three services
 * after each test, so that registrations do not leak into the next one.
 */
package com.netease.android.cloudgame.plugin.profit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.State;
import push.PushPlugin;
import cash.exchange.AwardListDialog;
import cash.exchange.TimeExchangeDialog;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudpc.R;
import res.IdRes;

/**
 * The star programme from "/profit/MyProfitActivity": joining it (job 113), the member's coins
 * (114) and exchanging them for free time within the balance, or for cash only past the threshold (115).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StarProgrammeJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("push");
    }

    private String signedIn(String phone) throws Exception {
        String uid = server.signIn(phone);
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // Clears any earlier registration of the three names before they are registered again.
        tearDown();
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        return uid;
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        runUntil(done, 30_000);
    }

    /**
     * Returns quietly on timeout, so callers assert afterwards. Each pass moves the looper clock
     * 100 ms but sleeps only 10 ms of real time, so a 30_000 ms limit bounds real time, not looper
     * time.
     */
    private static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * After a timeout only existence is asserted, so a view that is present but hidden still
     * passes here.
     */
    private static View shown(MyProfitActivity screen, int id) throws InterruptedException {
        runUntil(() -> {
            View v = screen.findViewById(id);
            return v != null && v.isShown();
        });
        View v = screen.findViewById(id);
        assertNotNull(v);
        return v;
    }

    @Test
    public void timeExchangeSpendsCoinsWithinTheBalance() throws Exception {
        String uid = signedIn("13500135001");
        State.Superstar star = new State.Superstar();
        star.availableCoins = 120;
        server.state().superstars.put(uid, star);
        // setup() takes the activity through create, start and resume, so it starts loading the
        // profile straight away.
        MyProfitActivity screen = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        TextView coins = (TextView) shown(screen, IdRes.subtitleText);
        runUntil(() -> coins.getText().toString().startsWith("120"));
        assertTrue(coins.getText().toString().startsWith("120 可用星币"));

        shown(screen, IdRes.secondaryButton).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof TimeExchangeDialog);
        Dialog exchange = ShadowDialog.getLatestDialog();
        LinearLayout pc = exchange.findViewById(R.id.pc_opt_container);
        pc.getChildAt(1).performClick(); // 450 coins: more than the balance, not picked
        exchange.findViewById(R.id.commit).performClick(); // nothing picked: nothing sent
        pc.getChildAt(0).performClick(); // 100 coins
        exchange.findViewById(R.id.commit).performClick();
        // 120 − 100 leaves 20, which shows that only the 100-coin option was spent.
        runUntil(() -> star.availableCoins == 20);
        assertEquals(20, star.availableCoins);
        // Exactly one PC free-time grant for the uid shows that the rejected 450 click and the
        // empty commit sent nothing.
        assertEquals(1, server.state().pcFreeTime.get(uid).size());
        runUntil(() -> !exchange.isShowing());
        assertFalse(exchange.isShowing());
    }

    @Test
    public void cashBelowTheThresholdOpensNoDialog() throws Exception {
        String uid = signedIn("13500135002");
        State.Superstar star = new State.Superstar();
        star.availableCoins = 300;
        server.state().superstars.put(uid, star);
        MyProfitActivity screen = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        TextView coins = (TextView) shown(screen, IdRes.subtitleText);
        runUntil(() -> coins.getText().toString().startsWith("300"));
        // Kept so that an identity check after the click can show that no newer dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        shown(screen, IdRes.actionButton).performClick();
        // A condition that is never true makes this run for the full 1000 ms, giving the reply
        // time to arrive before the checks.
        runUntil(() -> false, 1000); // the transfer info's answer
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // No cash status is recorded for the account, so no cash exchange reached the server for
        // the 300-coin balance.
        assertNull(server.state().lastCashStatus(server.state().accountByUid(uid)));
    }
}
