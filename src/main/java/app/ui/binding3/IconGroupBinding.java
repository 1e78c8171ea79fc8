/*
 * Gives typed access to an icon row whose root is a ConstraintLayout. bind requires five
 * ImageViews and a ConstraintLayout Group. The Group is a helper View inside the ConstraintLayout,
 * so it is found the same way as the images. Enclosing bindings, such as the header and both
 * panels, call bind on the view they find under iconsSection.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

public final class IconGroupBinding {

    public final ImageView iconOne;

    public final Group iconGroup;

    public final ImageView iconTwo;

    public final ImageView iconThree;

    public final ImageView iconFour;

    public final ImageView iconFive;

    private final ConstraintLayout rootView;

    /**
     * The Group is stored with the images, so callers can act on the views the Group references.
     * Its position among the parameters follows the lookup order in bind.
     */
    private IconGroupBinding(ConstraintLayout rootView, ImageView imageView, Group group, ImageView imageView2,
                             ImageView imageView3, ImageView imageView4, ImageView imageView5) {
        this.rootView = rootView;
        this.iconOne = imageView;
        this.iconGroup = group;
        this.iconTwo = imageView2;
        this.iconThree = imageView3;
        this.iconFour = imageView4;
        this.iconFive = imageView5;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Six lookups run in a fixed order, and the first null stops the chain. id is set before each
     * lookup, so if the first four views are found and iconFive is missing, the exception message
     * carries the resource name of WardrobeResIds.iconFive.
     */
    public static IconGroupBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.iconOne;
            ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
            if (iconOne != null) {
                id = WardrobeResIds.iconGroup;
                Group iconGroup = ViewBindings.findChildViewById(rootView, id);
                if (iconGroup != null) {
                    id = WardrobeResIds.iconTwo;
                    ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
                    if (iconTwo != null) {
                        id = WardrobeResIds.iconThree;
                        ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
                        if (iconThree != null) {
                            id = WardrobeResIds.iconFour;
                            ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
                            if (iconFour != null) {
                                id = WardrobeResIds.iconFive;
                                ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
                                if (iconFive != null) {
                                    // The root cast happens only after all six children are found,
                                    // so a root of the wrong type shows up as ClassCastException
                                    // rather than a missing-view error.
                                    return new IconGroupBinding((ConstraintLayout) rootView, iconOne, iconGroup, iconTwo,
                                            iconThree, iconFour, iconFive);
                                }
                                break missingId;
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
