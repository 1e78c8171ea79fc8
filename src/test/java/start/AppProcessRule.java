package start;

import android.app.Activity;
import android.content.Intent;

import app.login.LoginStore;
import app.res2.ServiceLocator;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For tests that start the app through its own Application (with @LazyApplication ON, and
 * @GraphicsMode NATIVE, which gives them a sandbox of their own apart from the other tests). The
 * plugin registry and the login store are static: the app starts as a fresh install (its own
 * plugins, nobody signed in); after the test the screens it reached are closed, its plugins
 * uninstalled, and the registry and login store put back as they were.
 */
public class AppProcessRule extends ExternalResource {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Object, Object> savedPlugins = new LinkedHashMap<>();
    private Object savedLoginStore;

    @Override
    protected void before() throws Exception {
        savedPlugins.putAll(plugins());
        plugins().clear();
        savedLoginStore = loginStore().get(null);
        loginStore().set(null, null);
    }

    @Override
    protected void after() {
        try {
            for (ActivityController<? extends Activity> screen : screens) {
                screen.pause().stop().destroy();
            }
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
