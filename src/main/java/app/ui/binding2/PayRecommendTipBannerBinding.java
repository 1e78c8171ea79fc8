/*
 * Binds the pay recommend tip banner layout. inflate builds it detached, attaches it to the parent
 * only on request, and passes the root to bind, which requires five child views in turn and throws
 * naming the first one absent. The icon and title ids are taken from another R class than the
 * app's own, and the title is a MarqueeTextView.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.MarqueeTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudpc.R;

public final class PayRecommendTipBannerBinding {
    /**
     * Root of the inflated layout; bind casts it to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final RoundCornerConstraintLayout bannerContent;

    public final ImageView closeButton;

    public final ImageView icon;

    public final MarqueeTextView title;

    /**
     * jumpIcon must be found by bind but is not kept in a field.
     */
    private PayRecommendTipBannerBinding(ConstraintLayout rootView,
            RoundCornerConstraintLayout bannerContent, ImageView closeButton, ImageView icon,
            ImageView jumpIcon, MarqueeTextView title) {
        this.rootView = rootView;
        this.bannerContent = bannerContent;
        this.closeButton = closeButton;
        this.icon = icon;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PayRecommendTipBannerBinding bind(@NonNull View rootView) {
        // Set before each lookup; after a break it still holds the id of the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.banner_content;
            RoundCornerConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bannerContent == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // This id comes from another R class, so the layout has to use that same id for the
            // lookup to match.
            id = com.netease.nis.captcha.R.id.icon;
            ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.jump_icon;
            ImageView jumpIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (jumpIcon == null) {
                break missingId;
            }

            id = com.netease.nis.captcha.R.id.title;
            MarqueeTextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new PayRecommendTipBannerBinding((ConstraintLayout) rootView, bannerContent,
                    closeButton, icon, jumpIcon, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PayRecommendTipBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayRecommendTipBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached so bind receives the layout root, then attached by hand when
        // asked; a null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.main_ui_pay_recommend_tip_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
