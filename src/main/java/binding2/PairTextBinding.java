/*
 * Binds two required TextViews under a ConstraintLayout root and exposes them as firstText and
 * secondText.
 */
package binding2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.ViewIds;

public final class PairTextBinding {
    public final TextView firstText;
    public final TextView secondText;

    private PairTextBinding(ConstraintLayout root, TextView description, TextView end_desc) {
        this.firstText = description;
        this.secondText = end_desc;
    }

    /**
     * firstText is checked before secondText, so when both are missing the exception names
     * ViewIds.firstText. The root must be a ConstraintLayout for the cast to pass.
     */
    public static PairTextBinding bind(View root) {
        int id = ViewIds.firstText;
        TextView description = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (description != null) {
            id = ViewIds.secondText;
            TextView end_desc = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (end_desc != null) {
                return new PairTextBinding((ConstraintLayout) root, description, end_desc);
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
