/*
 * Builds the PC menu view inside a Robolectric activity that supplies a game session, with a
 * plugin under "livegame" whose room reports no live room. The test finds the ball among the
 * menu's direct children and clicks it. It checks that the menu root shows and the ball hides,
 * then clicks the root and checks the reverse. The registration lives in the shared ServiceLocator
 * singleton, so tearDown has to remove it.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;

import app.activityresult.ApplicationHolder;
import app.contract.PresenterProvider;
import app.contract.RoomApi;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import app.resources.ViewIds;

/** Job 56 on a PC game: the floating ball opens the in-game menu with its settings; a tap outside closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class MenuViewTest {

    /**
     * The activity holds one session, created when the activity object is built, and every get
     * call hands out that same session.
     */
    public static class PlayActivity extends Activity implements RunningContexts.RunningContextProvider {
        private final GameSession session = RunningContexts.createRunningContext();

        @Override
        public GameSession get() {
            return session;
        }
    }

    /** No live room is open: the room answers nothing. */
    public static final class NoLiveRoom extends PluginBase {
        @Override
        public void install() {
            // Calls returning a primitive boolean get a boxed false, because a proxy handler that
            // returns null for a primitive return type makes the call throw NullPointerException;
            // every other call returns null.
            RoomApi room = (RoomApi) Proxy.newProxyInstance(RoomApi.class.getClassLoader(), new Class<?>[]{RoomApi.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : null);
            // Whatever method is called on the provider, it returns the same room proxy built
            // above.
            registerService(PresenterProvider.class, (PresenterProvider) Proxy.newProxyInstance(PresenterProvider.class.getClassLoader(),
                    new Class<?>[]{PresenterProvider.class}, (proxy, method, args) -> room));
        }

        @Override
        public void uninstall() {
        }
    }

    @After
    public void tearDown() {
        // Without this the plugin would stay registered for later tests that share the singleton.
        ServiceLocator.INSTANCE.unregister("livegame");
    }

    @Test
    public void theBallOpensTheMenuAndATapBesideItClosesIt() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("livegame", NoLiveRoom.class);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        MenuView menu = new MenuView(activity, null);
        activity.setContentView(menu);
        // Runs the main looper's queued and delayed work over ten seconds of Robolectric clock
        // time, so work posted while the menu was attached has run before the search below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        BallView ball = null;
        // Only direct children are searched, and if several were balls the last one would win.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof BallView) ball = (BallView) menu.getChildAt(i);
        }
        assertNotNull(ball);
        ball.notifyClick();
        View root = menu.findViewById(ViewIds.menu_root);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.GONE, ball.getVisibility());
        // Finding a settings control inside the opened menu shows that its content is in the view
        // tree.
        assertNotNull(menu.findViewById(ViewIds.menu_high_fps_switch));

        // The root itself is clicked, not any of the controls inside it.
        root.performClick();
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }
}
