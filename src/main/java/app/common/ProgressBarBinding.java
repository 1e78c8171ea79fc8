/*
 * Binds a FrameLayout root that must contain a ProgressBar child with the progressBar id, and
 * keeps only the root.
 */
package app.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressBarBinding {
    private final FrameLayout root;

    /**
     * The progress bar is only checked for presence by bind; the constructor keeps only the root.
     */
    private ProgressBarBinding(FrameLayout root, ProgressBar progressBar) {
        this.root = root;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ProgressBarBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException here, after the progress
            // bar lookup has succeeded.
            return new ProgressBarBinding((FrameLayout) rootView, progressBar);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
