/*
 * Drives AutoHideController with touches while the hide-floating-ball preference is on, and
 * records each visibility it reports to its listener. An unconsumed move hides the ball at once
 * and shows it again between 400 and 600 ms later. A consumed press keeps it hidden until the
 * release, after which the same delay shows it.
 */
package com.netease.android.cloudgame.gaming.Input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 60: with "hide the floating ball" on, touching the game hides the ball until the touches stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoHideControllerTest {

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
    }

    @Test
    public void aTouchHidesTheBallWhichComesBackAfterTheDelayOrAfterAHeldKeyIsReleased() {
        // CGApp is set up before the preference is written.
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        MenuHandler.GamingPrefs.setHideFloatingBall(RuntimeEnvironment.getApplication(), true);
        AutoHideController controller = new AutoHideController(false);
        List<Boolean> ballShown = new ArrayList<>();
        // The listener gets true for shown and false for hidden, in call order.
        controller.setListener(ballShown::add);
        Looper looper = Looper.getMainLooper();

        controller.dispatchTouch(touch(MotionEvent.ACTION_MOVE), false);
        assertEquals(List.of(false), ballShown);
        // At 400 ms the ball is still hidden and by 600 ms it is back, so the delay lies in that
        // range.
        shadowOf(looper).idleFor(Duration.ofMillis(400));
        assertEquals(List.of(false), ballShown);
        shadowOf(looper).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(false, true), ballShown);

        // A press on a control (consumed by the overlay) holds the ball hidden until it is released.
        ballShown.clear();
        controller.dispatchTouch(touch(MotionEvent.ACTION_DOWN), true);
        shadowOf(looper).idleFor(Duration.ofMillis(3000));
        assertEquals(List.of(false), ballShown);
        // The release reports hidden again, then the show follows after the delay, giving false,
        // false, true.
        controller.dispatchTouch(touch(MotionEvent.ACTION_UP), true);
        shadowOf(looper).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(false, false, true), ballShown);
        controller.destroy();
    }
}
