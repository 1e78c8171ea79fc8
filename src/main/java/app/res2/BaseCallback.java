package app.res2;

/**
 * Marks an API that a plugin implements itself; ServiceLocator.getService(Class) finds the plugin
 * by such a type.
 */
public interface BaseCallback {
}
