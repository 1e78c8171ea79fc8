/*
 * Plugin API that creates an OverlayView, shows an overlay with a title inside a FrameLayout, and
 * toggles menu visibility. Its defaults class registers and unregisters a component with the
 * shared CallbackHelper, and adds a default-argument form of setMenuVisible.
 */
package app.plugin.spi;

import android.content.Context;
import android.widget.FrameLayout;

import app.res2.PluginBase;

public interface MenuPluginComponent extends PluginBase.BaseApi {
    OverlayView createView(Context context);

    void showOverlay(FrameLayout frameLayout, String title);

    void setMenuVisible(boolean show, boolean triggerUpdate);

    final class MenuComponentDefaults {

        public static void onCreate(MenuPluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onRegister(component);
        }

        public static void onDestroy(MenuPluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(component);
        }

        public static void setMenuVisibleWithDefaults(MenuPluginComponent component, boolean show,
                                                      boolean triggerUpdate, int mask, Object marker) {
            // A non-null marker signals a super-style call, which this form rejects with
            // UnsupportedOperationException.
            if ((marker != null)) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMenuVisible");
            } else {
                // Bit 2 of mask marks triggerUpdate as omitted, so it falls back to false. With
                // mask 2 and triggerUpdate true, the component still receives false. Other bits
                // leave both arguments as passed.
                if ((mask & 2) != 0) {
                    triggerUpdate = false;
                }
                component.setMenuVisible(show, triggerUpdate);
            }
        }
    }
}
