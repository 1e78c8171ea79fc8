/*
 * Two drawable helpers: setting a ripple's radius across Android versions, and turning a tint list
 * and blend mode into a color filter for the drawable's current state.
 */
package drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

public final class DrawableHelper {

    /**
     * On Android M and later the public setRadius is used; on older versions the declared
     * setMaxRadius method is called by reflection, and any lookup or call failure becomes an
     * IllegalStateException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setRippleRadius(RippleDrawable drawable, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.setRadius(radius);
        } else {
            try {
                RippleDrawable.class.getDeclaredMethod("setMaxRadius", int.class).invoke(drawable, radius);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new IllegalStateException("Couldn't set RippleDrawable radius", e);
            }
        }
    }

    /**
     * Returns null when tint or mode is missing; otherwise takes the tint color for the drawable's
     * current state, falling back to 0 (transparent) when no state matches.
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        final int color = tint.getColorForState(drawable.getState(), 0);
        return new PorterDuffColorFilter(color, tintMode);
    }
}
