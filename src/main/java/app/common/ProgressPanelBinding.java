/*
 * Binds a LinearLayout root that must contain a progressBar child and a label TextView; it checks
 * both but keeps only the root. The content argument is the root itself, cast to LinearLayout.
 */
package app.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressPanelBinding {
    private final LinearLayout root;

    /**
     * progressBar, content and label are checked by bind but not stored here.
     */
    private ProgressPanelBinding(LinearLayout root, ProgressBar progressBar,
                                 LinearLayout content, TextView label) {
        this.root = root;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ProgressPanelBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The cast happens before the label lookup, so a root that is not a LinearLayout
            // throws ClassCastException even when the label is missing.
            LinearLayout content = (LinearLayout) rootView;

            id = ViewIds.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new ProgressPanelBinding(
                    (LinearLayout) rootView, progressBar,
                    content, label);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
