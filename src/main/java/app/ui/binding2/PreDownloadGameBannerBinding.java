/*
 * Binds the pre-download game banner layout, rooted in a RoundCornerFrameLayout. inflate builds it
 * detached, adds it to the parent when asked and calls bind, which requires six children in turn
 * and throws naming the first missing one. The icon and title ids come from another R class than
 * the app's own, and the banner body is checked for but not stored in a field.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudpc.R;

public final class PreDownloadGameBannerBinding {
    private final RoundCornerFrameLayout rootView;

    public final ImageView closeButton;

    public final TextView contentText;

    public final Button enterButton;

    public final RoundCornerImageView icon;

    public final TextView title;

    /**
     * Stores every view except bannerContent, whose presence bind only checks.
     */
    private PreDownloadGameBannerBinding(RoundCornerFrameLayout rootView,
            ConstraintLayout bannerContent, ImageView closeButton, TextView contentText,
            Button enterButton, RoundCornerImageView icon, TextView title) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.contentText = contentText;
        this.enterButton = enterButton;
        this.icon = icon;
        this.title = title;
    }

    @NonNull
    public RoundCornerFrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PreDownloadGameBannerBinding bind(@NonNull View rootView) {
        // Set before each lookup; once the labelled block is left by a break, it names the view
        // that returned null.
        int id;
        missingId: {
            id = R.id.banner_content;
            ConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bannerContent == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // The content id maps to contentText, a TextView.
            id = R.id.content;
            TextView contentText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.enter_btn;
            Button enterButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (enterButton == null) {
                break missingId;
            }

            // The result is assigned to a RoundCornerImageView, so a view of another type under
            // this id fails with ClassCastException.
            id = com.netease.nis.captcha.R.id.icon;
            RoundCornerImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = com.netease.nis.captcha.R.id.title;
            TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // A root of another type fails with ClassCastException here.
            return new PreDownloadGameBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
                    closeButton, contentText, enterButton, icon, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PreDownloadGameBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreDownloadGameBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and attached only on request; a null parent with attachToParent true
        // throws.
        View root = inflater.inflate(R.layout.main_ui_pre_download_game_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
