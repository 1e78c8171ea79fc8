/*
 * Uses a throwaway plugin to check ServiceLocator. Registering the same key twice installs only
 * once. The plugin's service is found by key, by class, and even under an unknown key. The plugin
 * itself is found by its class and by its interface. After unregister, lookup by class throws
 * IllegalStateException.
 */
package app.res2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Plugins registered by key are installed and found by key and class. */
public class ServiceLocatorTest {

    public interface GreetApi extends PluginBase.BaseApi {
        String greet();
    }

    public interface PlainApi extends BaseCallback {
    }

    public static class GreetPlugin extends PluginBase implements PlainApi {
        /**
         * Counts install calls. The repeated register must leave it at 1.
         */
        int installs;

        @Override
        public void install() {
            installs++;
            // The lambda returning "hi" is what every lookup of GreetApi must reach.
            registerService(GreetApi.class, (GreetApi) () -> "hi");
        }

        @Override
        public void uninstall() {
            // Removing the service here is why ServiceLocator.get(GreetApi.class) throws after
            // unregister.
            unregisterService(GreetApi.class);
        }
    }

    @Test
    public void lookupByKeyAndByClass() {
        ServiceLocator.INSTANCE.register("greet", GreetPlugin.class);
        ServiceLocator.INSTANCE.register("greet", GreetPlugin.class);
        GreetPlugin plugin = (GreetPlugin) ServiceLocator.getPlugin("greet");
        assertEquals(1, plugin.installs);

        assertEquals("hi", ServiceLocator.getService("greet", GreetApi.class).greet());
        assertEquals("hi", ServiceLocator.get(GreetApi.class).greet());
        assertSame(plugin, ServiceLocator.get(GreetPlugin.class));
        assertSame(plugin, ServiceLocator.get(PlainApi.class));
        // A service asked for under another key is still found by its class.
        assertEquals("hi", ServiceLocator.getService("unknown", GreetApi.class).greet());

        ServiceLocator.INSTANCE.unregister("greet");
        try {
            ServiceLocator.get(GreetApi.class);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
