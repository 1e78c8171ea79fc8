/*
 * Applies a short-edge cutout mode to window layout params on older devices from a few
 * manufacturers. It does this through one shared instance.
 */
package app.window;

import android.os.Build;
import android.view.WindowManager;

import com.netease.android.cloudgame.utils.DevicesUtils;

import cutout.CutoutManager;

public final class WindowFlagHelper {
    public static final WindowFlagHelper instance = new WindowFlagHelper();

    private WindowFlagHelper() {
    }

    /**
     * Acts only below API 28 and when CutoutManager reports support; otherwise it returns false
     * without touching layoutParams. A null or unlisted manufacturer also gives false. For the
     * three listed cases it returns applyShortEdgeMode's result.
     */
    public final boolean applyWindowFlag(WindowManager.LayoutParams layoutParams, boolean enabled) {
        if (Build.VERSION.SDK_INT < 28 && CutoutManager.isSupported()) {
            DevicesUtils.Manufacture manufacture = DevicesUtils.getManufacture();
            if (manufacture == null) {
                return false;
            }
            switch (manufacture) {
                case HUAWEI:
                    return CutoutManager.applyShortEdgeMode(layoutParams, enabled);
                case HONOR:
                    return CutoutManager.applyShortEdgeMode(layoutParams, enabled);
                case SAMSUNG:
                    return CutoutManager.applyShortEdgeMode(layoutParams, enabled);
                default:
                    return false;
            }
        }
        return false;
    }
}
