package start;

import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.android.arouter.launcher.ARouter;
import android.view.ViewGroup;
import android.view.View;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

import app.contract.UserInfoService;
import app.login.LoginStore;
import appserver.AppServerRule;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;

import com.netease.android.cloud.push.PushService;
import com.netease.android.cloudgame.AppCoreManager;
import com.netease.android.cloudgame.HomeDataManager;
import com.netease.android.cloudgame.crash.CrashMonitor;
import com.netease.android.cloudgame.activity.FragmentTabs;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.nimlib.sdk.ImServer;
import com.netease.android.cloudgame.api.ad.SplashAdHelper;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudpc.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * For tests that start the app through its own Application (with @LazyApplication ON, and
 * @GraphicsMode NATIVE, which gives them a sandbox of their own apart from the other tests). The
 * plugin registry and the login store are static: the app starts as a fresh install (its own
 * plugins, nobody signed in); after the test the screens it reached are closed, its push stopped, its
 * plugins uninstalled, and the registry, login store and crash handler put back as they were.
 */
public class AppProcessRule extends ExternalResource {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Object, Object> savedPlugins = new LinkedHashMap<>();
    private Object savedLoginStore;
    private Thread.UncaughtExceptionHandler savedCrashHandler;
    private ServiceController<PushService> push;

    @Override
    protected void before() throws Exception {
        StartProgram.loadGraphics(); // as the start does, before the app runs
        savedPlugins.putAll(plugins());
        plugins().clear();
        savedCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        savedLoginStore = loginStore().get(null);
        loginStore().set(null, null);
        FragmentTabs.INSTANCE.setCurrentFragmentId(FragmentId.GAME); // a new process opens on the first tab
        Field displays = SplashAdHelper.class.getDeclaredField("splashDisplays"); // and holds no opening content yet
        displays.setAccessible(true);
        displays.set(null, null);
        HomeDataManager.INSTANCE.setTabList(null); // nor the Game tab's tabs an earlier start fetched in advance
        HomeDataManager.INSTANCE.setNoticeList(null); // nor its notices
        Field router = ARouter.class.getDeclaredField("hasInit"); // nor its router, which the start sets up on this app (a route opened without a screen starts from it)
        router.setAccessible(true);
        router.set(null, false);
    }

    @Override
    protected void after() {
        try {
            for (ActivityController<? extends Activity> screen : screens) {
                screen.pause().stop().destroy();
            }
            // The process ends: its push socket stops reconnecting with this test's account (a later
            // test's push server would sign its user out), and its crash monitor stops taking crashes
            // of other tests' threads as this app's.
            if (plugins().containsKey("push")) {
                ServiceLocator.getService("push", IUIPushService.class).stop();
            }
            if (push != null) {
                push.destroy();
            }
            Thread.setDefaultUncaughtExceptionHandler(savedCrashHandler);
            ImServer.logout(); // and its IM client (a next test's app would take itself as signed in to IM)
            List<Object> keys = new ArrayList<>(plugins().keySet());
            Collections.reverse(keys);
            for (Object key : keys) {
                ServiceLocator.INSTANCE.unregister((String) key);
            }
            plugins().clear();
            plugins().putAll(savedPlugins);
            loginStore().set(null, savedLoginStore);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screens the intent leads to (StartProgram.follow); the one it stays on, shown. */
    public Activity follow(Intent next) throws Exception {
        ActivityController<? extends Activity> screen = StartProgram.follow(next);
        screens.add(screen);
        return screen.get();
    }

    /** Starts the screen the intent names, shown, and only it. */
    public Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Hands an intent the app started to the screens this rule started, as Android does for the launch mode the
     * manifest gives its screen: the topmost running screen of that class, when CLEAR_TOP (or singleTask) closes the
     * screens above it or it is on top, takes it in onNewIntent unless its mode is standard without SINGLE_TOP; a
     * standard one that CLEAR_TOP reaches is closed too. Else a new screen is made. The screen that shows it.
     */
    public Activity deliver(Intent intent) throws Exception {
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean reuse = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        List<ActivityController<? extends Activity>> running = new ArrayList<>(screens);
        running.removeIf(screen -> screen.get().isFinishing());
        int at = running.size() - 1;
        while (at >= 0 && !running.get(at).get().getClass().getName().equals(info.name)) {
            at--;
        }
        if (at >= 0 && (clearTop || reuse && at == running.size() - 1)) {
            // what CLEAR_TOP closes: the screens above it, and a standard one itself
            for (ActivityController<? extends Activity> above : running.subList(reuse ? at + 1 : at, running.size())) {
                above.pause().stop().destroy();
                screens.remove(above);
            }
            if (reuse) {
                running.get(at).newIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();
                return running.get(at).get();
            }
        }
        return open(intent);
    }

    /**
     * Turns the device to the qualifiers given (as "+land") for a running screen this rule started, as
     * Android does for the orientation a screen asks: the screen is made again or told of the change;
     * the screen then shown.
     */
    public Activity turn(Activity running, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == running) {
                screen.configurationChange();
                shadowOf(Looper.getMainLooper()).idle();
                return screen.get();
            }
        }
        throw new IllegalArgumentException("not started by this rule: " + running);
    }

