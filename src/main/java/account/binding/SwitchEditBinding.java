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
import com.netease.android.cloudgame.plugin.account.LayoutRes2;

/**
 * Binding for the switch and edit layout. Every field is checked non-null in bind before the
 * constructor runs.
 */
public final class SwitchEditBinding {

    private final ConstraintLayout rootView;

    public final ListPanelBinding titleBinding;

    public final TextView nameText;

    public final TextView descText;

    public final TextView valueText;

    public final SwitchButton switchButton;

    public final RoundCornerFrameLayout panel;

    public final EditText inputField;

    public final ImageView iconView;

    /**
     * Arguments arrive in the order bind looks them up. The root must already be a
     * ConstraintLayout.
     */
    private SwitchEditBinding(ConstraintLayout constraintLayout,
            ListPanelBinding listPanelBinding, TextView textView, TextView textView2,
            LinearLayout linearLayout, RoundCornerLinearLayout roundCornerLinearLayout,
            TextView textView3, TextView textView4, SwitchButton switchButton,
            RoundCornerFrameLayout roundCornerFrameLayout, EditText editText,
            ImageView imageView) {
        this.rootView = constraintLayout;
        this.titleBinding = listPanelBinding;
        this.nameText = textView;
        this.descText = textView2;
        this.valueText = textView4;
        this.switchButton = switchButton;
        this.panel = roundCornerFrameLayout;
        this.inputField = editText;
        this.iconView = imageView;
    }

    /**
     * Resolves the required views in a fixed order and reports only the first one missing. For
     * example, if both descText and switchButton are absent, the message names descText. Each cast
     * throws ClassCastException when the id belongs to a view of another type.
     */
    public static SwitchEditBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            ListPanelBinding titleBinding;
            id = IdRes.titleBar;
            // The title bar is an included layout. Its children are checked by
            // ListPanelBinding.bind, which throws before the rest of this method runs.
            View view2 = ViewBindings.findChildViewById(rootView, id);
            if (view2 != null) {
                titleBinding = ListPanelBinding.bind(view2);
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
            LinearLayout linearLayout;
            id = IdRes.contentLayout;
            linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerLinearLayout roundCornerLinearLayout;
            id = IdRes.roundLayout;
            // This lookup must still succeed even though the view is only passed on. Removing the
            // id from the layout makes bind throw.
            roundCornerLinearLayout = (RoundCornerLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (roundCornerLinearLayout == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView3;
            id = IdRes.titleText;
            textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView4;
            id = IdRes.subtitleText;
            textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                // Missing required view.
                break missingView;
            }
            SwitchButton switchButton;
            id = IdRes.switchButton;
            switchButton = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerFrameLayout roundCornerFrameLayout;
            id = IdRes.secondInputLayout;
            // The frame around the input has its own id. Merging it with secondInput would make
            // one of these casts fail.
            roundCornerFrameLayout = (RoundCornerFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (roundCornerFrameLayout == null) {
                // Missing required view.
                break missingView;
            }
            EditText editText;
            id = IdRes.secondInput;
            editText = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                // Missing required view.
                break missingView;
            }
            ImageView imageView;
            id = IdRes.secondIcon;
            imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                // Missing required view.
                break missingView;
            }
            return new SwitchEditBinding(
                    (ConstraintLayout) rootView,
                    titleBinding,
                    nameText,
                    descText,
                    linearLayout,
                    roundCornerLinearLayout,
                    textView3,
                    textView4,
                    switchButton,
                    roundCornerFrameLayout,
                    editText,
                    imageView);
        }
        // id holds the failed lookup, because each break follows its assignment. The name in the
        // message is the full resource name of that id.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    public static SwitchEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean z) {
        // Inflates unattached so the parent only provides layout params, then adds the root by
        // hand when z is true. A null viewGroup with z true throws on addView.
        View inflate = layoutInflater.inflate(LayoutRes2.switchEditLayout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
