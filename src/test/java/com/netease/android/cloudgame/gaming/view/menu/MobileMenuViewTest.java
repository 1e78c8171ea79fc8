/*
 * Builds the mobile menu in an activity that hands out a secondary running context and opens the
 * menu through its ball. It then checks the quality panel's visibility and the selection that
 * follows a resolution event on the global bus. Last, it checks that picking a quality closes the
 * panel again.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.activityresult.ApplicationHolder;
import app.resources.ViewIds;

/** Jobs 56 and 57 on a mobile game: the floating ball opens the quality menu, which follows the stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class MobileMenuViewTest {

    /** A play screen: it hands its views the mobile session, as the mobile play activity does. */
    public static class PlayActivity extends Activity implements RunningContexts.RunningContextProvider {
        private final GameSession session = RunningContexts.createSecondaryRunningContext();

        @Override
        public GameSession get() {
            return session;
        }
    }

    /**
     * Searches direct children only and returns the first ball or null; a null makes the caller's
     * assertNotNull fail.
     */
    private static BallView findBall(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BallView) {
                return (BallView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theBallOpensTheQualityMenuWhichShowsTheStreamQualityAndClosesOnAChoice() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        MobileMenuView menu = new MobileMenuView(activity, null);
        activity.setContentView(menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        BallView ball = findBall(menu);
        assertNotNull(ball);
        ball.notifyClick();
        View high = menu.findViewById(ViewIds.quality_high);
        // The panel is taken as the grandparent of the high-quality option, so this depends on the
        // option sitting exactly two levels below the panel; another nesting makes the checks read
        // a different view.
        View panel = (View) high.getParent().getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, ball.getVisibility());

        // The selection checks follow with no looper idle, so the event must take effect inside
        // the post call itself: "high" selects the high option and leaves the low one unselected.
        EventBuses.globalBus.post(new MobileMenuHandler.MobileResolutionEvent("high"));
        assertTrue(high.isSelected());
        assertFalse(menu.findViewById(ViewIds.quality_low).isSelected());

        // Choosing the middle option, which is not the selected one, still closes the panel and
        // brings the ball back.
        menu.findViewById(ViewIds.quality_middle).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }
}
