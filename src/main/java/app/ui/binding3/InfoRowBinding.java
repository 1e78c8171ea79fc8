/*
 * Gives typed access to an info row with a ConstraintLayout root. bind looks up the same four info
 * ids as ImagePairBinding but expects an image followed by three TextViews. It exposes the icon
 * and one label.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

public final class InfoRowBinding {

    public final ImageView iconImage;

    public final TextView labelText;

    private final ConstraintLayout rootView;

    /**
     * The parameters follow lookup order, so labelText receives the third argument. That argument
     * is the view found under WardrobeResIds.infoDetail, not the one under infoLabel.
     */
    private InfoRowBinding(ConstraintLayout rootView, ImageView imageView, TextView textView, TextView textView2,
                           TextView textView3) {
        this.rootView = rootView;
        this.iconImage = imageView;
        this.labelText = textView2;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * A null from any lookup ends the chain, and the exception reports the id stored just before
     * that lookup. If the icon is found but infoTitle is not, the message names infoTitle.
     */
    public static InfoRowBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.infoIcon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage != null) {
                id = WardrobeResIds.infoTitle;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = WardrobeResIds.infoDetail;
                    TextView labelText = ViewBindings.findChildViewById(rootView, id);
                    if (labelText != null) {
                        id = WardrobeResIds.infoLabel;
                        TextView textView2 = ViewBindings.findChildViewById(rootView, id);
                        if (textView2 != null) {
                            return new InfoRowBinding((ConstraintLayout) rootView, iconImage, textView, labelText, textView2);
                        }
                        break missingId;
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