    /**
     * Starts the app from its launcher through the first run's privacy consent, whose set-up runs as in a
     * new process; the main screen it reaches.
     */
    public Activity startToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process has not run its privacy-gated set-up yet (an earlier test's app may have).
        Field privacyHandled = AppCoreManager.class.getDeclaredField("privacyHandled");
        privacyHandled.setAccessible(true);
        privacyHandled.set(AppCoreManager.INSTANCE, false);
        Activity privacy = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        privacy.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return follow(shadowOf(privacy).getNextStartedActivity());
    }

    /** Signs the server's session in to the account of phone, then the app to it; the account's uid. */
    public String signIn(AppServerRule server, String phone) throws Exception {
        String uid = server.signIn(phone);
        signIn(server);
        return uid;
    }

    /**
     * Signs the app in to the session the server last gave out, as the login screen does on
     * success. The push service the signed-in app binds (in its own process on a device) is handed to
     * the host; a crash an earlier test's leftover pool thread recorded (the crash store is
     * static) would make the sign-in sign out again.
     */
    public void signIn(AppServerRule server) throws Exception {
        String uid = LoginStore.getInstance().getUid();
        prepareSignIn();
        UserInfoService account = ServiceLocator.getService(UserInfoService.class);
        account.clearSession();
        AtomicReference<Object> user = new AtomicReference<>(); // the user's info, asked for afresh
        account.getMyUserInfo(user::set, server::fail);
        server.await(user);
        server.idleUntil(() -> uid.equals(account.getAccountName()));
    }

