/*
 * Shows a 50 by 50 float window at a start x and checks where it rests after a second of main
 * looper time. Near the left edge it ends at 0, and near the right edge at screen width minus its
 * width.
 */
package com.netease.android.cloudgame.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 134's float window: shown at a spot, it slides to the nearer side edge of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class FloatDragDropWindowTest {

    private static int droppedX(int startX) {
        FloatDragDropWindow window = new FloatDragDropWindow(RuntimeEnvironment.getApplication(), false);
        window.show(new View(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(50, 50));
        window.setPosition(new Point(startX, 100));
        // Advances the looper clock so the slide to the edge runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int x = window.getPosition().x;
        // Dismissed so each call starts with a new, unshown window.
        window.dismiss();
        assertFalse(window.isShowing());
        return x;
    }

    @Test
    public void windowSlidesToTheNearerEdge() {
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, droppedX(60));
        // A start at width minus 80 is 80 from the right edge; a resting x of width minus 50 puts
        // the 50-wide window flush with that edge.
        assertEquals(screenWidth - 50, droppedX(screenWidth - 80));
    }
}
