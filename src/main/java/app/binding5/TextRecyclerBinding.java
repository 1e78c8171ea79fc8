/*
 * Binds a ConstraintLayout-rooted list panel with a close image, a title, a RecyclerView, a
 * divider line and a footer text. inflate creates the root detached, optionally attaches it, and
 * then calls bind, which requires all five views in order. Only the title and the list are kept as
 * fields; the close image, divider and footer text only have to be present.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class TextRecyclerBinding {
    private final ConstraintLayout root;

    /**
     * Found under ViewIds.headerTitle and typed as AppCompatTextView.
     */
    public final AppCompatTextView titleText;

    /**
     * Found under ViewIds.itemList.
     */
    public final RecyclerView recyclerView;

    private TextRecyclerBinding(ConstraintLayout root, ImageView closeImage,
            AppCompatTextView titleText, RecyclerView recyclerView, View divider,
            TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TextRecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters only. Attachment uses addView, so it needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.textRecycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextRecyclerBinding bind(@NonNull View rootView) {
        // The check order is closeImage, headerTitle, itemList, line, endText. A layout missing
        // the divider, for instance, fails with a message naming ViewIds.line.
        int id;
        id = ViewIds.closeImage;
        ImageView closeImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (closeImage != null) {
            id = ViewIds.headerTitle;
            AppCompatTextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ViewIds.itemList;
                RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = ViewIds.line;
                    View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (divider != null) {
                        id = ViewIds.endText;
                        TextView footerText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (footerText != null) {
                            // The ConstraintLayout cast comes last, so a root of a different type
                            // fails here with ClassCastException.
                            return new TextRecyclerBinding((ConstraintLayout) rootView, closeImage, titleText, recyclerView, divider, footerText);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
