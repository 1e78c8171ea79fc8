/*
 * Wraps the login panel layout with the same shape as the options binding: a title text, two
 * buttons and a toggle must all be present under a ConstraintLayout root. It differs in the layout
 * it inflates and in the two button ids, while the title and toggle use the same loginTitle and
 * loginToggle ids.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

import androidx.viewbinding.ViewBindings;

public final class LoginPanelBinding {
    private final ConstraintLayout root;

    public final Button firstButton;

    public final Button secondButton;

    public final SwitchImageView toggleView;

    /**
     * titleView is required for bind to succeed but is kept in no field.
     */
    private LoginPanelBinding(ConstraintLayout root, TextView titleView,
                              Button firstButton, Button secondButton, SwitchImageView toggleView) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.toggleView = toggleView;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static LoginPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated detached and added by hand, so bind always receives the inflated root
     * rather than parent; attachToParent true with a null parent fails at addView.
     */
    public static LoginPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.loginPanelLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        LoginPanelBinding binding = bind(root);
        return binding;
    }

    public static LoginPanelBinding bind(View view) {
        int id;

        id = IdRes.loginTitle;
        TextView titleView = (TextView) ViewBindings.findChildViewById(view, id);
        if (titleView != null) {
            id = IdRes.panelFirstButton;
            Button firstButton = (Button) ViewBindings.findChildViewById(view, id);
            if (firstButton != null) {
                id = IdRes.panelSecondButton;
                Button secondButton = (Button) ViewBindings.findChildViewById(view, id);
                if (secondButton != null) {
                    id = IdRes.loginToggle;
                    SwitchImageView toggleView = (SwitchImageView) ViewBindings.findChildViewById(view, id);
                    if (toggleView != null) {
                        return new LoginPanelBinding((ConstraintLayout) view, titleView,
                                firstButton, secondButton, toggleView);
                    }
                }
            }
        }
        // Turns the integer id into its full package:type/entry resource name for the message; a
        // missing panelSecondButton, for instance, produces the fixed prefix followed by that
        // button's name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
