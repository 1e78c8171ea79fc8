/*
 * Gives typed access to the content panel layout, whose root is a ConstraintLayout. inflate
 * creates the layout and passes its root to bind. bind looks up five required children in a fixed
 * order. Three of those children are sub-layouts: each is bound through IconGroupBinding,
 * ImagePairBinding or FrameItemBinding as soon as it is found. A failure inside one of those
 * nested binds therefore surfaces before the later ids here are checked.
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

public final class ContentPanelBinding {

    public final TextView nameText;

    public final IconGroupBinding iconsSection;

    public final ImagePairBinding infoSection;

    public final FrameItemBinding chipSection;

    public final TextView statusText;

    private final ConstraintLayout rootView;

    /**
     * Only bind calls this, and only after every lookup has returned non-null, so no field of a
     * returned binding is null.
     */
    private ContentPanelBinding(ConstraintLayout rootView, TextView textView, IconGroupBinding iconGroupBinding,
                                ImagePairBinding imagePairBinding, FrameItemBinding frameItemBinding,
                                TextView textView2) {
        this.rootView = rootView;
        this.nameText = textView;
        this.iconsSection = iconGroupBinding;
        this.infoSection = imagePairBinding;
        this.chipSection = frameItemBinding;
        this.statusText = textView2;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each step stores its id before the lookup, so when a lookup fails, id still names that view.
     * For example, if the title and icons views exist but the info view does not, the exception
     * reports WardrobeResIds.infoSection. A break and a failed if both leave the labelled block
     * and reach the throw.
     */
    public static ContentPanelBinding bind(View rootView) {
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
                    id = WardrobeResIds.infoSection;
                    View infoView = ViewBindings.findChildViewById(rootView, id);
                    if (infoView != null) {
                        ImagePairBinding imagePairBinding = ImagePairBinding.bind(infoView);
                        id = WardrobeResIds.extraSection;
                        View chipView = ViewBindings.findChildViewById(rootView, id);
                        if (chipView != null) {
                            FrameItemBinding frameItemBinding = FrameItemBinding.bind(chipView);
                            id = WardrobeResIds.statusText;
                            TextView statusText = ViewBindings.findChildViewById(rootView, id);
                            if (statusText != null) {
                                // The cast throws ClassCastException if the root is not a
                                // ConstraintLayout, because none of the lookups check the root's
                                // own type.
                                return new ContentPanelBinding((ConstraintLayout) rootView, textView, iconGroupBinding,
                                        imagePairBinding, frameItemBinding, statusText);
                            }
                            break missingId;
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ContentPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToRoot false, so the returned view is the layout root and
     * not parent, while parent still supplies layout parameters. The root is then added to parent
     * by hand only when asked, and bind always receives the layout root.
     */
    public static ContentPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.contentPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
