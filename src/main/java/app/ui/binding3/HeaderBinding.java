/*
 * Gives typed access to a header layout with a ConstraintLayout root. inflate creates the layout
 * and passes the root to bind, which requires a title TextView and an icons section. It binds the
 * icons section through IconGroupBinding as soon as that view is found.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class HeaderBinding {

    private final ConstraintLayout rootView;

    private HeaderBinding(ConstraintLayout rootView, TextView textView, IconGroupBinding iconGroupBinding) {
        this.rootView = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The labelled block has no break. A missing title or icons view simply ends the if chain, and
     * control falls to the throw with id holding the failed lookup. For example, if the title
     * exists but the icons view does not, the exception names WardrobeResIds.iconsSection.
     */
    public static HeaderBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.headerTitle;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = WardrobeResIds.iconsSection;
                View iconsView = ViewBindings.findChildViewById(rootView, id);
                if (iconsView != null) {
                    IconGroupBinding iconGroupBinding = IconGroupBinding.bind(iconsView);
                    return new HeaderBinding((ConstraintLayout) rootView, textView, iconGroupBinding);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static HeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The call passes attachToRoot false, so it returns the layout root itself; the optional
     * addView then attaches it to parent.
     */
    public static HeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
