/*
 * Binds a button panel from a root the caller has already inflated. bind looks up five required
 * views by MainViewIds and throws a NullPointerException naming the first one missing. Only then
 * does it cast the root to ConstraintLayout and store the five views in public final fields.
 */
package app.ui.button;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.MainViewIds;

public final class ButtonPanelBinding {
    public final Button button;
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView badge;


    /**
     * icon and badge are both ImageViews, and title and subtitle are both TextViews. Swapping
     * either pair in the call from bind still compiles and silently exchanges the fields.
     */
    private ButtonPanelBinding(ConstraintLayout root, Button button, ImageView icon, TextView title, TextView subtitle, ImageView badge) {
        this.button = button;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
    }

    /**
     * The order is button, icon, title, subtitle, badge. A layout lacking both title and badge
     * reports title.
     */
    public static ButtonPanelBinding bind(View rootView) {
        int id;
        // A view with the button ID that is not a Button throws ClassCastException at this
        // assignment.
        Button button = androidx.viewbinding.ViewBindings.findChildViewById(rootView, MainViewIds.button);
        if (button == null) {
            id = MainViewIds.button;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, MainViewIds.icon);
            if (icon == null) {
                id = MainViewIds.icon;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, MainViewIds.title);
                if (title == null) {
                    id = MainViewIds.title;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    TextView subtitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, MainViewIds.subtitle);
                    if (subtitle == null) {
                        id = MainViewIds.subtitle;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        ImageView badge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, MainViewIds.badge);
                        if (badge == null) {
                            id = MainViewIds.badge;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            // The cast comes after all five lookups, so a root of another type
                            // passes every lookup and then throws ClassCastException.
                            return new ButtonPanelBinding((ConstraintLayout) rootView, button, icon, title, subtitle, badge);
                        }
                    }
                }
            }
        }
    }
}
