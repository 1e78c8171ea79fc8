/*
 * Gives typed access to the player control layout, the largest of these bindings, under a
 * ConstraintLayout root. bind looks up twelve ids in a fixed order. Seven of them are sections
 * that are bound at once through their own binding classes: TabPager2Binding, PagerTabsBinding,
 * ThreeButtonBinding, TwoButtonBinding, ButtonIconBinding, ItemImageTextBinding and
 * ListHeaderBinding. The rest are a button, an image, a label, a ViewStub and a Barrier. inflate
 * creates the layout and passes its root to bind, which returns a binding only when every view and
 * every nested binding has resolved.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class PlayerControlBinding {

    public final Button actionButton;

    public final ImageView coverImage;

    public final ListHeaderBinding overlaySection;

    public final TabPager2Binding headerSection;

    public final PagerTabsBinding bodySection;

    public final ThreeButtonBinding footerSection;

    /**
     * Holds the ViewStub as it was when bind ran. A stub is replaced in the hierarchy once it
     * inflates, so this reference does not point to the inflated content.
     */
    public final ViewStub placeholderStub;

    public final TwoButtonBinding statusSection;

    public final ButtonIconBinding controlSection;

    public final ItemImageTextBinding toolbarSection;

    private final ConstraintLayout rootView;

    /**
     * The parameter order follows the lookup order in bind, except that the Barrier comes last.
     * The label TextView and the Barrier are passed in but not stored; bind requires them only to
     * be present.
     */
    private PlayerControlBinding(ConstraintLayout rootView, Button button, ImageView imageView,
                                 TabPager2Binding tabPagerBinding2, PagerTabsBinding pagerTabsBinding,
                                 ThreeButtonBinding threeButtonBinding, TextView textView,
                                 TwoButtonBinding twoButtonBinding, ButtonIconBinding buttonIconBinding,
                                 ItemImageTextBinding itemImageTextBinding, ViewStub viewStub,
                                 ListHeaderBinding listHeaderBinding, Barrier barrier) {
        this.rootView = rootView;
        this.actionButton = button;
        this.coverImage = imageView;
        this.headerSection = tabPagerBinding2;
        this.bodySection = pagerTabsBinding;
        this.footerSection = threeButtonBinding;
        this.statusSection = twoButtonBinding;
        this.controlSection = buttonIconBinding;
        this.toolbarSection = itemImageTextBinding;
        this.placeholderStub = viewStub;
        this.overlaySection = listHeaderBinding;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup runs only after the previous one has succeeded, and id always holds the id being
     * checked. If the first five views resolve but playerLabel does not, the exception names
     * WardrobeResIds.playerLabel, and the status, control, toolbar, stub, overlay and barrier ids
     * are never examined. The single break follows the Barrier lookup; every other failure falls
     * off the end of its if and reaches the same throw.
     */
    public static PlayerControlBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.actionButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = WardrobeResIds.coverImage;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    id = WardrobeResIds.headerSection;
                    View headerView = ViewBindings.findChildViewById(rootView, id);
                    if (headerView != null) {
                        // A nested bind runs as soon as its view is found. Any failure inside
                        // TabPager2Binding.bind therefore surfaces before the remaining ids here
                        // are checked.
                        TabPager2Binding tabPagerBinding2 = TabPager2Binding.bind(headerView);
                        id = WardrobeResIds.bodySection;
                        View bodyView = ViewBindings.findChildViewById(rootView, id);
                        if (bodyView != null) {
                            PagerTabsBinding pagerTabsBinding = PagerTabsBinding.bind(bodyView);
                            id = WardrobeResIds.footerSection;
                            View footerView = ViewBindings.findChildViewById(rootView, id);
                            if (footerView != null) {
                                ThreeButtonBinding threeButtonBinding = ThreeButtonBinding.bind(footerView);
                                id = WardrobeResIds.playerLabel;
                                TextView textView = ViewBindings.findChildViewById(rootView, id);
                                if (textView != null) {
                                    id = WardrobeResIds.statusSection;
                                    View statusView = ViewBindings.findChildViewById(rootView, id);
                                    if (statusView != null) {
                                        TwoButtonBinding twoButtonBinding = TwoButtonBinding.bind(statusView);
                                        id = WardrobeResIds.controlSection;
                                        View controlView = ViewBindings.findChildViewById(rootView, id);
                                        if (controlView != null) {
                                            ButtonIconBinding buttonIconBinding = ButtonIconBinding.bind(controlView);
                                            id = WardrobeResIds.toolbarSection;
                                            View toolbarView = ViewBindings.findChildViewById(rootView, id);
                                            if (toolbarView != null) {
                                                ItemImageTextBinding itemImageTextBinding = ItemImageTextBinding.bind(toolbarView);
                                                id = WardrobeResIds.placeholderStub;
                                                // A ViewStub removes itself from its parent when it
                                                // inflates, so this lookup finds it only if bind
                                                // runs before the stub is inflated. Otherwise bind
                                                // throws, naming placeholderStub.
                                                ViewStub viewStub = ViewBindings.findChildViewById(rootView, id);
                                                if (viewStub != null) {
                                                    id = WardrobeResIds.overlaySection;
                                                    View overlayView = ViewBindings.findChildViewById(rootView, id);
                                                    if (overlayView != null) {
                                                        ListHeaderBinding listHeaderBinding = ListHeaderBinding.bind(overlayView);
                                                        id = WardrobeResIds.contentBarrier;
                                                        // The Barrier is a ConstraintLayout helper View, so
                                                        // it can be found like any child. A layout lacking
                                                        // it fails here even when all sections bound.
                                                        Barrier barrier = ViewBindings.findChildViewById(rootView, id);
                                                        if (barrier != null) {
                                                            // The root is cast only after all twelve lookups
                                                            // succeed, so a wrong root type shows up as
                                                            // ClassCastException rather than a missing-view
                                                            // message.
                                                            return new PlayerControlBinding((ConstraintLayout) rootView, button,
                                                                    imageView, tabPagerBinding2, pagerTabsBinding,
                                                                    threeButtonBinding, textView, twoButtonBinding,
                                                                    buttonIconBinding, itemImageTextBinding, viewStub,
                                                                    listHeaderBinding, barrier);
                                                        }
                                                        break missingId;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PlayerControlBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated unattached so that the call returns the layout root; it is added to
     * parent only when attachToParent is true, and bind runs on that root either way.
     */
    public static PlayerControlBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.playerControl, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
