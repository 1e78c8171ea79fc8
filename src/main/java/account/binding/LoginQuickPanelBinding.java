/*
 * Binds a login panel whose ConstraintLayout root holds text views, images, a switch button, a
 * switch image, a progress bar, a third-party login view, a nested title bar binding, four
 * guidelines and a barrier. bind resolves eighteen ids in a fixed order and stops at the first one
 * not found, throwing a NullPointerException with that id's resource name. Local variables in bind
 * follow the lookup ids, while the public fields use other names. The constructor joins them by
 * position, so argument order is the only link between an id and a field. inflate builds the root
 * unattached, optionally adds it to the parent, then binds it.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.common.ListPanelBinding;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.plugin.account.view.ThirdPartyLoginView;

public final class LoginQuickPanelBinding {

    private final ConstraintLayout rootView;

    /**
     * Holds the TextView found at IdRes.loginTitle; the constructor maps lookups to fields by
     * position, not by name.
     */
    public final TextView carrierTip;

    /**
     * Holds the LinearLayout found at IdRes.loginInfoLayout.
     */
    public final LinearLayout mobileContainer;

    /**
     * Holds the TextView found at IdRes.loginSubtitle.
     */
    public final TextView maskedMobileText;

    /**
     * Holds the ImageView found at IdRes.loginLogo.
     */
    public final ImageView bannerImage;

    /**
     * Holds the SwitchButton found at IdRes.loginSwitch.
     */
    public final SwitchButton loginBtn;

    /**
     * Holds the SwitchImageView found at IdRes.loginSwitchImage.
     */
    public final SwitchImageView protocolCheckBox;

    /**
     * Holds the LinearLayout found at IdRes.loginProgressLayout.
     */
    public final LinearLayout loginOptions;

    /**
     * Holds the ProgressBar found at IdRes.loginProgressBar.
     */
    public final ProgressBar loadingView;

    /**
     * Holds the TextView found at IdRes.loginMessage.
     */
    public final TextView otherPhoneLogin;

    /**
     * Holds the TextView found at IdRes.loginFooter.
     */
    public final TextView protocolText;

    public final ThirdPartyLoginView thirdPartyLoginView;

    /**
     * Holds the ImageView found at IdRes.loginClose.
     */
    public final ImageView topLogo;

    /**
     * Nested binding created by ListPanelBinding.bind over the view at IdRes.titleBar.
     */
    public final ListPanelBinding titleBar;

    private LoginQuickPanelBinding(ConstraintLayout rootView, TextView carrierTip,
            LinearLayout mobileContainer, TextView maskedMobileText, ImageView bannerImage,
            SwitchButton loginBtn, SwitchImageView protocolCheckBox,
            LinearLayout loginOptions, ProgressBar loadingView, TextView otherPhoneLogin,
            TextView protocolText, ThirdPartyLoginView thirdPartyLoginView, ImageView topLogo,
            ListPanelBinding titleBar, Guideline guideline, Guideline guideline2,
            Guideline guideline3, Guideline guideline4, Barrier barrier) {
        this.rootView = rootView;
        this.carrierTip = carrierTip;
        this.mobileContainer = mobileContainer;
        this.maskedMobileText = maskedMobileText;
        this.bannerImage = bannerImage;
        this.loginBtn = loginBtn;
        this.protocolCheckBox = protocolCheckBox;
        this.loginOptions = loginOptions;
        this.loadingView = loadingView;
        this.otherPhoneLogin = otherPhoneLogin;
        this.protocolText = protocolText;
        this.thirdPartyLoginView = thirdPartyLoginView;
        this.topLogo = topLogo;
        this.titleBar = titleBar;
    }

    public static LoginQuickPanelBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            // Declared up front and assigned only after every lookup passes, so it is never
            // returned partly built.
            LoginQuickPanelBinding loginPanelBinding;
            TextView titleText;
            id = IdRes.loginTitle;
            // First in the order: if several children are missing, this id is reported ahead of
            // the rest.
            titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                // Missing required view.
                break missingView;
            }
            LinearLayout infoLayout;
            id = IdRes.loginInfoLayout;
            infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                // Missing required view.
                break missingView;
            }
            TextView subtitleText;
            id = IdRes.loginSubtitle;
            subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                // Missing required view.
                break missingView;
            }
            ImageView logoView;
            id = IdRes.loginLogo;
            logoView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (logoView == null) {
                // Missing required view.
                break missingView;
            }
            SwitchButton switchButton;
            id = IdRes.loginSwitch;
            switchButton = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                // Missing required view.
                break missingView;
            }
            SwitchImageView switchImage;
            id = IdRes.loginSwitchImage;
            switchImage = (SwitchImageView) ViewBindings.findChildViewById(rootView, id);
            if (switchImage == null) {
                // Missing required view.
                break missingView;
            }
            LinearLayout progressLayout;
            id = IdRes.loginProgressLayout;
            progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                // Missing required view.
                break missingView;
            }
            ProgressBar progressBar;
            id = IdRes.loginProgressBar;
            progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                // Missing required view.
                break missingView;
            }
            TextView messageText;
            id = IdRes.loginMessage;
            messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                // Missing required view.
                break missingView;
            }
            TextView footerText;
            id = IdRes.loginFooter;
            footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                // Missing required view.
                break missingView;
            }
            ThirdPartyLoginView thirdPartyLogin;
            id = IdRes.thirdPartyLogin;
            // The view at this id must be a ThirdPartyLoginView or a subclass; anything else makes
            // the cast throw ClassCastException.
            thirdPartyLogin = (ThirdPartyLoginView) ViewBindings.findChildViewById(rootView, id);
            if (thirdPartyLogin == null) {
                // Missing required view.
                break missingView;
            }
            ImageView closeIcon;
            id = IdRes.loginClose;
            closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                // Missing required view.
                break missingView;
            }
            ListPanelBinding headerBinding;
            id = IdRes.titleBar;
            View titleBarView = ViewBindings.findChildViewById(rootView, id);
            // ListPanelBinding.bind runs only after this null check, so it never receives null.
            if (titleBarView == null) {
                // Missing required view.
                break missingView;
            }
            headerBinding = ListPanelBinding.bind(titleBarView);
            Guideline guideline;
            // The guidelines and the barrier are constraint helpers of the root layout. bind still
            // requires each one and fails on the first that is not found.
            id = IdRes.guideline1;
            guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                // Missing required view.
                break missingView;
            }
            Guideline guideline2;
            id = IdRes.guideline2;
            guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline2 == null) {
                // Missing required view.
                break missingView;
            }
            Guideline guideline3;
            id = IdRes.guideline3;
            guideline3 = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline3 == null) {
                // Missing required view.
                break missingView;
            }
            Guideline guideline4;
            id = IdRes.guideline4;
            guideline4 = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline4 == null) {
                // Missing required view.
                break missingView;
            }
            Barrier barrier;
            id = IdRes.loginBarrier;
            barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                // Missing required view.
                break missingView;
            }
            // Argument order carries the mapping onto fields. Swapping titleText and subtitleText
            // here would compile and silently exchange carrierTip and maskedMobileText.
            loginPanelBinding = new LoginQuickPanelBinding(
                    (ConstraintLayout) rootView,
                    titleText,
                    infoLayout,
                    subtitleText,
                    logoView,
                    switchButton,
                    switchImage,
                    progressLayout,
                    progressBar,
                    messageText,
                    footerText,
                    thirdPartyLogin,
                    closeIcon,
                    headerBinding,
                    guideline,
                    guideline2,
                    guideline3,
                    guideline4,
                    barrier);
            return loginPanelBinding;
        }
        // Example: if the title bar is missing, the twelve lookups before it pass, id is
        // IdRes.titleBar, and the message names that resource.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    /**
     * Returns a binding whose root is the newly inflated view. A missing child surfaces from bind
     * only after addView has run, so on failure the root may already sit in parent.
     */
    public static LoginQuickPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, if any, only provides layout params during inflation. Attaching is done
        // afterwards by addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutRes.loginQuickPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root given to bind.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
