/*
 * Binds a layout with a title, an enable switch and two parallel input groups, each made of a
 * rounded frame, an EditText, a label and an icon. inflate builds the root unattached, adds it to
 * the parent on request, and calls bind; bind can also be used on a root inflated elsewhere. bind
 * looks up all ten children in declaration order and keeps each one in a public final field. If
 * any child is missing it stops there and throws a NullPointerException carrying its resource
 * name, so a partly filled binding is never returned.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class DualInputBinding {

    /**
     * The root handed to bind, returned by getRootView.
     */
    private final ConstraintLayout rootView;

    public final TextView titleText;

    /**
     * Found at IdRes.switchButton, the same id that SwitchEditBinding and SwitchPairBinding look
     * up.
     */
    public final SwitchButton enableSwitch;

    /**
     * Each input group is four fields: the RoundCornerFrameLayout container, its EditText, label
     * and icon, resolved in that order during bind.
     */
    public final RoundCornerFrameLayout firstInputLayout;

    public final EditText firstInput;

    public final TextView firstLabel;

    public final ImageView firstIcon;

    /**
     * The second group mirrors the first and uses the IdRes.second* ids, which SwitchEditBinding
     * also resolves.
     */
    public final RoundCornerFrameLayout secondInputLayout;

    public final EditText secondInput;

    public final TextView secondLabel;

    public final ImageView secondIcon;

    private DualInputBinding(ConstraintLayout rootView, TextView titleText,
            SwitchButton enableSwitch, RoundCornerFrameLayout firstInputLayout,
            EditText firstInput, TextView firstLabel, ImageView firstIcon,
            RoundCornerFrameLayout secondInputLayout, EditText secondInput,
            TextView secondLabel, ImageView secondIcon) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.enableSwitch = enableSwitch;
        this.firstInputLayout = firstInputLayout;
        this.firstInput = firstInput;
        this.firstLabel = firstLabel;
        this.firstIcon = firstIcon;
        this.secondInputLayout = secondInputLayout;
        this.secondInput = secondInput;
        this.secondLabel = secondLabel;
        this.secondIcon = secondIcon;
    }

    public static DualInputBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            TextView titleText;
            id = IdRes.titleText;
            // Lookup order matches field order, so the first missing child in that order is the
            // one reported.
            titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                // Missing required view.
                break missingView;
            }
            SwitchButton enableSwitch;
            id = IdRes.switchButton;
            // If the child with this id is not a SwitchButton, the cast throws ClassCastException
            // rather than the missing-view exception.
            enableSwitch = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (enableSwitch == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerFrameLayout firstInputLayout;
            id = IdRes.firstInputLayout;
            firstInputLayout = (RoundCornerFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstInputLayout == null) {
                // Missing required view.
                break missingView;
            }
            EditText firstInput;
            id = IdRes.firstInput;
            firstInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (firstInput == null) {
                // Missing required view.
                break missingView;
            }
            TextView firstLabel;
            id = IdRes.firstLabel;
            firstLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                // Missing required view.
                break missingView;
            }
            ImageView firstIcon;
            id = IdRes.firstIcon;
            // The first group is complete after this check. A failure further down still discards
            // it, because nothing is returned until all ten lookups succeed.
            firstIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (firstIcon == null) {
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
            TextView secondLabel;
            id = IdRes.secondLabel;
            secondLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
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
            // Arguments are positional and match the constructor order one to one. Pairs of the
            // same type, such as firstLabel and secondLabel, would swap fields without any compile
            // error if reordered.
            return new DualInputBinding(
                    (ConstraintLayout) rootView,
                    titleText,
                    enableSwitch,
                    firstInputLayout,
                    firstInput,
                    firstLabel,
                    firstIcon,
                    secondInputLayout,
                    secondInput,
                    secondLabel,
                    secondIcon);
        }
        // id is overwritten before each lookup, so it names exactly the child that was null. For a
        // missing secondIcon it is IdRes.secondIcon.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    public static DualInputBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached, then added by hand when attachToParent is true, so bind always gets the layout
        // root. A null parent with attachToParent true throws.
        View root = inflater.inflate(LayoutRes.dualInputLayout, parent, false);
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
