/*
 * Gives typed access to a settings-item layout rooted in a ConstraintLayout that holds two switch
 * rows, a check box, an action button, a gradient text, and a footer text with a button. The
 * one-argument inflate calls the three-argument one with no parent; that one inflates detached,
 * attaches by hand if asked, then calls bind. bind demands seventeen children, including a
 * Barrier, two icons and a title that are only checked. It builds the binding only when all are
 * present, otherwise throwing with the first missing id's name.
 */
package app.binding3;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.LinearGradientTextView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;

/**
 * The constructor is private, so bind is the only way to create an instance, and each field is
 * assigned exactly once there.
 */
public final class SettingsItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    /**
     * Filled from the first_subtitle id; subtitleText2 below comes from first_desc, so both belong
     * to the first row.
     */
    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final SwitchButton switchButton;

    /**
     * The first row's own ConstraintLayout, nested inside the root; distinct from rootView.
     */
    @NonNull
    public final ConstraintLayout itemLayout;

    @NonNull
    public final TextView subtitleText2;

    /**
     * Read from the second_value id; it belongs with secondSwitch, secondLayout and secondTitle in
     * the second row.
     */
    @NonNull
    public final TextView valueText;

    @NonNull
    public final SwitchButton secondSwitch;

    @NonNull
    public final ConstraintLayout secondLayout;

    @NonNull
    public final TextView secondTitle;

    /**
     * Typed as LinearGradientTextView, so the layout must use that class for gradient_text or
     * binding fails.
     */
    @NonNull
    public final LinearGradientTextView gradientText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final Button footerButton;

    /**
     * Parameter order follows bind's lookup order, so a new view must be inserted at the same
     * position in both places. The Barrier, both icons and titleText are accepted but not stored.
     */
    private SettingsItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
            @NonNull Barrier barrier, @NonNull TextView subtitleText,
            @NonNull SwitchButton switchButton, @NonNull ConstraintLayout itemLayout,
            @NonNull TextView subtitleText2, @NonNull ImageView iconImage,
            @NonNull TextView titleText, @NonNull Button actionButton,
            @NonNull TextView valueText, @NonNull SwitchButton secondSwitch,
            @NonNull ConstraintLayout secondLayout, @NonNull TextView secondTitle,
            @NonNull ImageView secondIcon, @NonNull LinearGradientTextView gradientText,
            @NonNull TextView footerText, @NonNull Button footerButton) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.switchButton = switchButton;
        this.itemLayout = itemLayout;
        this.subtitleText2 = subtitleText2;
        this.valueText = valueText;
        this.secondSwitch = secondSwitch;
        this.secondLayout = secondLayout;
        this.secondTitle = secondTitle;
        this.gradientText = gradientText;
        this.footerText = footerText;
        this.footerButton = footerButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, leaving the caller to place the returned
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the layout root, not the parent, is what bind receives; the parent
        // only supplies LayoutParams.
        View root = inflater.inflate(LayoutRes.settings_item, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attachment, so a missing child throws while the view is already in
        // the parent.
        return bind(root);
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static SettingsItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, ViewIds.check_box);
            if (checkBox == null) {
                id = ViewIds.check_box;
                break missingId;
            }
            // A Barrier is a ConstraintLayout helper, yet it is checked like any child; removing
            // it from the layout makes binding fail.
            Barrier barrier = ViewBindings.findChildViewById(rootView, ViewIds.barrier);
            if (barrier == null) {
                id = ViewIds.barrier;
                break missingId;
            }
            TextView subtitleText = ViewBindings.findChildViewById(rootView, ViewIds.first_subtitle);
            if (subtitleText == null) {
                id = ViewIds.first_subtitle;
                break missingId;
            }
            SwitchButton switchButton = ViewBindings.findChildViewById(rootView, ViewIds.first_switch);
            if (switchButton == null) {
                id = ViewIds.first_switch;
                break missingId;
            }
            // findChildViewById searches all descendants of the root, so this nested layout is
            // found even though it is not a direct child.
            ConstraintLayout itemLayout = ViewBindings.findChildViewById(rootView, ViewIds.first_layout);
            if (itemLayout == null) {
                id = ViewIds.first_layout;
                break missingId;
            }
            TextView subtitleText2 = ViewBindings.findChildViewById(rootView, ViewIds.first_desc);
            if (subtitleText2 == null) {
                id = ViewIds.first_desc;
                break missingId;
            }
            ImageView iconImage = ViewBindings.findChildViewById(rootView, ViewIds.first_icon);
            if (iconImage == null) {
                id = ViewIds.first_icon;
                break missingId;
            }
            // The first row's title must exist, yet no field exposes it.
            TextView titleText = ViewBindings.findChildViewById(rootView, ViewIds.first_title);
            if (titleText == null) {
                id = ViewIds.first_title;
                break missingId;
            }
            // action_button sits between the two rows in the lookup order. For example, if both
            // action_button and second_switch are missing, the message names action_button because
            // it is checked first.
            Button actionButton = ViewBindings.findChildViewById(rootView, ViewIds.action_button);
            if (actionButton == null) {
                id = ViewIds.action_button;
                break missingId;
            }
            TextView valueText = ViewBindings.findChildViewById(rootView, ViewIds.second_value);
            if (valueText == null) {
                id = ViewIds.second_value;
                break missingId;
            }
            SwitchButton secondSwitch = ViewBindings.findChildViewById(rootView, ViewIds.second_switch);
            if (secondSwitch == null) {
                id = ViewIds.second_switch;
                break missingId;
            }
            ConstraintLayout secondLayout = ViewBindings.findChildViewById(rootView, ViewIds.second_layout);
            if (secondLayout == null) {
                id = ViewIds.second_layout;
                break missingId;
            }
            TextView secondTitle = ViewBindings.findChildViewById(rootView, ViewIds.second_title);
            if (secondTitle == null) {
                id = ViewIds.second_title;
                break missingId;
            }
            ImageView secondIcon = ViewBindings.findChildViewById(rootView, ViewIds.second_icon);
            if (secondIcon == null) {
                id = ViewIds.second_icon;
                break missingId;
            }
            // A plain TextView with this id would pass the null check but fail the typed
            // assignment with ClassCastException.
            LinearGradientTextView gradientText = ViewBindings.findChildViewById(rootView, ViewIds.gradient_text);
            if (gradientText == null) {
                id = ViewIds.gradient_text;
                break missingId;
            }
            TextView footerText = ViewBindings.findChildViewById(rootView, ViewIds.footer_text);
            if (footerText == null) {
                id = ViewIds.footer_text;
                break missingId;
            }
            // Last lookup; reaching the return below means all seventeen children were found.
            Button footerButton = ViewBindings.findChildViewById(rootView, ViewIds.footer_button);
            if (footerButton == null) {
                id = ViewIds.footer_button;
                break missingId;
            }
            // The cast throws ClassCastException for a root that is not a ConstraintLayout.
            return new SettingsItemBinding((ConstraintLayout) rootView, checkBox, barrier,
                    subtitleText, switchButton, itemLayout, subtitleText2, iconImage, titleText,
                    actionButton, valueText, secondSwitch, secondLayout, secondTitle, secondIcon,
                    gradientText, footerText, footerButton);
        }
        // Turns the id recorded by the failed lookup into its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals a layout that lacks one of the required views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
