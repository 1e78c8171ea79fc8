package app.res2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plugin: ServiceLocator.register creates it and the first lookup calls install, where it registers its services
 * by the class other code looks them up with.
 */
public abstract class PluginBase {

    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public abstract void install();

    public abstract void uninstall();

    public final void registerService(Class<?> cls, Object service) {
        synchronized (services) {
            services.put(cls, service);
        }
        if (service instanceof BaseApi) {
            ((BaseApi) service).onRegister();
        }
    }

    public final void unregisterService(Class<?> cls) {
        Object service;
        synchronized (services) {
            service = services.remove(cls);
        }
        if (service instanceof BaseApi) {
            ((BaseApi) service).onUnregister();
        }
    }

    /** Unregisters every service this plugin registered, in the order they were registered. */
    public final void cleanService() {
        Class<?>[] classes;
        synchronized (services) {
            classes = services.keySet().toArray(new Class<?>[0]);
        }
        for (Class<?> cls : classes) {
            unregisterService(cls);
        }
    }

    /**
     * The service registered under cls, else a registered service or this plugin that is a cls,
     * else null.
     */
    public final <T> T getService(Class<T> cls) {
        synchronized (services) {
            Object service = services.get(cls);
            if (service == null) {
                for (Object item : services.values()) {
                    if (cls.isInstance(item)) {
                        service = item;
                        break;
                    }
                }
            }
            if (service == null && cls.isInstance(this)) {
                service = this;
            }
            return cls.cast(service);
        }
    }

    /**
     * A service a plugin registers; it hears when it is registered and unregistered.
     */
    public interface BaseApi {
        default void onRegister() {
        }

        default void onUnregister() {
        }

        /**
         * The default bodies, for implementers that call them explicitly.
         */
        final class CallbackHelper {
            private CallbackHelper() {
            }

            public static void onRegister(BaseApi api) {
            }

            public static void onUnregister(BaseApi api) {
            }
        }
    }
}
