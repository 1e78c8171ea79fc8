/*
 * Binds a ConstraintLayout panel with three required children: header, footer and empty. Each
 * child is found by id and then passed to its own binding, in that order. A later child is looked
 * up only after the earlier nested bind has succeeded, so the nested bind's own exception can stop
 * the whole chain.
 */
package app.common;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ListPanelBinding {
    private final ConstraintLayout root;

    public final HeaderTextBinding header;

    public final IconBinding footer;

    /**
     * The empty binding is accepted but not stored.
     */
    private ListPanelBinding(ConstraintLayout root, HeaderTextBinding header,
                             IconBinding footer, EmptyBinding empty) {
        this.root = root;
        this.header = header;
        this.footer = footer;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ListPanelBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // HeaderTextBinding.bind casts the header view to TextView, so a header of another
            // type throws ClassCastException rather than the missing-id error.
            HeaderTextBinding binding_header = HeaderTextBinding.bind(header);

            id = ViewIds.footer;
            View footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }
            // IconBinding.bind requires a footerIcon child inside the footer, and it throws its
            // own missing-id error if that child is absent.
            IconBinding binding_footer = IconBinding.bind(footer);

            id = ViewIds.empty;
            View empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }
            EmptyBinding binding_empty = EmptyBinding.bind(empty);

            return new ListPanelBinding((ConstraintLayout) rootView,
                    binding_header, binding_footer, binding_empty);
        }
        // The message only names ids searched in this method; failures inside nested binds surface
        // with their own messages.
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
