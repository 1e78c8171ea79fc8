/*
 * Static color helpers for scaling alpha, resolving theme attributes to colors with or without a
 * fallback, testing lightness and compositing. blendViewColors resolves two theme attributes,
 * scales the alpha of the second by a ratio, and composites it over the first.
 */
package app.theme2;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    // 计算带alpha的颜色
    public static int applyAlpha(int color, int alpha) {
        // Scales the existing alpha rather than replacing it. Alpha 255 with 128 gives 128, and
        // alpha 128 with 128 gives 64 after integer division.
        return ColorUtils.setAlphaComponent(color,Color.alpha(color) * alpha / 0xFF);
    }

    // 获取主题颜色
    public static int getThemeColor(Context context, int attrId, int defaultColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context,attrId);
        // Returns defaultColor when the attribute cannot be resolved.
        return typedValue != null ? typedValue.data : defaultColor;
    }

    // 根据属性获取颜色
    public static int getColorByName(Context context, int attrId, String name) {
        // Unlike getThemeColor, this throws when the attribute is missing; name is used to label
        // the error.
        return MaterialAttributes.resolveOrThrow(context,attrId, name);
    }

    public static int getViewThemeColor(View view, int type) {
        return MaterialAttributes.resolveOrThrow(view,type);
    }

    // 获取视图主题颜色（带默认值）
    public static int getViewColorOr(View view, int type, int defaultColor) {
        // Resolves through the view's context and falls back to defaultColor; getViewThemeColor
        // throws instead.
        return getThemeColor(view.getContext(),type, defaultColor);
    }

    // 判断是否为浅色
    public static boolean isLightColor(int color) {
        // Transparent never counts as light. Any other color is light when its luminance is above
        // 0.5, so white (1.0) is light and black (0.0) is not.
        return color != Color.TRANSPARENT &&
                ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeOver(int foreground, int background) {
        // The first argument is drawn over the second.
        return ColorUtils.compositeColors(foreground,background);
    }

    /**
    * 颜色混合
    * 结合两个颜色(base和overlay)
    */
    public static int blendColors(int base, int overlay, float alphaRatio ) {
        int a = Color.alpha(overlay);
        // The overlay's alpha is scaled by alphaRatio and rounded before compositing; for example,
        // alpha 200 with ratio 0.5 becomes 100.
        overlay = ColorUtils.setAlphaComponent(overlay,  Math.round(a * alphaRatio));
        // The scaled overlay is passed as the first argument.
        return compositeOver(overlay, base);
    }

    // 根据主题颜色混合颜色(带alpha)
    public static int blendViewColors(View view, int attrColor1, int attrColor2, float ratio) {
        // Both attributes must resolve, or getViewThemeColor throws. color2 is the overlay blended
        // onto color1 at the given ratio.
        int color1 = getViewThemeColor(view, attrColor1);
        int color2 = getViewThemeColor(view, attrColor2);
        return blendColors(color1, color2, ratio);
    }
}
