/*
 * Starts a play activity whose session is wrapped in a dynamic proxy that records every sendSignal
 * call, and lays a MenuView over it. A payment event posted on the global event bus must start
 * GamePayActivity, with the referrer as "url" and the pay link as "replaceUrl". Pressing back on
 * that page without paying must send signal "134" to the game with a Base64 body of {"code":10},
 * and the second test checks that tearing the page down afterwards sends that signal only once.
 * The livegame service is registered for each test and removed in tearDown.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.utils.GamePayActivity;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;

/**
 * Job 55 on a PC game: the game's pay request opens the pay page with the order; leaving the page
 * unpaid tells the game the payment failed (code 10), and nothing counts as paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class InGamePaymentTest {

    /** The play screen; its session's signals to the game are recorded. */
    public static class PlayActivity extends Activity implements RunningContexts.RunningContextProvider {
        /**
         * Each entry is the argument array of one sendSignal call, stored as a list.
         */
        final List<List<Object>> signals = new ArrayList<>();
        /**
         * The real session does the actual work; the proxy only observes calls on their way to it.
         */
        private final GameSession real = RunningContexts.createRunningContext();
        /**
         * java.lang.reflect.Proxy works only with interfaces, so GameSession is an interface here.
         */
        private final GameSession session = (GameSession) Proxy.newProxyInstance(GameSession.class.getClassLoader(),
                new Class<?>[]{GameSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendSignal")) {
                        // args[0] is the varargs array that sendSignal takes, so the signal name
                        // comes first, followed by its payload.
                        signals.add(Arrays.asList((Object[]) args[0]));
                    }
                    // Every method, sendSignal included, is still forwarded to the real session,
                    // so the session behaves as it would without the proxy.
                    return method.invoke(real, args);
                });

        @Override
        public GameSession get() {
            // Hands out the proxy, so every signal the menu sends through this screen's session is
            // recorded.
            return session;
        }
    }

    @After
    public void tearDown() {
        // Removes the livegame registration so it does not leak into other tests through the
        // shared locator.
        ServiceLocator.INSTANCE.unregister("livegame");
    }

    /**
     * NO_WRAP keeps line breaks out of the encoded text, so the expected payloads can be compared
     * as exact strings.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void payRequestOpensThePayPageAndLeavingItUnpaidTellsTheGame() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("livegame", MenuViewTest.NoLiveRoom.class);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The MenuView needs a host that provides a session, which is why it is put in
        // PlayActivity.
        activity.setContentView(new MenuView(activity, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // what the session posts for the game's input "106 <order>"
        EventBuses.globalBus.post(new MenuHandler.PaymentEvent(
                base64("{\"method\":\"payH5\",\"data\":\"http://127.0.0.1/pay?order=o1\",\"referrer\":\"http://127.0.0.1/game\"}")));
        // The payment event must start an activity at once, so its intent is the next started one.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/game", page.getStringExtra("url"));
        assertEquals("http://127.0.0.1/pay?order=o1", page.getStringExtra("replaceUrl"));

        // Builds the pay page from the captured intent, so it gets the same extras the menu gave
        // it.
        ActivityController<GamePayActivity> pay = Robolectric.buildActivity(GamePayActivity.class, page).setup();
        pay.get().onBackPressed();
        // The first recorded signal must be the failure report: "134" with the encoded
        // {"code":10}.
        assertEquals(Arrays.asList("134", base64("{\"code\":10}")), activity.signals.get(0));
    }

    @Test
    public void leavingThePayPageTellsTheGameOnce() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("livegame", MenuViewTest.NoLiveRoom.class);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        activity.setContentView(new MenuView(activity, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        EventBuses.globalBus.post(new MenuHandler.PaymentEvent(
                base64("{\"method\":\"payH5\",\"data\":\"http://127.0.0.1/pay?order=o1\",\"referrer\":\"http://127.0.0.1/game\"}")));

        ActivityController<GamePayActivity> pay = Robolectric.buildActivity(GamePayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        pay.get().onBackPressed();
        // Runs the page through the rest of its lifecycle after back was pressed, so a second
        // report on finish or destroy would be counted.
        pay.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts only "134" signals, since the session may send other signals too.
        assertEquals(1, activity.signals.stream().filter(s -> "134".equals(s.get(0))).count());
    }
}
