package app.res2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

/**
 * The plugin registry. The Application registers each plugin class under a key; the plugin is
 * created at once and installed, in registration order with the others registered by then, at the
 * first lookup: a plugin's install may use services of plugins registered after it (the live game
 * plugin's room asks for the RTC plugin's call state). Services are looked up by key and class, or
 * by class alone.
 */
public final class ServiceLocator {

    public static final ServiceLocator INSTANCE = new ServiceLocator();

    private static final Map<String, PluginBase> plugins = new LinkedHashMap<>();
    private static final Set<PluginBase> installed = new HashSet<>();

    private ServiceLocator() {
    }

    public void register(String key, Class<? extends PluginBase> cls) {
        PluginBase plugin;
        try {
            plugin = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + cls.getName(), e);
        }
        synchronized (plugins) {
            if (plugins.containsKey(key)) {
                return;
            }
            plugins.put(key, plugin);
        }
    }

    /** Installs, in registration order, each registered plugin not installed yet. */
    private static void installPending() {
        PluginBase[] all;
        synchronized (plugins) {
            all = plugins.values().toArray(new PluginBase[0]);
        }
        for (PluginBase plugin : all) {
            boolean pending;
            synchronized (plugins) {
                pending = installed.add(plugin);
            }
            if (pending) {
                plugin.install();
            }
        }
    }

    public void unregister(String key) {
        PluginBase plugin;
        synchronized (plugins) {
            plugin = plugins.remove(key);
            if (plugin != null && !installed.remove(plugin)) {
                return;
            }
        }
        if (plugin != null) {
            plugin.uninstall();
        }
    }

    public static PluginBase getPlugin(String key) {
        installPending();
        synchronized (plugins) {
            PluginBase plugin = plugins.get(key);
            if (plugin == null) {
                throw new IllegalStateException("no plugin " + key);
            }
            return plugin;
        }
    }

    /**
     * The service cls of the plugin under key; one another plugin holds is taken too.
     */
    public static <T> T getService(String key, Class<T> cls) {
        installPending();
        PluginBase plugin;
        synchronized (plugins) {
            plugin = plugins.get(key);
        }
        T service = plugin != null ? plugin.getService(cls) : null;
        return service != null ? service : getService(cls);
    }

    /**
     * The first plugin that is a cls or holds a service cls.
     */
    public static <T> T getService(Class<T> cls) {
        installPending();
        PluginBase[] all;
        synchronized (plugins) {
            all = plugins.values().toArray(new PluginBase[0]);
        }
        for (PluginBase plugin : all) {
            if (cls.isInstance(plugin)) {
                return cls.cast(plugin);
            }
        }
        for (PluginBase plugin : all) {
            T service = plugin.getService(cls);
            if (service != null) {
                return service;
            }
        }
        throw new IllegalStateException("no service " + cls.getName());
    }

    public static <T> T get(String key, Class<T> cls) {
        return getService(key, cls);
    }

    public static <T> T get(Class<T> cls) {
        return getService(cls);
    }
}
