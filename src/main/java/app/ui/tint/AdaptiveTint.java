/*
 * Mixes the theme's overlay color into a color by an amount that grows with a value d. It does
 * this only when the theme enables elevation overlays and the color equals the theme surface
 * color. The constructor reads both colors, the flag and the display density once.
 */
package app.ui.tint;

import android.content.Context;
import android.graphics.Color;

public class AdaptiveTint {

    private final boolean enabled;
    private final int matchColor;
    private final int targetColor;
    private final float density;

    public AdaptiveTint(Context context) {
        enabled = com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, com.google.android.material.R.attr.elevationOverlayEnabled, false);
        targetColor = com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0);
        matchColor = com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    // 判断传入ARGB颜色代码是否匹配匹配颜色，不考虑透明度
    private boolean matchesColor(int color) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255) == matchColor;
    }

    /**
     * Example: with density 2 and d of 8, d/density is 4 and log1p gives about 1.609, so alpha is
     * (2 + 7.24) / 100, about 0.092. The cap at 1 is reached only for very large d.
     */
    public float computeAlpha(float d) {
        if (density <= 0 || d <= 0) {
            return 0;
        }
        float alpha =  (2 + 4.5f * (float)Math.log1p(d / density)) / 100;
        return Math.min(alpha, 1.0f);
    }

    public int blend(int color, float d) {
        float alpha = computeAlpha(d);
        int origAlpha = Color.alpha(color);
        // The color is made opaque before layering so the overlay mixes with its full RGB, and its
        // own alpha is put back afterwards.
        int result = com.google.android.material.color.MaterialColors.layer(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255), targetColor, alpha);
        return androidx.core.graphics.ColorUtils.setAlphaComponent(result, origAlpha);
    }

    public int tintIfNeeded(int color, float d) {
        if (enabled && matchesColor(color)) {
            return blend(color, d);
        }
        return color;
    }

    public int tintDefault(float d) {
        return tintIfNeeded(matchColor, d);
    }

    public boolean getEnabled() {
        return enabled;
    }
}
