/*
 * Binds a ConstraintLayout root holding three required panels: a state view, a state-view pair and
 * a progress panel. Each panel is found by id and then bound by its own class, in that order. The
 * first missing panel, or the first nested bind that throws, stops binding, so later panels are
 * never looked up.
 */
package app.common;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class MultiPanelBinding {
    private final ConstraintLayout root;

    public final StateViewBinding statePanel;

    public final StateViewPairBinding pairPanel;

    public final ProgressPanelBinding progressPanel;

    private MultiPanelBinding(ConstraintLayout root, StateViewBinding statePanel,
                              StateViewPairBinding pairPanel, ProgressPanelBinding progressPanel) {
        this.root = root;
        this.statePanel = statePanel;
        this.pairPanel = pairPanel;
        this.progressPanel = progressPanel;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static MultiPanelBinding bind(View rootView) {
        int id;
        missingId: {
            // id is reassigned before each lookup so the error below names the panel that is
            // missing.
            id = ViewIds.statePanel;
            View statePanel = ViewBindings.findChildViewById(rootView, id);
            if (statePanel == null) {
                break missingId;
            }
            // StateViewBinding.bind casts the panel directly to CommonStateView, so a panel of the
            // wrong type throws ClassCastException.
            StateViewBinding binding_statePanel = StateViewBinding.bind(statePanel);

            id = ViewIds.pairPanel;
            View pairPanel = ViewBindings.findChildViewById(rootView, id);
            if (pairPanel == null) {
                break missingId;
            }
            // StateViewPairBinding.bind also casts to CommonStateView, and it performs no child
            // lookup.
            StateViewPairBinding binding_pairPanel = StateViewPairBinding.bind(pairPanel);

            id = ViewIds.progressPanel;
            View progressPanel = ViewBindings.findChildViewById(rootView, id);
            if (progressPanel == null) {
                break missingId;
            }
            // ProgressPanelBinding.bind needs a LinearLayout panel with progressBar and label
            // children; if one is missing, it throws an error naming that inner id.
            ProgressPanelBinding binding_progressPanel = ProgressPanelBinding.bind(progressPanel);

            // A root that is not a ConstraintLayout throws ClassCastException only here, after all
            // three panels have bound.
            return new MultiPanelBinding((ConstraintLayout) rootView,
                    binding_statePanel, binding_pairPanel, binding_progressPanel);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
