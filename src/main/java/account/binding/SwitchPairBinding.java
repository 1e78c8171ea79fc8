/*
 * Binds a ConstraintLayout-rooted layout holding a title and subtitle, two SwitchButtons and an
 * EditText, plus two rounded containers. inflate creates the root unattached, adds it to the
 * parent when asked and passes it to bind. bind resolves seven ids in order and throws a
 * NullPointerException carrying the resource name of the first missing one. Both rounded
 * containers must exist for binding to succeed, while the two texts, both switches and the input
 * field become public fields.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class SwitchPairBinding {

    private final ConstraintLayout rootView;

    public final TextView titleText;

    public final TextView subtitleText;

    /**
     * The SwitchButton found at IdRes.switchButton.
     */
    public final SwitchButton leftSwitch;

    /**
     * Found at IdRes.rightSwitch. Both switches share a type, so only the constructor argument
     * order keeps them apart.
     */
    public final SwitchButton rightSwitch;

    /**
     * The EditText found at IdRes.inputField, the last id in lookup order.
     */
    public final EditText inputField;

    private SwitchPairBinding(ConstraintLayout rootView,
            RoundCornerLinearLayout roundLayout, TextView titleText, TextView subtitleText,
            SwitchButton leftSwitch, SwitchButton rightSwitch,
            RoundCornerLinearLayout inputRoundLayout, EditText inputField) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.leftSwitch = leftSwitch;
        this.rightSwitch = rightSwitch;
        this.inputField = inputField;
    }

    public static SwitchPairBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            RoundCornerLinearLayout roundLayout;
            id = IdRes.roundLayout;
            // Checked first, so a layout missing both containers reports IdRes.roundLayout.
            roundLayout = (RoundCornerLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (roundLayout == null) {
                // Missing required view.
                break missingView;
            }
            TextView titleText;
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
            SwitchButton leftSwitch;
            id = IdRes.switchButton;
            // The leftSwitch local is filled from IdRes.switchButton, an id shared with the other
            // switch bindings in this package.
            leftSwitch = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (leftSwitch == null) {
                // Missing required view.
                break missingView;
            }
            SwitchButton rightSwitch;
            id = IdRes.rightSwitch;
            rightSwitch = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (rightSwitch == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerLinearLayout inputRoundLayout;
            id = IdRes.inputRoundLayout;
            inputRoundLayout = (RoundCornerLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (inputRoundLayout == null) {
                // Missing required view.
                break missingView;
            }
            EditText inputField;
            id = IdRes.inputField;
            inputField = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                // Missing required view.
                break missingView;
            }
            // All seven lookups passed. The cast requires the root to be a ConstraintLayout, or it
            // throws ClassCastException.
            return new SwitchPairBinding(
                    (ConstraintLayout) rootView,
                    roundLayout,
                    titleText,
                    subtitleText,
                    leftSwitch,
                    rightSwitch,
                    inputRoundLayout,
                    inputField);
        }
        // Example: a layout without the right switch passes four lookups, id is IdRes.rightSwitch,
        // and the message ends with that resource name.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    /**
     * An exception from bind comes after addView, so with attachToParent true the root may already
     * be in parent.
     */
    public static SwitchPairBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. The view is added to it only when attachToParent is true,
        // which requires a non-null parent.
        View root = inflater.inflate(LayoutRes.switchPairLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout that bind received.
     */
    public ConstraintLayout getRootView() {
        return rootView;
    }
}
