/*
 * Holds typed references to the action-row layout's views, found once by bind and kept in final
 * fields. inflate builds the layout from LayoutIds.actionRow and hands its root to bind, so both
 * paths go through the same checks. bind needs four child views and throws if any is absent, so a
 * returned binding never has null fields.
 */
package binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import res.LayoutIds;
import res.ViewIds;

public final class ActionRowBinding {
    private final RoundCornerConstraintLayout rootView;
    public final Button actionButton;
    public final TextView titleText;
    public final LinearLayout container;


    private ActionRowBinding(RoundCornerConstraintLayout root, Button refuseButton, TextView cancelRefuse, LinearLayout catalog_list, TextView qr_title) {
        this.rootView = root;
        this.actionButton = refuseButton;
        this.titleText = cancelRefuse;
        this.container = catalog_list;
    }

    public RoundCornerConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * Looks the views up in a fixed order and stops at the first one it can't find. id always
     * holds the id searched last, so the exception names that view: if the button is found but
     * ViewIds.title is not, the message names the title resource. The root must be a
     * RoundCornerConstraintLayout or the cast fails.
     */
    public static ActionRowBinding bind(View root) {
        int id = ViewIds.rowActionButton;
        Button refuseButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (refuseButton != null) {
            id = ViewIds.title;
            TextView cancelRefuse = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (cancelRefuse != null) {
                id = ViewIds.rowContainer;
                LinearLayout catalog_list = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (catalog_list != null) {
                    id = ViewIds.caption;
                    TextView qr_title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (qr_title != null) {
                        return new ActionRowBinding((RoundCornerConstraintLayout) root, refuseButton, cancelRefuse, catalog_list, qr_title);
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ActionRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout parameters, then adds the
     * view by hand when asked. parent must be non-null when attachToParent is true.
     */
    public static ActionRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.actionRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
