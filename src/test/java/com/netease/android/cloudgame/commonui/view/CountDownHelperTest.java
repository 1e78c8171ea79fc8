/*
 * Checks CountDownHelper's tick order, pause and resume, using Robolectric's paused main looper to
 * advance time. Counting from 3 with a 1000 ms step gives "tick 3" at start and "tick 2" after one
 * second. A pause then leaves 2. Restarting re-announces "tick 2", then gives "tick 1" and
 * "finish" a second apart, and counting stops.
 */
package com.netease.android.cloudgame.commonui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The seconds countdown behind the SMS resend button and the queue-success dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountDownHelperTest {

    @Test
    public void ticksDownToFinish_andPauseKeepsTheRest() {
        List<String> events = new ArrayList<>();
        // The helper is built on a plain view from the application context; no window or layout is
        // needed for the ticks.
        CountDownHelper helper = new CountDownHelper(new View(RuntimeEnvironment.getApplication()));
        helper.setListener(new CountDownHelper.CountDownListener() {
            @Override
            public void onTick(int remaining) {
                events.add("tick " + remaining);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        helper.setCount(3);
        // The first tick, 3, is sent at start before any time passes, which is why "tick 3" leads
        // the list.
        helper.start(1000L);
        // Advancing the clock 1000 ms runs exactly one more step, giving "tick 2".
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        helper.pause();
        assertFalse(helper.isCountingDown());
        // Pausing after "tick 2" keeps 2 as the remaining count.
        assertEquals(2, helper.getPausedRemaining());

        // Resuming starts from the kept 2 and announces it again, which is why "tick 2" appears
        // twice.
        helper.start(1000L);
        assertTrue(helper.isCountingDown());
        // 5000 ms is more than the two steps left, so the list shows that nothing follows
        // "finish".
        ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("tick 3", "tick 2", "tick 2", "tick 1", "finish"), events);
        assertFalse(helper.isCountingDown());
    }
}
