/*
 * Handle to a shown overlay: its View, dismissal, progress background drawable and title text.
 */
package app.plugin.spi;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OverlayView {
    View getView();

    void dismiss();

    void setProgressBackground(Drawable drawable);

    void setTitle(String title);
}
