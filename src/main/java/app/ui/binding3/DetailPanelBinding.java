/*
 * Gives typed access to the detail panel layout: a confirm button, a message text and three nested
 * sections, all under a ConstraintLayout root. inflate creates the layout and passes the root to
 * bind. bind checks five ids in order and binds each section view to its own binding class as soon
 * as it is found. It reuses the infoSection and extraSection ids that ContentPanelBinding also
 * uses, but here they are bound as InfoRowBinding and InputFieldBinding, so the child layouts
 * under those ids differ between the two panels.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class DetailPanelBinding {

    public final Button confirmButton;

    public final TextView messageText;

    public final IconGroupBinding iconsPanel;

    public final InfoRowBinding detailPanel;

    public final InputFieldBinding inputPanel;

    private final ConstraintLayout rootView;

    /**
     * Receives only views that bind has already found, so every public field is non-null.
     */
    private DetailPanelBinding(ConstraintLayout rootView, Button button, TextView textView,
                               IconGroupBinding iconGroupBinding, InfoRowBinding infoRowBinding,
                               InputFieldBinding inputFieldBinding) {
        this.rootView = rootView;
        this.confirmButton = button;
        this.messageText = textView;
        this.iconsPanel = iconGroupBinding;
        this.detailPanel = infoRowBinding;
        this.inputPanel = inputFieldBinding;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * id tracks the lookup in progress, so the exception names the first missing view. If the
     * button is found but the title is missing, id is still WardrobeResIds.headerTitle when the
     * throw runs. A nested bind that fails throws its own exception instead, naming the missing
     * child inside that section.
     */
    public static DetailPanelBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.confirmButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = WardrobeResIds.headerTitle;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = WardrobeResIds.iconsSection;
                    View iconsView = ViewBindings.findChildViewById(rootView, id);
                    if (iconsView != null) {
                        IconGroupBinding iconGroupBinding = IconGroupBinding.bind(iconsView);
                        id = WardrobeResIds.infoSection;
                        View detailView = ViewBindings.findChildViewById(rootView, id);
                        if (detailView != null) {
                            InfoRowBinding infoRowBinding = InfoRowBinding.bind(detailView);
                            id = WardrobeResIds.extraSection;
                            View inputView = ViewBindings.findChildViewById(rootView, id);
                            if (inputView != null) {
                                InputFieldBinding inputFieldBinding = InputFieldBinding.bind(inputView);
                                return new DetailPanelBinding((ConstraintLayout) rootView, button, textView, iconGroupBinding,
                                        infoRowBinding, inputFieldBinding);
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

    public static DetailPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attachToRoot false makes the call return the layout root rather than parent.
     * Adding the root by hand afterwards keeps parent's layout parameters without changing what
     * bind receives.
     */
    public static DetailPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.detailPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
