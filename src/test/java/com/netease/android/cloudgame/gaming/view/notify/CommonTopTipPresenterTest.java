/*
 * Drives the top tip presenter through the global event bus. The presenter is attached to a frame
 * container and tip events are posted to it. The Robolectric main looper clock then decides when
 * the tip view leaves the container. One test checks the action button and the timed removal; the
 * other checks two tips posted back to back.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.gameevent.RunningTipsEvent;
import app.resources.ViewIds;

/** In-game notices (job 52): a running tip shows at the top of the game for its duration, then goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CommonTopTipPresenterTest {

    @Test
    public void runningTipShowsForItsDuration() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CommonTopTipPresenter presenter = new CommonTopTipPresenter(activity, container);
        // The presenter is attached before any post so that it receives the events, and each test
        // detaches it at the end.
        presenter.onAttach();

        EventBuses.globalBus.post(new RunningTipsEvent("cloud PC shared", 3000));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(container, presenter.getTipView().getParent());
        // Once queued work has run, the tip view sits in the container and shows the posted text.
        assertEquals("cloud PC shared", ((TextView) presenter.getTipView().findViewById(ViewIds.tipText)).getText().toString());
        ((Button) presenter.getTipView().findViewById(ViewIds.actionButton)).performClick();
        assertNull("without a listener the button dismisses the tip", presenter.getTipView().getParent());

        EventBuses.globalBus.post(new RunningTipsEvent("again", 3000));
        // At 2900 ms the tip is still inside its 3000 ms duration and stays; another 200 ms makes
        // 3100 ms and it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertSame(container, presenter.getTipView().getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(presenter.getTipView().getParent());
        presenter.onDetach();
    }

    @Test
    public void aTipArrivingWhileOneShowsStillGoesAfterItsDuration() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CommonTopTipPresenter presenter = new CommonTopTipPresenter(activity, container);
        presenter.onAttach();

        EventBuses.globalBus.post(new RunningTipsEvent("first", 3000));
        // Both tips are posted at the same clock time with no idle between them, so both durations
        // end at 3000 ms; at 3100 ms the view must be out of the container, and the second tip
        // must not keep it longer.
        EventBuses.globalBus.post(new RunningTipsEvent("second", 3000));
        // There is no idle before this check, so the view must be added within the post call
        // itself.
        assertSame(container, presenter.getTipView().getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(presenter.getTipView().getParent());
        presenter.onDetach();
    }
}
