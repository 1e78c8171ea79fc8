/*
 * Binds a row view with four required children: three TextViews and an ImageView, looked up by id
 * in a fixed order. bind fails on the first missing child. inflate adds the row layout into a
 * parent and then binds against that parent.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import commonres.LayoutIds;
import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ItemRowBinding {
    public final TextView title;

    public final ImageView icon;

    public final TextView subtitle;

    public final TextView detail;

    private ItemRowBinding(View rootView, TextView title, ImageView icon,
                           TextView subtitle, TextView detail) {
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public static ItemRowBinding bind(View rootView) {
        // id always holds the id currently being searched, so the error names the first child that
        // is missing. For example, if rowTitle is found but rowIcon is not, the message names
        // rowIcon and the later lookups never run.
        int id;
        missingId: {
            id = ViewIds.rowTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.rowIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // The subtitle field comes from the child with the label id.
            id = ViewIds.label;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ViewIds.rowDetail;
            TextView detail = ViewBindings.findChildViewById(rootView, id);
            if (detail == null) {
                break missingId;
            }

            return new ItemRowBinding(rootView, title, icon,
                    subtitle, detail);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }

    public static ItemRowBinding inflate(LayoutInflater inflater,
                                         ViewGroup parent) {
        // A null parent is rejected before inflating, because the two-argument inflate call
        // attaches the row directly to the parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        inflater.inflate(LayoutIds.itemRow, parent);
        // The lookups run on the parent, not on the inflated row, so they search everything the
        // parent contains.
        return bind(parent);
    }
}