    /** What a sign-in needs (signIn, or the login screen's): the push service handed to the host, no crash recorded. */
    public void prepareSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        push = Robolectric.buildService(PushService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                push.get().onBind(null));
        CrashMonitor.INSTANCE.hasCrashExtraAndClear();
    }

    /**
     * Starts the push service as the signed-in app asks the system to (after signIn), and runs the
     * clock until its socket is signed in (it sends its auth a moment after it opens).
     */
    public void startPush() throws InterruptedException {
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(PushService.class.getName())) {
                push.get().onStartCommand(started, 0, 1);
            }
        }
        IUIPushService pushes = ServiceLocator.getService("push", IUIPushService.class);
        long end = System.currentTimeMillis() + 30_000;
        while (!pushes.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Opens the screen the given one starts (a route's navigation is posted back to the main thread),
     * past screens other parts of the app start meanwhile; fails when it is not started.
     */
    public Activity next(AppServerRule server, Activity from, Class<? extends Activity> screen) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        server.idleUntil(() -> {
            for (Intent intent; started.get() == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started.set(intent);
                }
            }
            return started.get() != null;
        });
        assertNotNull(screen.getName() + " started", started.get());
        return open(started.get());
    }

    /** Lays the screen out (a pager makes its pages then). */
    public static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return root;
    }

    /** A finger's tap on the middle of the view as the laid-out root shows it: the view on top at that point takes it. */
    public static void tap(View root, View view) {
        int[] at = new int[2];
        layout(root);
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The check each start test runs on the screens and dialogs it opens (pass the window's decor view), laid out:
     * every shown clickable has a size and a finger's tap at the middle of what shows of it reaches it (or a view
     * inside it), every shown text with words has a width and a height, and no two shown texts cover each other. A clickable or text that a page with an opaque background
     * covers whole (a page brought to the front over another) is not shown, nor is what a full-window layer that takes
     * every touch (a guide) lies over.
     */
    public static void checkScreen(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a finger comes once scrolls and fades have run
        layout(root);
        List<String> faults = new ArrayList<>();
        List<View> texts = new ArrayList<>();
        List<Rect> drawn = new ArrayList<>();
        walk(root, view -> {
            Rect shown = new Rect();
            if (!view.isShown() || !opaque(view) || underLayer(view)) {
                return;
            }
            if (view.isClickable() && (view.getWidth() == 0 || view.getHeight() == 0)) {
                if (view.getParent() instanceof View && ((View) view.getParent()).getGlobalVisibleRect(shown)) {
                    faults.add(name(view) + " has no size"); // where its parent shows
                }
            } else if (view.isClickable() && view.getGlobalVisibleRect(shown)) {
                View hit = touched(root, shown.exactCenterX(), shown.exactCenterY());
                if (!inside(hit, view) && !covered(view, hit, shown)) {
                    faults.add("a tap on " + name(view) + " reaches " + (hit == null ? "nothing" : name(hit)));
                }
            }
            if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()
                    && (view.getWidth() == 0 || view.getHeight() == 0)) {
                faults.add(name(view) + " has words and no size"); // whether or not its parent shows
            }
            Rect text = textBounds(view);
            if (text != null && !underPage(view, text)) {
                for (int i = 0; i < texts.size(); i++) {
                    if (Rect.intersects(text, drawn.get(i))) {
                        faults.add(name(view) + " covers " + name(texts.get(i)));
                    }
                }
                texts.add(view);
                drawn.add(text);
            }
        });
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private static void walk(View view, Consumer<View> visit) {
        visit.accept(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), visit);
        }
    }

    private static boolean opaque(View view) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (((View) at).getAlpha() == 0) {
                return false;
            }
        }
        return true;
    }

    /** Where a text view's text shows in the window, its lines as laid out; null if it shows none. */
    private static Rect textBounds(View view) {
        if (!(view instanceof TextView) || ((TextView) view).getLayout() == null
                || ((TextView) view).getText().toString().trim().isEmpty()
                || Color.alpha(((TextView) view).getCurrentTextColor()) == 0) {
            return null;
        }
        TextView text = (TextView) view;
        Layout lines = text.getLayout();
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        for (int line = 0; line < lines.getLineCount(); line++) {
            left = Math.min(left, lines.getLineLeft(line));
            right = Math.max(right, lines.getLineRight(line));
        }
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int x = at[0] + text.getTotalPaddingLeft() - text.getScrollX();
        int y = at[1] + text.getTotalPaddingTop() - text.getScrollY();
        Rect bounds = new Rect(x + (int) left, y, x + (int) Math.ceil(right), y + lines.getHeight());
        Rect shown = new Rect();
        return text.getGlobalVisibleRect(shown) && bounds.intersect(shown) && !bounds.isEmpty() ? bounds : null;
    }

    /** The view that takes a finger put down at x, y (the deepest touch target), the touch then cancelled. */
    private static View touched(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        View hit = root.dispatchTouchEvent(down) ? root : null;
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            for (Object target; hit instanceof ViewGroup && (target = first.get(hit)) != null; ) {
                Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                hit = (View) child.get(target);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
        root.dispatchTouchEvent(cancel);
        down.recycle();
        cancel.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        return hit;
    }

    /** Whether a page (a view group) with an opaque background, drawn after the view (brought to the front over it), covers all of the rect. */
    private static boolean underPage(View view, Rect rect) {
        for (View at = view; at.getParent() instanceof ViewGroup; at = (View) at.getParent()) {
            ViewGroup parent = (ViewGroup) at.getParent();
            for (int i = parent.indexOfChild(at) + 1; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).isShown() && opaquePage(parent.getChildAt(i), rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a layer that takes every touch (a clickable view group filling the window), drawn over the view (after it, or higher), lies over it: what it covers is out of a finger's reach. */
    private static boolean underLayer(View view) {
        Rect window = new Rect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());
        for (View at = view; at.getParent() instanceof ViewGroup; at = (View) at.getParent()) {
            ViewGroup parent = (ViewGroup) at.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                Rect layer = new Rect();
                View over = parent.getChildAt(i);
                boolean above = over.getZ() > at.getZ() || over.getZ() == at.getZ() && i > parent.indexOfChild(at);
                if (above && over instanceof ViewGroup && over.isShown() && over.isClickable() && over.getGlobalVisibleRect(layer) && layer.contains(window)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the tapped view lies on a page (a view group, not a lone button) with an opaque background over all that shows of the view. */
    private static boolean covered(View view, View hit, Rect shown) {
        for (Object at = hit; at instanceof View && !inside(view, (View) at); at = ((View) at).getParent()) {
            if (opaquePage((View) at, shown)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view is a page (a view group) with an opaque background that shows over all of the rect. */
    private static boolean opaquePage(View view, Rect rect) {
        Rect page = new Rect();
        return view instanceof ViewGroup && view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE
                && view.getGlobalVisibleRect(page) && page.contains(rect);
    }

    private static boolean inside(View hit, View view) {
        for (Object at = hit; at instanceof View; at = ((View) at).getParent()) {
            if (at == view) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        } catch (android.content.res.Resources.NotFoundException generated) {
            id = "#" + Integer.toHexString(view.getId()) + " ";
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return id + view.getClass().getSimpleName() + text;
    }

    /** The first view under view of the given type; null if none. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view under view showing the text; null if none. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list under root whose adapter is of the given type; null if none. */
    public static RecyclerView findList(View root, Class<?> adapterType) {
        if (root instanceof RecyclerView && adapterType.isInstance(((RecyclerView) root).getAdapter())) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> plugins() throws Exception {
        Field plugins = ServiceLocator.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        return (Map<Object, Object>) plugins.get(null);
    }

    private static Field loginStore() throws Exception {
        Field instance = LoginStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }
}
