package app.res2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugin registry. The Application registers each plugin class under a key; the plugin is
 * created and installed at once. Services are looked up by key and class, or by class alone.
 */
public final class ServiceLocator {

    public static final ServiceLocator INSTANCE = new ServiceLocator();

    private static final Map<String, PluginBase> plugins = new LinkedHashMap<>();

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
        plugin.install();
    }

    public void unregister(String key) {
        PluginBase plugin;
        synchronized (plugins) {
            plugin = plugins.remove(key);
        }
        if (plugin != null) {
            plugin.uninstall();
        }
    }

    public static PluginBase getPlugin(String key) {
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
