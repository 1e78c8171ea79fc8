/*
 * Finds and type-checks the four child views of a two-button layout and keeps the two buttons and
 * their row. There is no inflate, so callers pass an already inflated root to bind.
 */
package binding2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.ViewIds;

public final class ButtonPairBinding {
    public final Button leftButton;
    public final Button rightButton;
    public final LinearLayout buttonRow;


    /**
     * Parameters are matched by position: the button passed as center becomes rightButton.
     */
    private ButtonPairBinding(ConstraintLayout root, Button leftButton, TextView containerId, Button center, LinearLayout button_list) {
        this.leftButton = leftButton;
        this.rightButton = center;
        this.buttonRow = button_list;
    }

    /**
     * Checks run in the order leftButton, anchor, rightButton, buttonRow. On the first miss the
     * exception names that id, and a root that is not a ConstraintLayout fails the cast.
     */
    public static ButtonPairBinding bind(View root) {
        int id = ViewIds.leftButton;
        Button leftButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (leftButton != null) {
            id = ViewIds.anchor;
            TextView containerId = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (containerId != null) {
                id = ViewIds.rightButton;
                Button center = (Button) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (center != null) {
                    id = ViewIds.buttonRow;
                    LinearLayout button_list = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (button_list != null) {
                        return new ButtonPairBinding((ConstraintLayout) root, leftButton, containerId, center, button_list);
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
