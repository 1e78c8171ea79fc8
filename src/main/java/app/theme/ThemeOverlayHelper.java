/*
 * Builds the context a material view should inflate with: it reads the materialThemeOverlay
 * attribute from the view's attributes and default style, wraps the context in that overlay, and
 * then reapplies any theme set directly on the view, so the view's own theme takes precedence over
 * the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R.attr;

public class ThemeOverlayHelper {
   private static final int[] themeAttrs = new int[]{android.R.attr.theme, attr.theme};
   private static final int[] styleAttrs = new int[]{attr.materialThemeOverlay};

   /**
    * android:theme wins over the app theme attribute, and 0 means neither is set. Values are read
    * before recycle, which returns the TypedArray for reuse.
    */
   private static int readThemeAttr(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, themeAttrs);
      int androidTheme = array.getResourceId(0, 0);
      int appTheme = array.getResourceId(1, 0);
      array.recycle();
      int themeId;
      if (androidTheme != 0) {
         themeId = androidTheme;
      } else {
         themeId = appTheme;
      }

      return themeId;
   }

   private static int readStyleAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
      int overlayId = array.getResourceId(0, 0);
      array.recycle();
      return overlayId;
   }

   /**
    * Returns the given context unchanged when there is no overlay or it is already in place.
    * Otherwise it returns a new ContextThemeWrapper built from the overlay id.
    */
   public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int overlayId = readStyleAttr(context, attrs, defStyleAttr, defStyleRes);
      // The overlay is already applied when the context wraps the same theme.
      boolean alreadyApplied;
      if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == overlayId) {
         alreadyApplied = true;
      } else {
         alreadyApplied = false;
      }

      Context result;
      if (overlayId != 0 && !alreadyApplied) {
         Context wrapped = new ContextThemeWrapper(context, overlayId);
         // The view theme is read from the original context and applied with force true, so its
         // values replace the overlay's where both set the same attribute.
         int themeId = readThemeAttr(context, attrs);
         if (themeId != 0) {
            wrapped.getTheme().applyStyle(themeId, true);
         }

         result = wrapped;
      } else {
         result = context;
      }

      return result;
   }
}
