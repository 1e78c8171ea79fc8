/*
 * Binds a settings-style layout with a nested title bar binding, several text views, a switch
 * button and an input group of rounded frame, EditText and icon. inflate builds the root
 * unattached, adds it when asked, then calls bind. bind checks eleven ids in a fixed order and
 * throws a NullPointerException naming the first one not found. The constructor takes each found
 * view by position, so the view at IdRes.subtitleText ends up as valueText, and the IdRes.second*
 * views become panel, inputField and iconView.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.common.ListPanelBinding;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class SwitchEditBinding {

    private final ConstraintLayout rootView;

    /**
     * ListPanelBinding created over the view at IdRes.titleBar, the same id the login panel
     * binding resolves.
     */
    public final ListPanelBinding titleBinding;

    public final TextView nameText;

    public final TextView descText;

    /**
     * Receives the TextView found at IdRes.subtitleText, since the constructor pairs arguments by
     * position.
     */
    public final TextView valueText;

    public final SwitchButton switchButton;

    /**
     * The RoundCornerFrameLayout found at IdRes.secondInputLayout.
     */
    public final RoundCornerFrameLayout panel;

    /**
     * The EditText found at IdRes.secondInput.
     */
    public final EditText inputField;

    /**
     * The ImageView found at IdRes.secondIcon.
     */
    public final ImageView iconView;

    /**
     * Parameter names do not match the local names in bind: its subtitleText, secondInputLayout,
     * secondInput and secondIcon arrive here as valueText, panel, inputField and iconView.
     */
    private SwitchEditBinding(ConstraintLayout rootView,
            ListPanelBinding titleBinding, TextView nameText, TextView descText,
            LinearLayout contentLayout, RoundCornerLinearLayout roundLayout,
            TextView titleText, TextView valueText, SwitchButton switchButton,
            RoundCornerFrameLayout panel, EditText inputField,
            ImageView iconView) {
        this.rootView = rootView;
        this.titleBinding = titleBinding;
        this.nameText = nameText;
        this.descText = descText;
        this.valueText = valueText;
        this.switchButton = switchButton;
        this.panel = panel;
        this.inputField = inputField;
        this.iconView = iconView;
    }

    public static SwitchEditBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            ListPanelBinding titleBinding;
            id = IdRes.titleBar;
            View titleBarView = ViewBindings.findChildViewById(rootView, id);
            if (titleBarView != null) {
                // The title bar binding is created before the other lookups, so it is built even
                // when a later child is missing and bind throws.
                titleBinding = ListPanelBinding.bind(titleBarView);
            } else {
                // Missing required view.
                break missingView;
            }
            TextView nameText;
            id = IdRes.nameText;
            nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                // Missing required view.
                break missingView;
            }
            TextView descText;
            id = IdRes.descText;
            descText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                // Missing required view.
                break missingView;
            }
            LinearLayout contentLayout;
            id = IdRes.contentLayout;
            // contentLayout and roundLayout must be present for bind to succeed, even though no
            // public field exposes them.
            contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerLinearLayout roundLayout;
            id = IdRes.roundLayout;
            roundLayout = (RoundCornerLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (roundLayout == null) {
                // Missing required view.
                break missingView;
            }
            TextView titleText;
            // IdRes.titleText is also looked up by DualInputBinding and SwitchPairBinding; here it
            // must resolve to a TextView.
            id = IdRes.titleText;
            titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                // Missing required view.
                break missingView;
            }
            TextView subtitleText;
            id = IdRes.subtitleText;
            subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                // Missing required view.
                break missingView;
            }
            SwitchButton switchButton;
            id = IdRes.switchButton;
            // This is the same id as enableSwitch in DualInputBinding and leftSwitch in
            // SwitchPairBinding.
            switchButton = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerFrameLayout secondInputLayout;
            id = IdRes.secondInputLayout;
            secondInputLayout = (RoundCornerFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondInputLayout == null) {
                // Missing required view.
                break missingView;
            }
            EditText secondInput;
            id = IdRes.secondInput;
            secondInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (secondInput == null) {
                // Missing required view.
                break missingView;
            }
            ImageView secondIcon;
            id = IdRes.secondIcon;
            secondIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (secondIcon == null) {
                // Missing required view.
                break missingView;
            }
            // Position decides the mapping. subtitleText sits in the valueText slot, so swapping
            // it with titleText would expose the other TextView.
            return new SwitchEditBinding(
                    (ConstraintLayout) rootView,
                    titleBinding,
                    nameText,
                    descText,
                    contentLayout,
                    roundLayout,
                    titleText,
                    subtitleText,
                    switchButton,
                    secondInputLayout,
                    secondInput,
                    secondIcon);
        }
        // Example: with only secondIcon missing, ten lookups pass and the message names
        // IdRes.secondIcon.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    /**
     * If bind throws after attachToParent has added the root, the root stays in parent.
     */
    public static SwitchEditBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached so the parent only provides layout params, then adds the root by
        // hand when attachToParent is true. A null parent with attachToParent true throws on addView.
        View root = inflater.inflate(LayoutRes.switchEditLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout cast from the view given to bind.
     */
    public ConstraintLayout getRootView() {
        return rootView;
    }
}
