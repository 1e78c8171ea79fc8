/*
 * Builds the practice view of SheetMusicPerformView from a score JSON on a PlayActivity. It drives
 * the view's KeyContainerView by sending touch-downs to key views and reading which keys are
 * selected. The Gaming and Sheet plugins register their ContextPluginComponent services, and
 * PlayActivity supplies a GameSession through RunningContexts, so the view has a game session on
 * its context. The tests cover moving on after the right key, a wrong key leaving the bar lit, and
 * a chord that counts only when its keys come close together in time and not when one key is
 * repeated.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.activityresult.ApplicationHolder;
import app.plugin.spi.ContextPluginComponent;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.service.GamingService;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicGamingService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.KeyContainerView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.PerformMode;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicPerformView;
import com.netease.android.cloudgame.utils.JsonUtil;

import java.time.Duration;

import model.SheetMusic;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;
import push.PushPlugin;

/** Job 118: practising a sheet over the game lights the bar's keys, and only the right keys, pressed together, move on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicPerformTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The play screen: its context hands over the game session. */
    public static class PlayActivity extends FragmentActivity implements RunningContexts.RunningContextProvider {
        /**
         * The session is created once per activity instance, and get returns that same object on
         * every call.
         */
        private final GameSession session = RunningContexts.createRunningContext();

        @Override
        public GameSession get() {
            return session;
        }
    }

    /**
     * Gaming and Sheet each register one ContextPluginComponent under their own key. The Before
     * method registers gaming before sheetmusic, and tearDown removes them in the reverse order.
     */
    public static final class Gaming extends PluginBase {
        @Override
        public void install() {
            registerService(ContextPluginComponent.class, new GamingService());
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    public static final class Sheet extends PluginBase {
        @Override
        public void install() {
            registerService(ContextPluginComponent.class, new SheetMusicGamingService());
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class); // the sheet view model keeps the key size per user
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("sheetmusic", Sheet.class);
    }

    @After
    public void tearDown() {
        // Unregisters the keys in the reverse of the order used in the Before method.
        for (String key : new String[]{"sheetmusic", "gaming", "account", "report", "push"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    /** The practice page of a sheet of the given score, on the play screen: its key overlay. */
    private KeyContainerView practice(String score) throws InterruptedException {
        server.signIn("13800000118");
        // The score is embedded as a JSON string inside the sheet JSON, so its quotes are escaped
        // first. The id, bpm and beat_size are the same for every test.
        SheetMusic sheet = JsonUtil.fromJson("{\"id\":\"m1\",\"bpm\":120,\"beat_size\":4,\"score\":\""
                + score.replace("\"", "\\\"") + "\"}", SheetMusic.class);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Setting the view as content attaches it to the activity window before find searches it
        // for the key overlay.
        SheetMusicPerformView view = new SheetMusicPerformView(activity, null, sheet, PerformMode.PRACTICE);
        activity.setContentView(view);
        return find(view);
    }

    @Test
    public void practiceLightsTheBarsKeysAndTheRightKeyMovesOn() throws InterruptedException {
        // Both beats with notes, 1 and 3, fall in the first bar of four. At first only key 2, from
        // beat 1, is lit.
        KeyContainerView keys = practice("[{\"index\":1,\"notes\":[2]},{\"index\":3,\"notes\":[1,3]}]");
        assertEquals("2", litKeys(keys)); // the first bar with notes
        press(keys, 1);
        assertEquals("2", litKeys(keys)); // a wrong key changes nothing
        press(keys, 2);
        assertEquals("", litKeys(keys)); // the bar is played: its keys go out while the list moves on
    }

    @Test
    public void aChordCountsOnlyWhenItsKeysComeTogether() throws InterruptedException {
        KeyContainerView keys = practice("[{\"index\":0,\"notes\":[1,3]}]");
        press(keys, 1);
        // Advancing the main looper by 100 ms puts the two presses further apart than keys may be
        // and still count as one chord.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        press(keys, 3);
        assertEquals("1,3", litKeys(keys)); // 100 ms apart: two presses, not a chord
        press(keys, 1);
        assertEquals("", litKeys(keys)); // the last two presses, 3 and 1, came together
    }

    @Test
    public void oneKeyPressedTwiceIsNotTheChord() throws InterruptedException {
        KeyContainerView keys = practice("[{\"index\":0,\"notes\":[1,3]}]");
        press(keys, 1);
        press(keys, 1);
        assertEquals("1,3", litKeys(keys)); // key 3 was never pressed
    }

    /**
     * Sends only ACTION_DOWN, with no UP, at local point (1,1) to the child for the note, so note
     * n maps to child n-1. Both timestamps are the current uptime, which the looper idling in the
     * tests moves forward.
     */
    private static void press(KeyContainerView keys, int note) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0);
        keys.getChildAt(note - 1).dispatchTouchEvent(down);
        down.recycle();
    }

    /**
     * Lists the 1-based numbers of the selected keys among the first 15 children, joined by
     * commas. So "" means no key is lit and "1,3" means keys 1 and 3 are lit.
     */
    private static String litKeys(KeyContainerView keys) {
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            if (keys.getChildAt(i).isSelected()) lit.append(lit.length() == 0 ? "" : ",").append(i + 1);
        }
        return lit.toString();
    }

    /**
     * Depth-first search for the first KeyContainerView under the given view, or null when there
     * is none.
     */
    private static KeyContainerView find(View view) {
        if (view instanceof KeyContainerView) return (KeyContainerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyContainerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
