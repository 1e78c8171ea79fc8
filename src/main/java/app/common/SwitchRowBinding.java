/*
 * Binds a ConstraintLayout row that must contain a SwitchButton child. bind looks up the switch
 * and throws a missing-id error if it is absent. inflate builds the row from the switchRow layout,
 * optionally attaches it, and then binds it.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.SwitchButton;

import commonres.LayoutIds;
import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class SwitchRowBinding {
    private final ConstraintLayout root;

    public final SwitchButton switchButton;

    private SwitchRowBinding(ConstraintLayout constraintLayout, SwitchButton switchButton) {
        this.root = constraintLayout;
        this.switchButton = switchButton;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static SwitchRowBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.switchButton;
            SwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new SwitchRowBinding((ConstraintLayout) rootView, switchButton);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }

    public static SwitchRowBinding inflate(LayoutInflater inflater,
                                           ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets the parent supply layout params without adding
        // the view, so the returned root is the row rather than the parent.
        View root = inflater.inflate(LayoutIds.switchRow, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        // Binding runs on the inflated row itself, so lookups stay inside this row.
        return bind(root);
    }
}
