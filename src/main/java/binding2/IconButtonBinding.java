/*
 * Binds an icon-button layout whose root is a LinearLayout and needs an icon, its container, an
 * action button and a title. ListBinding also calls bind on its nested header view.
 */
package binding2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.view.IconButton;

import res.ViewIds;

public final class IconButtonBinding {
    public final IconButton iconButton;
    public final LinearLayout container;
    public final Button actionButton;
    public final TextView titleText;

    private IconButtonBinding(LinearLayout root, IconButton icon_queue, LinearLayout catalog_list, Button button_shield, TextView content) {
        this.iconButton = icon_queue;
        this.container = catalog_list;
        this.actionButton = button_shield;
        this.titleText = content;
    }

    /**
     * Looks the four views up in order, stops at the first one missing and names its id in the
     * exception. When ListBinding.bind calls this, that exception escapes the outer bind before
     * the outer lookups that follow the header run.
     */
    public static IconButtonBinding bind(View root) {
        int id = ViewIds.iconButton;
        IconButton icon_queue = (IconButton) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (icon_queue != null) {
            id = ViewIds.iconButtonContainer;
            LinearLayout catalog_list = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (catalog_list != null) {
                id = ViewIds.iconButtonAction;
                Button button_shield = (Button) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (button_shield != null) {
                    id = ViewIds.iconButtonTitle;
                    TextView content = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (content != null) {
                        return new IconButtonBinding((LinearLayout) root, icon_queue, catalog_list, button_shield, content);
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
