/*
 * Plugin API that takes an Android Context for its display name, scale, screen size, warm-up,
 * initialization, enter and exit notices, and running a task once ready. The nested defaults class
 * hands a component to the shared CallbackHelper on create and removes it on destroy.
 */
package app.plugin.spi;

import android.content.Context;
import android.graphics.Point;

import app.res2.PluginBase;

public interface ContextPluginComponent extends PluginBase.BaseApi {
    String getDisplayName(Context context);

    float getScale(Context context);

    void warmUp(Context context);

    Point getScreenSize(Context context);

    void onEnter(Context context);

    void onExit(Context context);

    void initialize(Context context);

    void runOnReady(Context context, Runnable runnable);

    final class ContextComponentDefaults {

        public static void onCreate(ContextPluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onRegister(component);
        }

        public static void onDestroy(ContextPluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(component);
        }
    }
}
